/*
 * Tracks a reward target for a device: a heart goal, a current heart count and an award text.
 * These move through three states (no target, target in progress, target reached), which state()
 * computes and reflashUI() draws. On creation it loads the last values from per-device shared
 * preferences, then, when online, replaces them with the server's copy through
 * DownLoadAwardInfoTask. Each heart tap raises the count and restarts a three-second timer; when
 * the timer fires the user is asked to confirm, UpdateAwardInfoTask uploads the values and then
 * sends them to the device by SMS. The SMS outcome arrives through the "action_msm_send"
 * broadcast, and oldCount holds the last confirmed count that every cancel or failure path
 * restores.
 */
package com.example.secondbracelet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavia.view.FlakeView;
import com.custom.util.CheckInternetUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.PT33Manager;
import com.example.customerAlertDialog.AlertDialog_Award;
import com.example.customerAlertDialog.AlertDialog_AwardBaby_c;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AwardAnHuiTelFragment extends Fragment implements OnClickListener{
	/**
	 * Goal number of hearts; a zero goal together with a zero count and an empty award means no
	 * target is set.
	 */
	private float hearttotal;
	private float currentCount;
	private TextView text_title,text_award,text_w1,text_w2,text_r2,text_ke1,text_num;
	private ImageView img_b;
	private Button btn_addheart;
	private ProgressDialog mProgressDialog;
	private View layout;
	/**
	 * Last count known to be confirmed, either loaded from the server or sent by a successful SMS;
	 * cancel and failure paths put currentCount back to this value.
	 */
	private float oldCount;
	/**
	 * Set when onPause cancels a pending SMS timer, so onStart asks about the SMS when the screen
	 * returns.
	 */
	private boolean smsNoSend;

	/**
	 * Return values of state(); onClick and reflashUI switch on them.
	 */
	private final int unSET =0;
	private final int isSunC =1;
	private final int isSisC =2;
	private String str_award;
	private Timer timer;
	/**
	 * True from a heart tap until the timer task fires or onPause or finish clears it; while true,
	 * checktoreflash holds back the target-reached dialog.
	 */
	private boolean isTimering;
	/**
	 * True once the timer has ended by itself or was cancelled in onPause, so addHeart only drops
	 * the old reference instead of cancelling it again.
	 */
	private boolean isTimerCanecl;
	private FlakeView mFlakeView;
	/**
	 * Cleared together with once_total when addAwardAndNum sets a new target.
	 */
	public String once_award;
	public int once_total;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_award, container, false);
		initUi();
		checkInternet();
		// Registered here and unregistered in onDestroy; the receiver gets the result of each SMS
		// started by sendSms.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_msm_send");
		getActivity().registerReceiver(mReceiver, filter);
		return layout;
	}
	@Override
	public void onStart() {
		// When onPause cancelled a pending timer, the SMS question is asked now, so the hearts
		// added before leaving can still be sent or reverted.
		if(smsNoSend){
			smsNoSend=false;
			showSenSmsDialog();
		}
		super.onStart();
	}
	/**
	 * Fires once, three seconds after the last heart tap; it runs on the Timer thread, so the
	 * dialog and view changes are posted to the UI thread.
	 */
	class SendMsmTimerTask extends TimerTask {
		@Override
		public void run() {
			getActivity().runOnUiThread(new Runnable() {		
				@Override
				public void run() {	
					showSenSmsDialog();
					Log.e("AwardAnHuiTelFragment:", "currentCount>>>>>>" + currentCount +"<<oldCount>>>>"+oldCount);
					// Marks the timer as finished, so the next addHeart builds a fresh Timer and
					// checktoreflash may show its dialog again.
					isTimering= false;
					isTimerCanecl = true;
					timer.cancel();
					timer=null;
				}
			});					
		}
	}
	private void initUi() {
		FrameLayout container = (FrameLayout) layout.findViewById(R.id.container);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		text_title = (TextView) layout.findViewById(R.id.text_title);
		text_award = (TextView) layout.findViewById(R.id.text_award);
		text_num = (TextView) layout.findViewById(R.id.text_num);
		text_ke1 = (TextView) layout.findViewById(R.id.text_ke);
		text_w1 = (TextView) layout.findViewById(R.id.text_w1);
		text_w2 = (TextView) layout.findViewById(R.id.text_w2);
		text_r2 = (TextView) layout.findViewById(R.id.text_r);
		btn_addheart = (Button) layout.findViewById(R.id.addheart);
		img_b = (ImageView) layout.findViewById(R.id.img_b);
		mFlakeView = new FlakeView(getActivity());
		container.addView(mFlakeView);
		btn_addheart.setOnClickListener(this);
		// Fills the fields from preferences before checkInternet starts the download, so the
		// screen shows the saved state while it waits.
		getSharedInfo();
	}
	private void checkInternet() {
		final CheckInternetUtils newIntance = CheckInternetUtils.newIntance();
		boolean isInternet=newIntance.cheack(getActivity());
		// Offline, the dialog's retry button calls this method again and its cancel button closes
		// the activity, so the download starts only once a connection is found.
		if(isInternet){
			bolloonAnimation();
			new DownLoadAwardInfoTask().execute();
		}else {
			final AlertDialog_Message showDialog = newIntance.showDialog();
			showDialog.setPositiveButton("重试", new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					checkInternet();

				}
			});
			showDialog.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog.dismiss();
					getActivity().finish();
				}
			});
		}

	}
	private void bolloonAnimation() {
		mFlakeView.addFlakes(3);
	}
	private void getSharedInfo() {
		SharedPreferences sp = getSharedPrefs();
		hearttotal = sp.getFloat("hearttotal", 0);
		currentCount = sp.getFloat("counted", 0);
		str_award=sp.getString("award", "");
		oldCount=  currentCount;
		reflashUI();
	}
	/**
	 * One preferences file per device, named after the current deviceId, so each device keeps its
	 * own target.
	 */
	private SharedPreferences getSharedPrefs() {
		return getActivity().getSharedPreferences("heart" + DemoApplication.getInstance().deviceId, Context.MODE_PRIVATE);
	}
	@Override
	public void onClick(View v) {
		// With no target, the set-target dialog opens; in progress, a heart is added; when
		// reached, the award dialog is offered unless an SMS timer is still pending.
		switch (state()) {
		case unSET:
			m_unSET();  
			showmyDialog();
			break;
		case isSunC:
			addHeart();
			break;
		case isSisC:
			m_isSisC();  
			checktoreflash();
			break;
		default:
			break;
		}
	}
	/**
	 * Each tap restarts the timer, so a burst of taps gives a single SMS prompt three seconds
	 * after the last one; for example, three quick taps from a count of 4 show 7 and lead to one
	 * prompt.
	 */
	private void addHeart() {
		currentCount++;
		bolloonAnimation();
		reflashUI();
		isTimering=true;
		// A timer that already ended needs only its reference dropped; otherwise a still-pending
		// timer is cancelled before being replaced.
		if(isTimerCanecl){
			timer=null;
			Log.wtf("btn", "isCancel");
			isTimerCanecl=false;
		}else if(!isTimerCanecl){
			if(timer!=null){
				timer.cancel();
				timer=null;
				Log.wtf("btn", "!isCancel && timer != null");
			}
		}
		timer=new Timer();
		timer.schedule(new SendMsmTimerTask(), 3000);//3s后检查发送短信
	}
	//弹出短信提示框
	private void showSenSmsDialog() {
		// Confirming uploads the new count and then sends it by SMS; cancelling or dismissing puts
		// the count back to oldCount and redraws.
		final AlertDialog_Message  adMsgSms = new AlertDialog_Message (getActivity());
		adMsgSms.setTitle("提示");
		adMsgSms.setMessage("邦邦熊将通过发送短信来更新设备的爱心数量，确定发送？");
		adMsgSms.setPositiveButton("确定", new  View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {	
				dialog2update("更新服务器数据...");
				new UpdateAwardInfoTask(true).execute();
				adMsgSms.dismiss();
			}
		});
		adMsgSms.setNegativeButton("取消",  new  View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {	
				currentCount=oldCount;
				reflashUI();
				adMsgSms.dismiss();
			}
		});
		adMsgSms.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				currentCount=oldCount;
				reflashUI();
			}
		});
	}
	private void checktoreflash() {
		// Skipped while isTimering is true, so the target-reached dialog cannot appear before the
		// hearts that reached the target are sent.
		if (!isTimering) {
			final AlertDialog_Award adAward = new AlertDialog_Award(getActivity());
			adAward.setCanceledOnTouchOutside(false);
			adAward.setTitle(R.string.award);
			adAward.setTitleIconRes(R.drawable.qiqiu1);
			adAward.setMessage(R.string.mission_complete_reminder);
			// The reset button clears the target and asks about sending the reset SMS; the other
			// button only closes the dialog.
			adAward.setNegativeButton(R.string.reset, new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearLocAndSvs();
					adAward.dismiss();
				}
			});
			adAward.setPositiveButton(R.string.award_first,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							adAward.dismiss();
						}
					});
		}
	}
	private void showmyDialog() {
		AlertDialog_AwardBaby_c awardDialog = new AlertDialog_AwardBaby_c(getActivity());
		awardDialog.show();	
	}
	private void reflashUI() {
		 switch (state()) {
		case unSET:
			m_unSET();  //状态0
			break;
		case isSunC:  //状态1
			m_isSunC();
			break;
		case isSisC:	//状态2
			m_isSisC();  
			break;
		default:
			break;
		}
	}
	/**
	 * Besides choosing the state, it sets the balloon image and the count text colors, so each
	 * call also repaints those views.
	 */
	private int state(){//初始默认为0；状态
    	int i=0;
		if (hearttotal==0&&currentCount==0&&"".equals(str_award)) {    //初始设置的目标：unSET=0
			i=unSET;
			img_b.setImageResource(R.drawable.qiqiu_null);
			text_num.setTextColor(Color.parseColor("#ff5555"));
			text_ke1.setTextColor(Color.parseColor("#ff5555"));
		}else if (hearttotal!=0&&hearttotal!=currentCount&&!"".equals(str_award)) {  //树目标，未完成：
			i=isSunC;
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
		}else if (hearttotal!=0&&currentCount!=0&&(hearttotal == currentCount)&&(!"".equals(str_award))) {//目标完成
			i=isSisC;
			img_b.setImageResource(R.drawable.qiqiu_qq);
			text_num.setTextColor(Color.parseColor("#ffffff"));
			text_ke1.setTextColor(Color.parseColor("#ffffff"));
		}
		// A combination that matches no branch, such as a zero goal with a nonzero count, returns
		// unSET but leaves the image and colors unchanged.
		return i;
	}
	private void m_isSisC() {	
		btn_addheart.setText(R.string.fulfill_wish);
		text_title.setText(getString(R.string.achieve_target)+(int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(""+str_award);
		text_num.setText(""+(int)currentCount);
		if (!text_title.isShown()) { //隐藏时显示
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}
		// The reached state always shows 100 percent, with no division.
		text_r2.setText(100+"%");
		text_w1.setText(R.string.target_complete);
		text_w2.setText(R.string.award_baby);
	}
	private void m_isSunC() {  
		btn_addheart.setText(R.string.award_heart);
		text_title.setText(getString(R.string.achieve_target)+(int)hearttotal+getString(R.string._note_for_child_award));
		text_award.setText(""+str_award);
		text_num.setText(""+(int)currentCount);
		if (!text_title.isShown()) { //隐藏时显示
			text_title.setVisibility(View.VISIBLE);
		}
		if (!text_award.isShown()) {
			text_award.setVisibility(View.VISIBLE);
		}
		text_w1.setText(R.string.target_uncomplete);
		text_w2.setText(R.string.remeber_to_award_baby);
		// Math.rint rounds to the nearest whole percent, ties to even: 2 of 3 hearts gives 66.67,
		// shown as 67%, and 1 of 8 gives 12.5, shown as 12%. The goal is nonzero in this state, so
		// the division never divides by zero.
		text_r2.setText((int)Math.rint((currentCount/hearttotal)*100)+"%");
	}
	private void m_unSET() {
		if (text_title.isShown()) { //显示时隐藏
			text_title.setVisibility(View.INVISIBLE);
		}
		if (text_award.isShown()) {
			text_award.setVisibility(View.INVISIBLE);
		}
		// INVISIBLE rather than GONE keeps the space of the hidden texts in the layout.
		text_num.setText("0");
		btn_addheart.setText(R.string.set_award_target);
		text_w1.setText(R.string.set_target_);
		text_w2.setText(R.string.make_yourbaby_grow_faster);
		text_r2.setText("0%");
	}
	public void addAwardAndNum(int number, String award) {
		// Ignored unless the goal is nonzero and the award has at least two characters, so a
		// one-character award is rejected.
		if (number != 0 && award != null && !"".equals(award) && award.length()>1) {				
			hearttotal = number;
			str_award=award;
			// A new target starts at zero hearts and is uploaded without an SMS; the task copies
			// the fields in its constructor, so the redraw that follows does not change what is
			// sent.
			currentCount =0;
			once_award="";
			once_total=0;
			Log.wtf("AddAwordAndNum", "hearttotal:"+hearttotal+"counted:"+currentCount);
			dialog2update("更新服务器数据...");	
			new UpdateAwardInfoTask(false).execute();			
			reflashUI();			
		}
	}
	/**
	 * Clears the local state first so the UI shows unSET, then asks whether to send the reset SMS.
	 * Choosing cancel puts the count, target and award back as they were.
	 */
	private void clearLocAndSvs() {
		final float total = hearttotal, count = currentCount;
		final String award = str_award;
		currentCount=0;
		hearttotal=0;
		str_award="";
		reflashUI();	
		cleanAwardInfo(total, count, award);
	}
	/**
	 * Confirming uploads the already zeroed fields and sends an SMS with a count of 0; cancel
	 * restores the values captured before clearing.
	 */
	private void cleanAwardInfo(final float total, final float count, final String award) {//重置点击事件；
		final AlertDialog_Message  adMsg = new AlertDialog_Message (getActivity());
		adMsg.setTitle("提示");
		adMsg.setMessage("邦邦熊将发送短信来重置设备的爱心数量，确定发送？");
		adMsg.setPositiveButton("确定", new  View.OnClickListener() {				
			@Override
			public void onClick(View v) {	
				dialog2update("更新服务器数据...");	
				new UpdateAwardInfoTask(true).execute();
				adMsg.dismiss();
			}
		});
		adMsg.setNegativeButton("取消",  new  View.OnClickListener() {	
			
			@Override
			public void onClick(View v) {	
				currentCount=count;
				hearttotal=total;
				str_award=award;
				reflashUI();
				adMsg.dismiss();
			}
		});
	}
	@Override
	public void onStop() {
		// Saving here means that values restored by finish or by a cancel are what the next launch
		// reads.
		setSharedInfo();
		super.onStop();
	}
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	private void setSharedInfo() {
		Log.e("", "hearttotal: "+hearttotal+"   str_award: "+str_award+"  counted:"+currentCount);
		Editor edit = getSharedPrefs().edit();
		edit.putFloat("hearttotal", hearttotal);
		edit.putString("award", str_award);
		edit.putFloat("counted", currentCount);
		// commit writes synchronously, so the values are stored before onStop returns.
		edit.commit();
	}
	public void dialog2update(String  str) {	
		// Each call makes a new dialog and replaces the field, so later dismiss calls reach only
		// the most recent one.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(str);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}
	private void sendSms(String simCode, float count) {
		Bundle bundle = new Bundle();
		// The float count is truncated to an int: a count of 5.0 sends the text "love:5", and the
		// same number goes into the bundle under "count", the key the receiver's resend button
		// reads from the broadcast extras.
		int countI=(int)count;
		bundle.putInt("count", countI);
		PT33Manager.sendMsmToWatch(getActivity(), simCode,"love:"+countI,bundle);
	}
	private BroadcastReceiver mReceiver= new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			String  action=intent.getAction();
			if (action.equals("action_msm_send")) {
				// A successful upload that leads to an SMS leaves the progress dialog open, and
				// this broadcast is what closes it.
				mProgressDialog.dismiss();
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					// A delivered SMS makes the current count the new confirmed value.
					oldCount=currentCount;
					ToastUtil.show(getActivity(), "发送成功");
					break;
				default:
					final int count = intent.getExtras().getInt("count");
					final  AlertDialog_Message  adMsg = new AlertDialog_Message (getActivity());
					adMsg.setTitle("提示");
					adMsg.setMessage("信息发送失败！");
					adMsg.setNegativeButton("取消",  new  View.OnClickListener() {	
						@Override
						public void onClick(View v) {	
							// Giving up reverts the count and uploads the reverted values without
							// an SMS, so the server again holds the last confirmed count.
							currentCount=oldCount;
							reflashUI();
							dialog2update("更新服务器数据...");	
							new UpdateAwardInfoTask(false).execute();							
							adMsg.dismiss();
						}
					});
					adMsg.setPositiveButton("重发",  new  View.OnClickListener() {						
						@Override
						public void onClick(View v) {	
							dialog2update("发送短信");	
							// Resends the count carried by the failed broadcast, not currentCount.
							sendSms(DemoApplication.getInstance().simCode,count);
							adMsg.dismiss();
						}
					});	
					break;
				}
			}
			
		}
	};
	@Override
	public void onPause() {// 暂停计时  重置状态
		// Acts only while an SMS timer is pending: it cancels the timer, and smsNoSend makes
		// onStart ask again.
		if(timer != null){
			smsNoSend=true;
			timer.cancel();
			timer=null;
			isTimering= false;
			isTimerCanecl = true;
		}
		super.onPause();
	}
	public void finish() {// finish之前判断计时器是否在计时
		// Hearts added within the last three seconds have not been sent, so they are dropped
		// before the activity closes and onStop saves oldCount.
		if(isTimering){
			currentCount = oldCount;
			isTimering = false;
		}
		getActivity().finish();
	}
	

	class DownLoadAwardInfoTask extends AsyncTask<String, Void, CSSResult<Integer, byte[]>> {
		/**
		 * These initializers run on the UI thread when the task is created, so doInBackground
		 * sends a snapshot of the local values instead of reading the fields from the worker
		 * thread.
		 */
		private String deviceId = DemoApplication.getInstance().deviceId;
		private float heartTotal = hearttotal;
		private float count = currentCount;
		private String awardStr = str_award;
		public DownLoadAwardInfoTask() {
			dialog2update("更新本地数据...");
		}
		@Override
		protected CSSResult<Integer, byte[]> doInBackground(String... params) {
			return HttpUtils.newInstance(getActivity()).getAwardInfo(deviceId,
					heartTotal, count, awardStr);
		}
		@Override
		protected void onPostExecute(CSSResult<Integer, byte[]> result) {
			super.onPostExecute(result);
			if (!isAdded()) {
				return;// the screen was left before the answer
			}
			switch (result.getStatus()) {
			case HttpURLConnection.HTTP_OK:
				String jsonStr = new String(result.getResp());	
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					// Each missing key resets its value, so a reply with no fields turns the
					// screen to unSET; a reply with total 10, count 3 and an award shows 30%.
					if (jsonObj.has("total")) {
						hearttotal = (float)jsonObj.getDouble("total");
					}else {
						hearttotal=0;
					}
					if (jsonObj.has("count")) {
						currentCount = (float)jsonObj.getDouble("count");
					}else {
						currentCount=0;
					}
					if (jsonObj.has("award")) {
						str_award = jsonObj.getString("award");
					}else {
						str_award="";
					}
					Log.wtf("AwardInfo********", "hearttotal:"+hearttotal+" >>currentCount:"+currentCount+" >>str_award:"+str_award);
					oldCount = currentCount;// a change not sent later goes back to the loaded count
					reflashUI(); //状态可能改变
					// Stored right away, so preferences match the server even if the screen is
					// left before onStop.
					setSharedInfo();
					mProgressDialog.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Any status other than 200 keeps the local values already shown.
			default:
				ToastUtil.show(getActivity(), "数据获取失败");
				mProgressDialog.dismiss();
				break;
			}
		}

	}
	class UpdateAwardInfoTask extends
			AsyncTask<String, Void, CSSResult<Integer, Boolean>> {
		private String deviceId;
		private String simCode;
		private float heartTotal;
		private float count;
		private String awardStr;
		private boolean isSendSms;
		public UpdateAwardInfoTask(boolean isSendSms) {
			this.isSendSms = isSendSms;
			deviceId = DemoApplication.getInstance().deviceId;
			simCode = DemoApplication.getInstance().simCode;
			// Copied at construction on the UI thread, so later changes to the fields do not
			// affect this upload.
			heartTotal = hearttotal;
			count = currentCount;
			awardStr = str_award;
		}
		@Override
		protected CSSResult<Integer, Boolean> doInBackground(String... params) {
			return HttpUtils.newInstance(getActivity()).setAwardInfo(deviceId,
					heartTotal, count, awardStr);
		}
		
		@Override
		protected void onPostExecute(CSSResult<Integer, Boolean> result) {
			super.onPostExecute(result);			
			if (!isAdded()) {
				return;// the screen was left before the answer
			}
			Log.wtf("getStatus:" + String.valueOf(result.getStatus()),
					"getResp" + String.valueOf(result.getResp()));		
			switch (result.getStatus()) {
			case HttpURLConnection.HTTP_OK:
				// When the status is 200 but the response is false, it is handled as a failure below.
				if (result.getResp()) {
					ToastUtil.show(getActivity(), "数据上传成功");	
					// Without an SMS the job ends here; with one, the progress dialog stays open
					// until the broadcast receiver dismisses it.
					if(!isSendSms){
						mProgressDialog.dismiss();
					}else{
						mProgressDialog.setMessage("发送短信...");
						// An empty SIM code from the application is looked up in the stored device
						// data and cached back on the application; if it is still empty, no SMS is
						// sent and the dialog is closed.
						if ("".equals(simCode)) {
							simCode = FilePreferenceStoreUtil.getInstance(
									getActivity()).getCurrentDeviceSimCode(
									deviceId);
							DemoApplication.getInstance().simCode = simCode;
						}
						if ("".equals(simCode)) {
							mProgressDialog.dismiss();
						}else{
							sendSms(simCode,count);
						}
					}
					break;
				}
			// Any status other than 200, and a 200 with a false result, both revert the count to
			// oldCount, while the goal and award keep their new values.
			default:
				mProgressDialog.dismiss();
				currentCount = oldCount;
				reflashUI();
				ToastUtil.show(getActivity(), "数据上传失败");
				break;
			}
		}

	}

}
