/*
 * Handles push broadcasts for the app and turns each custom message into database rows,
 * notifications, app broadcasts or server requests. onReceive dispatches on the intent action. A
 * custom message goes to updateContent, which parses the JSON and reads its "cb" field as status,
 * operation and token. Alert operations such as arrive or low_bat are checked against the cb keys
 * already stored, then a PushMsgStore thread fetches a location and stores the message. Other
 * operations go to AsyHttp, doDownloadRecord or doSelect. updateContent also sets the shared
 * context field, which the two Handlers and the later helpers read, so those paths depend on
 * updateContent having run on this instance first.
 */
package com.example.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.belratro.db.BabyInteraction;
import com.belratro.db.PushMessage;
import com.belratro.db.SQLiteDBHelper;
import com.custom.util.AudioUtils;
import com.custom.util.CheckInternetUtils;
import com.custom.util.ConvertUtil;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.GpsCorrect;
import com.custom.util.HttpUtils;
import com.custom.util.PublicMember;
import com.custom.util.VibratorUtil;
import com.custom.util.VoiceUtil;
import com.example.kidproject.NewInteractiveBaby;
import com.example.kidproject.R;
import com.example.secondbracelet.activity.ConstantlymonitorActivity;
import com.example.secondbracelet.activity.MainPage;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyPushMessageReceiver extends BroadcastReceiver {
	
	
	/**
	 * Name of the preferences file that records each cb key already stored, so a repeated push is
	 * not stored twice.
	 */
	private static final String PUSH_TOKEN="PUSH_TOKEN";
	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();
	/**
	 * Assigned only in updateContent; handler, httpHandle, getDataAccordingToDeviceid and
	 * doAfterDownloadRecord read it, so it is null until a custom message has been handled.
	 */
	private Context context;
	/**
	 * Replaced with a new search on every background AsyHttp call.
	 */
	private GeocodeSearch geocoderSearch; 
	/**
	 * Monitor that AsyHttp waits on for up to 5 s; the same object is passed to each HttpTask.
	 */
	private Object locker = new Object();
	/**
	 * Branches on the intent action; only a registration id, a custom message and a connection
	 * change do more than log.
	 */
	@Override
	public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            final String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.e(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            // Logged in (the main page has bound its id already): bind the id that came later.
            if (!HttpUtils.newInstance(context).isCSSApiIsNull()) {
            	// The bind request runs on the pool rather than on the receiver's own thread,
            	// because it goes to the network.
            	EventHandlingPoolUtils.newInstance().execute(new Runnable() {
            		public void run() {
            			HttpUtils.newInstance(context).sendPushPara(regId);
            		}
            	});
            }
                        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            
            // EXTRA_EXTRA holds the JSON payload that updateContent parses; EXTRA_MESSAGE is only
            // logged.
            String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
            String currentTime = ConvertUtil.convertToT(getCurrentTimeInMillis());
            String arrivedRecord = "{\"ArrivedTime\":\"" + currentTime + "\",\"Message\":" + message + "}" + "\r\nExtra: ";
            Log.e("当前消息", bundle.getString(JPushInterface.EXTRA_MESSAGE));
           
            updateContent(context,message);
            
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + encodingtoStr(bundle.getString(JPushInterface.EXTRA_MESSAGE)));
                        
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
                        
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            
		} else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
                
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            String changeTime = new Date().toString();
            // Any re-init loop posted earlier is cleared before a new one can be scheduled, so at
            // most one such loop is pending.
            CheckInternetUtils.newIntance().cheack(context);
            boolean pingFlag = false;
            mHandler.removeCallbacksAndMessages(null);
            if (!connected && pingFlag) {
            	// 断开时每2秒重新初始化推送
            	mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// The runnable posts itself again every 2 s; only the
						// removeCallbacksAndMessages call on the next connection change stops it.
						JPushInterface.init(context);
						mHandler.postDelayed(this, 2000L);
					}
				}, 2000L);
            }
            Log.e(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}

	}

	/**
	 * 获取定位信息并将推送消息存入数据库
	 */
	class PushMsgStore extends Thread {
		/**
		 * When true, run sends one message_center broadcast and then clears the flag;
		 * setMsgBoxInfo sets it from the foreground state.
		 */
		private boolean send = false;
		private  String devid;//报警信息所属孩子的设备id
		/**
		 * Token passed to the location request, taken from the third part of cb.
		 */
		private  String token;
		/**
		 * Preferences key written after a successful insert, so isPushMsgExist rejects the same
		 * push later.
		 */
		private String cb;
		//定位返回的消息所需要的字段名
		private String time_str = "timestamp";
		private String jingdu_str = "longitude";
		private String weidu_str = "latitude";
		private String signal_str = "from";
		private String range_str = "range";
		private String bat_str = "battery";
		//定位返回消息的成员变量
		long timestamp = -1 ;
		int range = -1 ;
		double longitude = -1 ;
		double latitude = -1 ;
		private String pMsgTitle;
		private String des;
		private Context context;
		private PushMessage.Builder pushMsgBuilder;
		public PushMsgStore ( Context context , String token, PushMessage.Builder builder, String cb){
			this.context = context;
			this.token = token;
			this.cb = cb;
			pushMsgBuilder = builder;
		}
		/**
		 * Must be called before start, because run reads these values.
		 */
		public void setMsgBoxInfo ( String pMsgTitle , String des, boolean send ){
			this.pMsgTitle = pMsgTitle;
			this.des = des;
			this.send = send;
		}
		public void setDevId( String devid ){
			this.devid = devid;
		}
		
		/**
		 * Fetches the child's location, adds it to the builder, inserts the row, then broadcasts;
		 * all of this runs on this thread, not on the receiver's thread.
		 */
		@Override
		public void run() {
			super.run();
			CSSResult<Integer, String> result = HttpUtils.newInstance(context).getGPSLoc(devid, token, true);
			PushMessage.Builder builder = parsLocation ( result, pushMsgBuilder);
			// On a non-200 reply or a parse failure nothing is stored and cb is not recorded, so
			// the same push is handled again if it is delivered again.
			if ( result.getStatus() != 200 || builder == null )
				return;
			PushMessage msgBuide = builder.build();
			long id = msgBuide.insert();
			// One intent serves both broadcasts: when message_center was sent, the
			// refreshNewMessage broadcast still carries its location extras under the new action.
			Intent intent = new Intent();
			// The message-box broadcast goes out only for the child now selected in the app.
			if (send && DemoApplication.getInstance().deviceId.equals(devid)) {
				intent.setAction("message_center");
				intent.putExtra("latitude", latitude);
				intent.putExtra("longitude", longitude);
				intent.putExtra("radius", range);
				intent.putExtra("ts", timestamp);
				intent.putExtra("pMsgTitle", pMsgTitle);
				intent.putExtra("des", des);
				context.sendBroadcast(intent);
				
				send = false ;
			}
			// insert returns -1 on failure, and in that case cb stays unrecorded and no refresh is
			// sent.
			if (id != -1) {
				//如果将数据保存到数据库成功，则要保存这个显示过的cb字段，之后不可在显示
				storePushMsgCB(context, cb);
				//如果将数据保存到数据库成功，则可以发送广播了
				intent.setAction("refreshNewMessage");
				intent.putExtra( "refresh","getFromDatabase" );
				context.sendBroadcast(intent);
			}
		}
		
		/**
		 * Returns null on a non-200 status or a JSONException; otherwise returns the given builder
		 * with address, battery, time, coordinates, source and range set.
		 */
		private PushMessage.Builder parsLocation (CSSResult<Integer, String> result, PushMessage.Builder builder ){
			if( result.getStatus() != 200 ){
				builder = null ;
			}else{
				String jsonStr = result.getResp() ;
				int signal = -1 ;
				int bat = -1 ;
				try {
					JSONObject jsonObject = new JSONObject(jsonStr);
					String addr=null;
					// Each field is read only when present, so a missing key keeps its -1 default;
					// for example, a reply without range stores range -1.
					if(jsonObject.has(signal_str))
						signal = jsonObject.getInt(signal_str);
					if(jsonObject.has(time_str))
						timestamp = jsonObject.getLong(time_str);
					if(jsonObject.has(range_str))
						range = jsonObject.getInt(range_str);
					if(jsonObject.has(jingdu_str))
						longitude = jsonObject.getDouble(jingdu_str);
					if(jsonObject.has(weidu_str))
						latitude = jsonObject.getDouble(weidu_str);
					if(jsonObject.has(bat_str))
						bat = jsonObject.getInt(bat_str);
					if(jsonObject.has("addr")){
						addr=jsonObject.getString("addr");
					}
					// addr stays null when the reply has no "addr" key, and the builder receives
					// null.
					builder.address(addr);
					// A missing battery value is stored as null rather than as the string "-1".
					if(bat==-1){
						builder.battery(null);
					}else{
						builder.battery(""+bat);
					}
					
					//进行纠偏
					if (signal == 1) {
						GpsCorrect correct = new GpsCorrect();
						double [] correctResult = correct.transform(latitude, longitude);
						latitude = correctResult[0];
						longitude = correctResult [1];
					}
					builder.dateTime(timestamp);
					builder.latitude(latitude);
					builder.longitude(longitude);
					builder.from(signal);
					builder.range(range);
				} catch (JSONException e) {
					e.printStackTrace();
					builder = null ;
				} 
			}
			return builder ;
		}
	}

	/**
	 * Built on the looper of the thread that creates the receiver; it takes doSelect's results,
	 * with arg1 0, obj as the status string and the token and deviceId in the data bundle.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0){
				// When the interaction tab is not open and the app is in the foreground, the main
				// page is told to show its marker.
				if(MainPage.currentTab !=  1){
					if (isRunningForeground(context)) {
						Intent intent = new Intent();
						intent.setAction("mainPage");
						intent.putExtra("to", "interactiveBaby");
						intent.putExtra("how","showPoint");
						context.sendBroadcast(intent);
					}else{
						String deviceId = msg.getData().getString("deviceId");
						if ("1".equals(msg.obj.toString())){
							Intent intent = new Intent();
						}else if ("2".equals(msg.obj.toString())){
										
						}
					}
				}else{
					// With tab 1 open, the record screen receives the feedback: status "1" gives
					// 已送达, "0" gives 已读, and any other status sends the broadcast with no feedback
					// extra.
					String token = msg.getData().getString("token");
					Intent intent = new Intent();
					intent.setAction("recordMessage");
					intent.putExtra("from", "broadcast");
					intent.putExtra("token", token);
					intent.putExtra("how", "changeFeedback");
					if ("1".equals(msg.obj.toString())){//已达
						intent.putExtra("feedback", "已送达");
					}else if("0".equals(msg.obj.toString())) {//已读
						intent.putExtra("feedback", "已读");
					}
					context.sendBroadcast(intent);
				}
			}
		};
	};
	/**
	 * Settings live in a per-user preferences file named by the UserI value plus "system_setting",
	 * so user "abc" reads "abcsystem_setting"; sound and vibration both default to on.
	 */
	private void vibrateOrVoice(Context context){
		String usernames = new SharedConfig(context).GetConfig().getString("UserI",
				null);
		SharedPreferences sp=context.getSharedPreferences(usernames+"system_setting", Context.MODE_PRIVATE);
		boolean isVibrate=sp.getBoolean("vibrate", true);
		boolean isVoice=sp.getBoolean("voice", true);
		if(isVoice){
			VoiceUtil.voice(context);
		}
		if(isVibrate){
			VibratorUtil.Vibrate(context, new long[]{100,200,100,200}, false);
		}
	}
	/**
	 * Parses one custom message and routes it either to the alert path, which stores it with a
	 * location, or to the request and broadcast paths below.
	 */
	private void updateContent(final Context context, String message) {
		this.context = context;
		Log.d(TAG, "updateContent");
		// Utils.logStringCache grows with each message: a newline if it already has text, then a
		// "yy-MM-dd HH:mm:ss" timestamp followed directly by the raw message.
		String logText = "" + Utils.logStringCache;
        if (!logText.equals("")) {
            logText += "\n";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        logText += sdf.format(new Date());

        logText += message;
        Utils.logStringCache = logText;
        // These start empty, and optString also returns "" for a missing key, so a failed parse
        // leaves every routing value empty.
        String cb="";
        String token="";
        String des="";
        String id="";
        String status="";
        String operation="";
        try {
			JSONObject jsonObject=new JSONObject(message);
			String title=jsonObject.optString("title");
			des=jsonObject.optString("description");
			id=jsonObject.optString("id");
			cb=jsonObject.optString("cb");
			String f=jsonObject.optString("f");
			// cb is read as "status:operation:token". For example, "1:arrive:123" gives status
			// "1", operation "arrive" and token "123". With fewer than three parts, the split
			// indexing throws and the parts not read stay empty.
			status=cb.split(":")[0];
			operation=cb.split(":")[1];
			token=cb.split(":")[2];
			Log.e("push", "title:"+title+" des:"+des+" id:"+id+" cb:"+cb+" f:"+f);
		} catch (JSONException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
        Log.e("message", ""+message);
        // An API object is created if none exists; the flag read right after decides only the
        // urgent_loc case.
        if(HttpUtils.newInstance(context).isCSSApiIsNull()){
        	HttpUtils.newInstance(context).newCSSApi();
        }
        boolean isCssApiNull=HttpUtils.newInstance(context).isCSSApiIsNull();
        // The match is a substring test on the whole raw JSON, not on operation alone, so any
        // field containing, for example, "leave" selects this path.
        if(message.contains("low_bat")||message.contains("unk_zone_move")||message.contains("unk_zone_stay")
        		||message.contains("arrive")||message.contains("leave")||message.contains("attend_loc")){
			vibrateOrVoice(context);
			 // Sound and vibration have already played, so a repeated cb still alerts the user but
			 // is neither notified nor stored again.
			 if (isPushMsgExist(context, cb)) {
				 return;
			 }
			 PushMessage.Builder builder = new PushMessage.Builder(MyPushMessageReceiver.this.context, id);
			 String pMsgTitle = "";
			 // The title comes from operation; des is replaced only for attend_loc, and an
			 // operation matching none of these leaves the title "".
			 if(operation.equals("arrive"))
				 pMsgTitle = "到达提醒";
			 else if(operation.equals("low_bat"))
				 pMsgTitle = "低电量提醒";
			 else if(operation.equals("unk_zone_stay"))
				 pMsgTitle = "陌生区域停留";
			 else if(operation.equals("unk_zone_move"))
				 pMsgTitle = "陌生区域移动";
			 else if(operation.equals("leave"))
				 pMsgTitle = "离开提醒";
			 else if(operation.equals("attend_loc")){
				 pMsgTitle = "考勤提醒";
				 des ="考勤成功";
			 }

			 builder.title(pMsgTitle );
			 Log.e("PushMessage ", ""+des);
			 builder.message(des);


			 Log.e("send:"+isRunningForeground(context), "deviceId:"+DemoApplication.getInstance().deviceId+";;devid : "+id);

			 //假如该消息不是当前显示孩子的消息，则直接发提示消息，不发送广播
			 //另外假如程序是在后台，则直接发送提示消息，不发送广播
			 if (!DemoApplication.getInstance().deviceId.equals(id)
					 ||!isRunningForeground(context)) {
				 Intent notificationIntent = new Intent(context.getApplicationContext(), MainPage.class);
				 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 notificationIntent.putExtra("to", "messageCenter");
				 notificationIntent.putExtra("how","startActivity");
				 notificationIntent.putExtra("devid", id);
				 initNotification(context, pMsgTitle, des, notificationIntent, 20);
			 }
			 // The foreground state at this moment becomes the send flag, so the message_center
			 // broadcast is only sent if the app was in front when the push arrived.
			 PushMsgStore  pushMsgStore = new PushMsgStore(context, token, builder, cb) ;
			 pushMsgStore.setDevId(id);
			 pushMsgStore.setMsgBoxInfo(pMsgTitle, des, isRunningForeground(context));
			 pushMsgStore.start();

		 }else{
			   // urgent_loc is a separate if, so after AsyHttp(0) the chain below still runs; for
			   // example, cb "1:urgent_loc:7" also reaches the last branch and, with tab 2 not
			   // open, sends showPoint.
			   if (id != null && !id.equals("") && !isCssApiNull && cb.contains("urgent_loc")) {
				   PublicMember.isEmergency = true;
				   AsyHttp(0, context, id, token);
			   }
			   // Order matters: the cb substring tests run before the exact operation tests, so a
			   // cb containing record_loc is handled as a location request before the record check
			   // is reached.
			   if (cb.contains("normal_loc") || cb.contains("auto_loc")) {
				   AsyHttp(1, context, id, token);
			   }else if (cb.contains("record_loc")) {
				   AsyHttp(4, context, id, token);
			   } else if(operation.equals("record")){
				   AsyHttp(2, context, id, token);
			   } else if(operation.equals("sos_record")){//对应sos报警
				   doDownloadRecord(context, token, id);
			   } else if(cb.contains("bind")){//绑定成功
				   context.sendBroadcast(new Intent("BIND_SUCCESS"));
			   }
			   else  if(operation.equals("hello_record")){
				   // For hello_record, only status "0" downloads the recording; status "1" does
				   // nothing.
				   if(status.equals("0")){
					   Log.e("当前status", status);
					   doDownloadRecord(context, token, id);
				   }else if(status.equals("1")){
				   }
			   }else if(message.contains("cmd_report")){//响应报告
				   // Token and status are parsed again from the raw message instead of reusing the
				   // values split above.
				   doSelect(getToken(message), getStatus(message), context, id);
			   }else if(MainPage.currentTab != 2){
				   if(isRunningForeground(context)){
					   Intent intent = new Intent();
					   intent.setAction("mainPage");
					   intent.putExtra("to", "messageCenter");
					   intent.putExtra("how","showPoint");
					   context.sendBroadcast(intent);
				   }
			   }else{
				   Intent intent = new Intent();
				   intent.setAction("recordMessage");
				   intent.putExtra("from", "broadcast");
				   context.sendBroadcast(intent);
			   }
		 }

	}
	private void storePushMsgCB ( Context context, String cb) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_TOKEN,Context.MODE_PRIVATE);
		// commit writes synchronously, so the key is on disk before the refresh broadcast is sent.
		sharedPreferences.edit().putBoolean(cb, true).commit();
	}
	private boolean isPushMsgExist( Context context, String cb) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_TOKEN,Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(cb, false);
	}
	/**
	 * taskType 0/1/4 means location, 2 means audio, and 3 means SOS audio. When the app is in the
	 * background or another child is concerned, an HttpTask runs and this thread blocks on locker
	 * for 5 s at most.
	 */
	private void AsyHttp (int taskType, final Context context, final String deviceid, final String token) {
		Log.e("AsyHttp", "1");
		// In the background, and likewise for another child below, the work goes to an HttpTask
		// that reports through httpHandle while this thread waits on locker.
		if (!isRunningForeground(context)) {
			Log.e("AsyHttp", "1/2");
			// Each task gets its own search: a task takes every reply of the search it is given.
			geocoderSearch = new GeocodeSearch(context);
			HttpTask httpTask = new HttpTask(taskType, context, deviceid, token, locker, httpHandle, geocoderSearch);
			httpTask.execute();
			// wait requires holding locker's monitor and returns when locker is notified or after
			// 5 s, whichever comes first.
			synchronized (locker) {
				try {
					locker.wait(5* 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else if (!deviceid.equals(DemoApplication.getInstance().deviceId)) {
			Log.e("AsyHttp", "1/2");
			// Each task gets its own search: a task takes every reply of the search it is given.
			geocoderSearch = new GeocodeSearch(context);
			HttpTask httpTask = new HttpTask(taskType, context, deviceid, token, locker, httpHandle, geocoderSearch);
			httpTask.execute();
			synchronized (locker) {
				try {
					locker.wait(5* 1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}else{
			//实时跟踪后，刷新手表数据库
			Log.e("PushReceiver  ", ConstantlymonitorActivity.server_token+"  "+token);
			// For the current child in the foreground: if token parses to the live tracking token,
			// for example "123" against server_token 123, the database is flagged for refresh;
			// token must be numeric here or Integer.valueOf throws.
			if(token!=null&&ConstantlymonitorActivity.server_token!=0&&ConstantlymonitorActivity.server_token==Integer
					.valueOf(token).intValue()){
				
				PublicMember.needToRefreshDB=true;
			}
			// Types 0, 1 and 4 make the same location request and 2 fetches audio; 3 sets issos
			// before fetching SOS audio on an AsyncTask.
			switch (taskType) {
			case 0:
			case 1:
			case 4:
				HttpUtils.newInstance(context).getGPSLoc(deviceid, false);
				break;
			case 2:
				HttpUtils.newInstance(context).getAudioResource(deviceid, token, false);
				break;
			case 3:
				PublicMember.issos = true;
				new AsyncTask<String, Void, String>(){

					@Override
					protected String doInBackground(String... params) {
						HttpUtils.newInstance(context).getAudioResource(deviceid, token, true);
						return null;
					}
					
					@Override
					protected void onPostExecute(String result) {
						
					}
					
				}.execute();
				break;

			default:
				break;
			}
			
			Log.e("AsyHttp", "2");
		}
	}
	/**
	 * Returns the third colon-separated part of cb, or "" when there are fewer than three;
	 * "1:cmd_report:55" gives "55".
	 */
	private String getToken(String message ){
		JSONObject  jsonObject = null;
		try {
			jsonObject = new JSONObject(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] cb=jsonObject.optString("cb").split(":");
		return cb.length > 2 ? cb[2] : "";
	}
	/**
	 * Returns the first part of cb; "1:cmd_report:55" gives "1".
	 */
	private String getStatus(String message ){
		JSONObject  jsonObject = null;
		try {
			jsonObject = new JSONObject(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.optString("cb").split(":")[0];
	}
	private void doSelect(final String token, final String status, final Context context, final String deviceid) {
		// The database work runs on the pool, and only a found row leads to a message for handler;
		// arg1 0 is the value that handler checks.
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				boolean insertSuccess = selectFromHelloRecord(token, status, context);
				if (insertSuccess) {
					Message msg = new Message();
					msg.arg1=0;
					msg.obj = status;
					Bundle data = new Bundle();
					data.putString("deviceId", deviceid);
					data.putString("token", token);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		};
		
		EventHandlingPoolUtils.newInstance().execute(r);
	}
	/**
	 * Returns true and sets the feedback text when a BabyInteraction row has this token; status
	 * "0" gives had_read and "1" gives had_reached, and any other status writes a null feedback.
	 */
	private boolean selectFromHelloRecord(final String token, final String status, final Context context) {
		boolean succeed = true;;
			String selection="token=?";
			String[] selectionArgs={token};
			Cursor babyCursor=BabyInteraction.selectWithQuery(context, null, selection, selectionArgs, null);
			if(babyCursor.moveToFirst()){
					//babyCursor有数据时修改已达已读字段
				String feedback=null;
				if("0".equals(status)){
					//已读
					feedback =context.getString(R.string.had_read);
					
				}else if("1".equals(status)){
					//已达
					feedback=context.getString(R.string.had_reached);
				}
				
				BabyInteraction babyInteraction=new BabyInteraction(context);
				babyInteraction.setFeedback(feedback);
				String whereClause="token=?";
				String[] whereArgs={token};
				babyInteraction.update(whereClause, whereArgs);
			}else {
				babyCursor.close();
				succeed = false;
			}
		return succeed;
	}
	/**
	 * If several rows share the device id, the devName of the last one wins; with no row the
	 * result is "".
	 */
	private String getNameFromDB(String deviceid){
		Cursor cur = getDataAccordingToDeviceid(deviceid);
		String nickName = "";
		if(cur.moveToFirst()){
			do{
				nickName = cur.getString(cur.getColumnIndex("devName"));
			}while(cur.moveToNext());
		}
		cur.close();
		return nickName;
	}
	private Cursor getDataAccordingToDeviceid(String deviceid){
		// Reads the context field, so it only works after updateContent has set it.
		return SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?", 
				new String[] { deviceid });
	}
	/**
	 * Holds the connection-change re-init loop so that a later change can cancel it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * The network and file work runs in doInBackground, which packs its result as
	 * "fn:len:ts:token:name" for onPostExecute on the main thread.
	 */
	private void doDownloadRecord(final Context context, final String token, final String deviceid){ 
		AsyncTask<String, Void, String> downloadTask = new AsyncTask<String, Void, String>(){
			
			@Override
			protected String doInBackground(String... params) {
				CSSResult<Integer, String> result = HttpUtils.newInstance(context).getAudioResource(deviceid, token, true);
				if (result.getStatus() == 200) {
					String nameOfKid = getNameFromDB(deviceid);
					try {
						JSONObject json = new JSONObject(result.getResp());
						String fn = json.getString("fn");
						String receipt = json.getString("r");
						String len = json.getString("len");
						long ts = json.getLong("ts");
						byte[] audioData = HttpUtils.newInstance(context).downloadFile(deviceid, receipt, fn, "1");
						if(audioData != null){
							Log.e("", "audio yes");
							AudioUtils.newIntance().downloadAudioFile(fn, audioData);
							// When isInNative reports this token, no row is written and null is
							// returned, so nothing is shown.
							if(!NewInteractiveBaby.isInNative(context, token)){
								MyPushMessageReceiver.this.writeToBabyIeractionDatabase(ts, null, null, fn, Integer.parseInt(len), deviceid, context, token);
								return fn + ":" + len + ":" + ts + ":" + token + ":" + nameOfKid;
							}
							return null;
						}
						Log.e("", "audio no");
						return null;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Log.e("当前下载", result.getStatus() + " ");
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				if(result != null){
					// Unpacking "f1:10:1500:55:Kid" gives fn "f1", len "10", ts "1500" and token
					// "55"; the -1 limit keeps an empty trailing name, so "f1:10:1500:55:" still
					// yields index 4 as "".
					String len = result.split(":")[1];
					String ts = result.split(":")[2];
					String token = result.split(":")[3];
					String fn = result.split(":")[0];
					String nameOfKid = result.split(":", -1)[4];
					doAfterDownloadRecord(len, fn, token, ts, deviceid, nameOfKid);
				}
			}
		};
		downloadTask.execute();
	}
	/**
	 * In the foreground, for the current child, a broadcast is sent: addRecord on tab 1, showPoint
	 * otherwise. For another child or in the background a notification is posted instead.
	 */
	private void doAfterDownloadRecord( String len, String fn, String token, String ts, String deviceid, String nameOfKid ){
		
		if(isRunningForeground(context)){
			 
			   //假如该消息不是当前显示孩子的消息，则直接发提示消息，不发送广播
			   //另外假如程序是在后台，则直接发送提示消息，不发送广播
			   if(DemoApplication.getInstance().deviceId.equals(deviceid)){
				   if(MainPage.currentTab !=  1){//不是正在与宝贝互动，显示消息界面的小红点
					   Intent intent = new Intent();
					   intent.setAction("mainPage");
					   intent.putExtra("to", "interactiveBaby");
					   intent.putExtra("how","showPoint");
					   intent.putExtra("babyname", nameOfKid);
					   intent.putExtra("len", len);
					   intent.putExtra("ts", ts);
					   intent.putExtra("fn", fn);
					   intent.putExtra("tk", token);
					   context.sendBroadcast(intent);
				   }else{//正在与宝贝互动
					   Intent intent = new Intent();
					   intent.setAction("recordMessage");
					   intent.putExtra("from", "broadcast");
					   intent.putExtra("how", "addRecord");
					   intent.putExtra("fn", fn);
					   intent.putExtra("ts", ts);
					   intent.putExtra("tk", token);
					   intent.putExtra("len", len);
					   context.sendBroadcast(intent);
				   }
			   }else {
				    Intent notificationIntent = new Intent(context.getApplicationContext(), MainPage.class);
					notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					notificationIntent.putExtra("to", "interactiveBaby");
					notificationIntent.putExtra("how","startActivity");
					notificationIntent.putExtra("what", "record");
					notificationIntent.putExtra("fn", fn);
					notificationIntent.putExtra("ts", ts);
					notificationIntent.putExtra("tk", token);
					notificationIntent.putExtra("len", len);
					notificationIntent.putExtra("devid", deviceid);					   
					// The name 宝贝 is blanked, so the text reads 您的宝贝发来一段最新录音.
					if("宝贝".equals(nameOfKid)){
						nameOfKid = "";
					}
					// Length "10" posts notification id 11 and "15" posts id 12 with the SOS icon;
					// any other length posts nothing.
					if("10".equals(len)){
						initNotification(context, "录音提醒", "您的宝贝" + nameOfKid + "发来一段最新录音", notificationIntent, 11);
					}else if("15".equals(len)){
						initNotification(context, "SOS录音提醒", "您的宝贝" + nameOfKid + "发来紧急求救录音，建议您立即收听", notificationIntent, 12);
					}
			   }
		 }else{
			 	Intent notificationIntent = new Intent(context.getApplicationContext(), MainPage.class);
				notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("to", "interactiveBaby");
				notificationIntent.putExtra("how","startActivity");
				notificationIntent.putExtra("what", "record");
				notificationIntent.putExtra("devid", deviceid);
				notificationIntent.putExtra("fn", fn);
				notificationIntent.putExtra("ts", ts);
				notificationIntent.putExtra("tk", token);
				notificationIntent.putExtra("len", len);
				   
				if("宝贝".equals(nameOfKid)){
					nameOfKid = "";
				}
				if("10".equals(len)){
					initNotification(context, "录音提醒", "您的宝贝" + nameOfKid + "发来一段最新录音", notificationIntent, 11);
				}else if("15".equals(len)){
					initNotification(context, "SOS录音提醒", "您的宝贝" + nameOfKid + "发来紧急求救录音，建议您立即收听", notificationIntent, 12);
				}
		  }
	}
	 /**
	  * Stores the row with the current time in seconds and the server's dateTime; only a
	  * successful insert records the token through NewInteractiveBaby.
	  */
	 public long writeToBabyIeractionDatabase(long dateTime, String content, String feedback, String audio_path, int audio_len, String deviceID, Context context, String token){
			BabyInteraction babyInteraction=new BabyInteraction(context, getCurrentTimeInMillis(), content, feedback, audio_path, audio_len, deviceID, token, dateTime, 0);
			long result=babyInteraction.insert();
			if(result!=-1){
				NewInteractiveBaby.writeToSharePreference(context, token);
			}
			return result;
	    }
	
	/**
	 * Despite the name, returns whole seconds: 1,500,000,000,123 ms gives 1,500,000,000.
	 */
	public long getCurrentTimeInMillis() {
		Calendar cal = Calendar.getInstance();
		return cal.getTimeInMillis() / 1000;
	}
	private boolean isRunningForeground (Context context){
		 ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		 // Compares the package of the top activity in the most recent task with this app's
		 // package.
		 ComponentName cn = am.getRunningTasks(1).get(0).topActivity; 
		 String currentPackageName = cn.getPackageName();
		 boolean flag;
		 if(!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName()))
		 {
			 Log.e("是否前台", "是");
			 flag=true;
		 }else {
			 Log.e("是否前台", "否");
			 flag=false;
         }
		 return flag;
	}
	private void initNotification(Context context, String title, String dec, Intent notificationIntent, int mNotificationId) {
		String usernames = new SharedConfig(context).GetConfig().getString("UserI",
				null);
		SharedPreferences sp=context.getSharedPreferences(usernames+"system_setting", Context.MODE_PRIVATE);
		boolean isVibrate=sp.getBoolean("vibrate", true);
		boolean isVoice=sp.getBoolean("voice", true);

		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setContentText(dec);
		// The notification id is the request code; FLAG_UPDATE_CURRENT puts this notification's
		// extras on it. FLAG_ONE_SHOT lets the intent fire once.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification=mBuilder.build();
		// Both settings on gives DEFAULT_ALL and one on gives only that default; with both off,
		// defaults stay unset and the notification is silent.
		if(isVoice&&isVibrate){
			notification.defaults = Notification.DEFAULT_ALL;
		}else if(isVibrate){
			notification.defaults = Notification.DEFAULT_VIBRATE ;
		}else if(isVoice){
			notification.defaults = Notification.DEFAULT_SOUND ;
		}
		// Id 12 is the SOS recording alert, which gets its own icon.
		if(mNotificationId == 12){
			notification.icon = R.drawable.sos;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr .notify(mNotificationId,  notification);
	}
	
	/**
	 * Same settings logic as initNotification, but the tap opens the "constant" screen with the
	 * bean and fn attached only when present.
	 */
	private void initNotification1(Context context, LocBean locBean, String fn, String des, String title, int mNotificationId) {
		
		
		String usernames = new SharedConfig(context).GetConfig().getString("UserI",
				null);
		SharedPreferences sp=context.getSharedPreferences(usernames+"system_setting", Context.MODE_PRIVATE);
		boolean isVibrate=sp.getBoolean("vibrate", true);
		boolean isVoice=sp.getBoolean("voice", true);
		
		NotificationCompat.Builder mBuilder =
			    new NotificationCompat.Builder(context)
			    .setSmallIcon(R.drawable.ic_launcher)
			    .setContentTitle(title)
			    .setContentText(des);
		
		 Intent notificationIntent = new Intent(context.getApplicationContext(), MainPage.class);
		 notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 notificationIntent.putExtra("to", "constant");
		 notificationIntent.putExtra("how","reflashactivity");
		 if(locBean != null)
			 notificationIntent.putExtra("bean", locBean);
		 if(!"".equals(fn) && fn != null)
			 notificationIntent.putExtra("fn", fn);
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, mNotificationId, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotifyMgr = 
		        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification=mBuilder.build();
		if(isVoice&&isVibrate){
			notification.defaults = Notification.DEFAULT_ALL;
		}else if(isVibrate){
			notification.defaults = Notification.DEFAULT_VIBRATE ;
		}else if(isVoice){
			notification.defaults = Notification.DEFAULT_SOUND ;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotifyMgr .notify(mNotificationId,  notification);
	}
	
	/**
	 * Receives HttpTask results: what 0 carries a LocBean, and what 8 carries a recording result
	 * in arg1 and arg2; every message, including an unknown what, ends in a notification.
	 */
	Handler httpHandle = new Handler(){
		public void handleMessage(android.os.Message msg) {
			 int notificationID = 1;
			 LocBean bean = null;
			 String title = "";
			 String des = "";
			 String fn = "";
			 switch (msg.what) {
			case 0:
				bean = (LocBean) msg.obj;
				String nameOfKid = msg.getData().getString("nameOfKid");
				Log.e("bean", "bean:"+bean.toString());
				title = "定位消息";
				if("宝贝".equals(nameOfKid)){
					nameOfKid = "";
				}
				des = "宝贝" + nameOfKid + "在" + bean.address;
				// Location notifications use id 4, and the bean is also kept in the app's locBeans
				// list.
				notificationID = 4;
				if (bean != null) {
					DemoApplication.getInstance().locBeans.add(bean);
				}
				break;
			case 8:
				title = "录音消息";
				if (msg.arg1 == 1) {
					if (msg.arg2 == 3) {
						des = "SOS录音成功";
						fn = (String) msg.obj;
						if (fn != null && !"".equals(fn)) {
							// obj holds the file name and a boolean joined by "b"; "f1btrue" gives
							// fn "f1" and the downloaded text. Any other number of parts keeps fn
							// whole.
							String [] fns = fn.split("b");
							if (fns.length == 2) {
								fn = fns[0];
								if(Boolean.parseBoolean(fns[1])){
									des="SOS下载成功";
								}
							}
						}
						notificationID = 3;
					} else if (msg.arg2 == 2) {
						des = "录音成功";
						fn = (String) msg.obj;
						if (fn != null && !"".equals(fn)) {
							String [] fns = fn.split("b");
							if (fns.length == 2) {
								fn = fns[0];
								if(Boolean.parseBoolean(fns[1])){
									des="录音下载成功";
								}
							}
						}
						notificationID = 2;
					}
				} else if (msg.arg1 == 2) {
					// arg1 2 means failure, which keeps notification id 1 and an empty fn.
					des = "录音失败";
				}
				break;
				
			default:
				break;
			}
			 initNotification1(context, bean, fn, des, title, notificationID);
		};
	};
	public static String encodingtoStr(String js) {
		String dis;
		Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
		Matcher matcher = pattern.matcher(js);
		char ch;
		while (matcher.find()) {
			ch = (char) Integer.parseInt(matcher.group(2), 16);
			dis = ch + "";
			// replace swaps every copy of this escape at once, and later matches of the same text
			// find nothing more to replace.
			js = js.replace(matcher.group(1), dis);
		}
		return js;
	}

	interface doAfterSearch {
		void doSendBroadCast();
	}
}
