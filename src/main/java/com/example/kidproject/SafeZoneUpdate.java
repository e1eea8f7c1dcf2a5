/*
 * Lets the user edit an existing safe zone or create a new one, then sends it to a server. Intent
 * extras fill the fields, and "edit_from" picks update mode ("update_info") or add mode
 * ("add_info"). Click handlers open dialogs that write both a label and its matching int or string
 * field. Confirming checks the name, sets the shared builder from those fields, packs the built
 * SafeZone into a string map and posts it in MyAsyncTask. On a 200 response, update mode also
 * rewrites the local database row, and either mode then finishes with result code 500.
 */
package com.example.kidproject;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratro.db.SafeZone;
import com.custom.util.ConvertUtil;
import com.custom.util.HttpUtils;
import com.example.customerAlertDialog.AlertDialog_AvaiableDate;
import com.example.customerAlertDialog.AlertDialog_GroundName;
import com.example.customerAlertDialog.AlertDialog_TimeSelect;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class SafeZoneUpdate extends Activity implements View.OnClickListener{

	private RelativeLayout rl_ok;
	private int radius = 0;
	private TextView tv_ground_name, into_time, out_time, avail_time;
	/**
	 * Entry and exit times are stored as hour * 100 + minute, so 07:45 is 745. itemIndex is this
	 * zone's position in zoneNameList, or -1 when the extra is absent.
	 */
	private int out_ts, in_ts, day, itemIndex, safezone_id;
	private double lat, lng;
	private String  alias, address, getFrom, deviceId;
	private ArrayList<String>  zoneNameList = new ArrayList<String>();
	/**
	 * Shared by the service and database helpers; each of them sets every field it needs again
	 * before calling build.
	 */
	private SafeZone.Builder builder;
	private ProgressDialog mProgressDialog;
	/**
	 * True from the start of a background upload until onPostExecute clears it; while it is set,
	 * setOk shows an uploading toast.
	 */
	boolean isUpdateData = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_update_safe_ground);
		Slidr.attach(this, 0, 0);
		initTitle();
		initSafeZone();
		this.deviceId = DemoApplication.getInstance().deviceId;
		// Intent values must be read before initView, which copies them into the labels in update
		// mode.
		initIntentValue();
		initView();
	}
	
	/**
	 * Builds a new dialog on each call, which the back key cannot cancel; MyAsyncTask dismisses
	 * it.
	 */
	private void showProDialog(String msg){
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}
	
	private void initTitle() {
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(getString(R.string.edit_safezone));
		ImageView iv = (ImageView) findViewById(R.id.titlebar_back);
		iv.setImageResource(R.drawable.icon_back);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void initIntentValue(){
		getFrom = getIntent().getStringExtra("edit_from");
		lat = getIntent().getDoubleExtra("latitude", 0);
		lng = getIntent().getDoubleExtra("longitude", 0);
		address = getIntent().getStringExtra("addr");
		// A value of -1 marks a missing extra, while latitude and longitude default to 0.
		radius = getIntent().getIntExtra("radius", -1);
		alias = getIntent().getStringExtra("alias");
		in_ts = getIntent().getIntExtra("in_ts", -1);
		out_ts = getIntent().getIntExtra("out_ts", -1);
		day = getIntent().getIntExtra("days", -1);
		safezone_id = getIntent().getIntExtra("safezone_id", -1);
		zoneNameList = getIntent().getStringArrayListExtra("zonename");
		itemIndex = getIntent().getIntExtra("ITEMINDEX", -1);
		
	}
	private void initView() {
		RelativeLayout groundname = (RelativeLayout) findViewById(R.id.rl_groundname);
		RelativeLayout into_ground_time = (RelativeLayout) findViewById(R.id.rl_into_ground_time);
		RelativeLayout exit_ground_time = (RelativeLayout) findViewById(R.id.rl_exit_ground_time);
		RelativeLayout available_date = (RelativeLayout) findViewById(R.id.rl_available_time);
		rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);
		groundname.setOnClickListener(this);
		into_ground_time.setOnClickListener(this);
		exit_ground_time.setOnClickListener(this);
		available_date.setOnClickListener(this);
		rl_ok.setOnClickListener(this);
		
		tv_ground_name = (TextView) findViewById(R.id.ground_name);
		into_time = (TextView) findViewById(R.id.into_time);
		out_time = (TextView) findViewById(R.id.out_time);
		avail_time = (TextView) findViewById(R.id.avail_time);
		
		// In add mode the labels keep their layout defaults, and setOk later parses that text.
		if ("update_info".equals(getFrom)) {
			Log.e("当前安全区域信息", this.alias + " " + this.in_ts + " "
					+ this.out_ts + " " + this.day);
			tv_ground_name.setText(this.alias);
			into_time.setText(formatTime(this.in_ts));
			out_time.setText(formatTime(this.out_ts));
			avail_time.setText(ConvertUtil.num2day(day));
		}
	}
	
	// time is encoded as hour * 100 + minute
	private String formatTime(int time){
		// For example, 1905 gives hour 19 and minute 5, which formatDate turns into "19:05".
		int hour = time / 100;
		int minute = time - hour*100;
		return formatDate(hour, minute);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_groundname:
			setGroundName();
			break;
		case R.id.rl_into_ground_time:
			setIntoGroundTime();
			break;
		case R.id.rl_exit_ground_time:
			setExitGroundTime();
			break;
		case R.id.rl_available_time:
			setAvailableTime();
			break;
		case R.id.rl_ok:
			setOk();
			break;
		default:
			break;
		}
	}

	private void setOk() {
		if (isUpdateData)
			ToastUtil.show(getApplicationContext(), R.string.uploading_data);
		// A label still showing the placeholder string means no name was chosen, which leads to
		// the toast in the else branch.
		if (!tv_ground_name.getText().toString()
				.equals(getResources().getString(R.string.ground_name_value))) {
			// Rejects a name equal to any other entry in the list; the entry at itemIndex is this
			// zone itself and is skipped.
			for (int i = 0; i < zoneNameList.size(); i++) {
				if ((tv_ground_name.getText().toString()
						.equals(zoneNameList.get(i)))
						&& (i != itemIndex)) {
					ToastUtil.show(this, "请不要重复区域名称！");
					return;
				}
			}
			
			// Update mode sends in_ts, out_ts and day as the dialogs or intent left them; add mode
			// rebuilds them from the label text below.
			if ("update_info".equals(getFrom)) {
				updateData();
				return;
			}else if ("add_info".equals(getFrom)){
				showProDialog("正在上传数据...");

				// The time labels must hold "HH:mm" text here, for example "08:15", which becomes
				// 8 * 100 + 15 = 815.
				String[] outParts = out_time.getText().toString()
						.split(":");
				int outHour = Integer.parseInt(outParts[0]);
				int outMin = Integer.parseInt(outParts[1]);
				out_ts = outHour * 100 + outMin;
				
				String[] inParts = into_time.getText().toString()
						.split(":");
				int inHour = Integer.parseInt(inParts[0]);
				int inMin = Integer.parseInt(inParts[1]);
				in_ts = inHour * 100 + inMin;
				
				// substring(2) drops the two-character prefix that the weekday dialog writes in
				// front of the day characters.
				day = ConvertUtil.day2num(avail_time.getText()
						.toString().substring(2));
				
				addData();
			}
		} else {
			ToastUtil.show(this, R.string.safezone_not_null);
		}
	}
	
	private void addData(){
		addToService();
	}
	
	private void updateData(){
		showProDialog("正在更新数据...");
		updateToService();//更新数据
	}

	private void setAvailableTime() {
		final AlertDialog_AvaiableDate avail = new AlertDialog_AvaiableDate(this);
		// Strips the same two-character prefix. Each weekday character maps to an index from 0 to
		// 6, in the order of the branches below, and other characters are skipped.
		String weekdays = avail_time.getText().toString().substring(2);
		ArrayList<Integer> checked = new ArrayList<Integer>();
		char[] c = weekdays.toCharArray();
		for (int i = 0; i < c.length; i++) {// 扫描星期字符串
			if ('一' == c[i]) {
				checked.add(0);
			} else if ('二' == c[i]) {
				checked.add(1);
			} else if ('三' == c[i]) {
				checked.add(2);
			} else if ('四' == c[i]) {
				checked.add(3);
			} else if ('五' == c[i]) {
				checked.add(4);
			} else if ('六' == c[i]) {
				checked.add(5);
			} else if ('日' == c[i]) {
				checked.add(6);
			}
		}
		avail.setChecked(checked);
		avail.setPositiveButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String selected = avail.getSelected();
				// An empty selection leaves the dialog open with a prompt, and day as it was.
				if (selected.trim().length() > 0) {
					// The label and day change only together, and only once the selection is
					// non-empty.
					day = ConvertUtil.day2num(selected);
					StringBuffer sb = new StringBuffer();
					sb.append("星期");
					sb.append(avail.getSelected());
					avail_time.setText(sb.toString());
					avail.dismiss();
				} else {
					ToastUtil.show(SafeZoneUpdate.this,
							R.string.select_available_date);
				}
			}
		});
		avail.setNegativeButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				avail.dismiss();
			}
		});
	}

	private void setExitGroundTime() {
		final AlertDialog_TimeSelect dialog = new AlertDialog_TimeSelect(this);
		dialog.setTitle(getString(R.string.out_safezone_time));
		dialog.setPositiveButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				out_time.setText(formatDate(dialog.getHour(),dialog.getMinute()));
				// For example, a choice of 22:30 is stored as 2230.
				out_ts = dialog.getHour()*100 + dialog.getMinute();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Pads each part to two digits, so (7, 5) gives "07:05". Values of 10 or more are used as they
	 * are.
	 */
	private String formatDate(int hour , int minute){
		String hourText = "";
		if (hour < 10) {
			hourText = "0"+ hour;
		}else {
			hourText = String.valueOf(hour);
		}
		String minuteText = "" ;
		if (minute < 10) {
			minuteText = "0"+ minute;
		}else {
			minuteText = String.valueOf(minute);
		}
		return hourText+":"+minuteText;
	}

	private void setIntoGroundTime() {
		final AlertDialog_TimeSelect dialog = new AlertDialog_TimeSelect(this);
		dialog.setTitle(getString(R.string.into_safezone_time));
		dialog.setPositiveButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				into_time.setText(formatDate(dialog.getHour(),dialog.getMinute()));
				in_ts = dialog.getHour()*100 + dialog.getMinute();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void setGroundName() {
		final AlertDialog_GroundName ground_name = new AlertDialog_GroundName(this);// 安全区域名称设置
		// Pre-fills the dialog only when a real name is already set, not the placeholder.
		if (!tv_ground_name.getText().equals(
				getResources().getString(R.string.ground_name_value))) {
			ground_name.setName(tv_ground_name.getText().toString());
		}
		ground_name.setListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepts a name of 1 to 7 characters and stores it in both alias and the label.
				// Otherwise the dialog stays open and a toast is shown.
				if (!TextUtils.isEmpty(ground_name.getAddress())
						&& ground_name.getAddress().length() <= 7) {
					alias = ground_name.getAddress();
					tv_ground_name.setText(ground_name.getAddress());
					ground_name.dismiss();
				} else {
					ToastUtil
							.show(SafeZoneUpdate.this,
									R.string.safezone_update_input_illegal_dialog);
				}
			}
		});
		ground_name.setNegativeButton("", new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ground_name.dismiss();
			}
		});
	}
	
	/**
	 * Returns the view as a plain Object, so the caller must cast it.
	 */
	public Object f(int resId){
		return findViewById(resId);
	}
	
	public void addToService(){
		Log.e("out_ts", this.out_ts + " ");
		// Add mode sends no id, sets safe_level 6 and packs the map with 0.
		builder.addr(this.address).alias(this.alias).latitude(this.lat).longitude(this.lng)
		.in_ts(this.in_ts).out_ts(this.out_ts).days(this.day).radius(this.radius)
		.safe_level(6);
		HashMap<String, String> dict = builder.build()
		.packHashMapData(0);
		Log.e("HashMap.toString", dict.toString());
		new MyAsyncTask(dict).execute();
	}
	
	public void updateToService(){
		// Update mode adds the zone's id so the request names which zone to change, sets
		// safe_level 2 and packs the map with 2.
		builder.addr(this.address)
		.alias(this.alias).latitude(this.lat).longitude(this.lng)
		.in_ts(this.in_ts).out_ts(this.out_ts).days(this.day).radius(this.radius)
		.safe_level(2).id(this.safezone_id);
		HashMap<String, String> dict = builder.build().packHashMapData(2);
		Log.e("修改安全部区域信息", dict.toString());
		new MyAsyncTask(dict).execute();
	}
	class MyAsyncTask extends AsyncTask<String, Void, String>{

		HashMap<String, String> dict;
		public MyAsyncTask(HashMap<String, String> dict){
			// The constructor runs on the thread that creates the task, here the UI thread in a
			// click path. It disables OK so a second tap cannot start another upload before
			// onPostExecute.
			rl_ok.setClickable(false);
			this.dict = dict;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String result_code =  null;
			isUpdateData = true;
			// This blocking network call runs off the UI thread, inside doInBackground.
			CSSResult<Integer,String> result = HttpUtils.newInstance(SafeZoneUpdate.this).setSafeZone(DemoApplication.getInstance().deviceId, dict);
			Log.e("返回代码", result.getStatus() + " " + result.getResp());
			// Only HTTP 200 counts as success. Any other status leaves result_code null, which
			// onPostExecute reports as a failure.
			if(result.getStatus() == HttpURLConnection.HTTP_OK){
				// The local row is rewritten only in update mode, and only after the server has
				// accepted the change.
				if ("update_info".equals(getFrom)) {
					updateToDatabase();
				}
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				result_code = "ok";
			}
			return result_code;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			rl_ok.setClickable(true);
			if ("ok".equals(result)) {
				if ("update_info".equals(getFrom)) {
					ToastUtil.show(SafeZoneUpdate.this,R.string.safezone_update_success);
					// Both success paths set result code 500 before finishing.
					setResult(500);
					finish();
				}else if ("add_info".equals(getFrom)) {
					ToastUtil.show(SafeZoneUpdate.this,R.string.safezone_add_success);
					setResult(500);
					finish();
				}
			}else {
				if ("update_info".equals(getFrom)) {
					ToastUtil.show(SafeZoneUpdate.this,R.string.safezone_update_failed);
				}else if ("add_info".equals(getFrom)) {
					ToastUtil.show(SafeZoneUpdate.this,R.string.safezone_add_failed);
				}
			} 
			// Cleared after both success and failure, so setOk stops showing the uploading toast.
			isUpdateData = false;
		}
	}
	
	/**
	 * Inserts a row from the current fields, then queries the whole table only to log the row
	 * count.
	 */
	private void addToDatabase(){
		builder.addr(address).alias(alias).days(day).in_ts(in_ts)
		.out_ts(out_ts).latitude(lat).longitude(lng).radius(radius)
		.id(this.safezone_id).safe_level(2);
		builder.build().insert();
		String sql = "select * from safe_zone_table";
		Cursor cursor = builder.build().selectWithRawQuery(sql, null);
		Log.e("插入之后获取条数", cursor.getCount() + " ");
	}

	/**
	 * Returns true if at least one stored row has the same latitude, longitude and device id, with
	 * the numbers passed as String.valueOf text.
	 */
	private boolean compareWithDatabase(double lat,double lng,String deviceID){
		String sql = "select * from safe_zone_table where latitude=?  and longitude=?  and id_device=?";
		String[] selectArgs = {String.valueOf(lat),String.valueOf(lng),deviceID};
		Cursor cursor = builder.build().selectWithRawQuery(sql, selectArgs);
		return cursor.getCount()>0;
	}
	
	private void initSafeZone() {
		// The builder takes this activity and whatever deviceId holds at the moment of the call.
		this.builder = new SafeZone.Builder(this, deviceId);
	}
	
	private void updateToDatabase() {
		// The where clause picks the row by zone id and device id, so those two values select
		// which row changes.
		String sql = "safezoneId=? and id_device=?";
		String[] sqlArgs = {String.valueOf(this.safezone_id),DemoApplication.getInstance().deviceId};
		// Uses a new builder instead of the shared one and sets no id, so only the where clause
		// picks the target row.
		SafeZone safeZone = new SafeZone.Builder(this,DemoApplication.getInstance().deviceId).addr(address).alias(alias).days(day).in_ts(in_ts)
		.latitude(lat).longitude(lng).out_ts(out_ts).radius(radius).build();
		safeZone.update(sql, sqlArgs);
	}
}
