/*
 * Binds a watch to the user's account from a device ID and security code typed into two fields.
 * The button handler checks both lengths, shows a progress dialog that cannot be cancelled, and
 * runs runnableForSafeCodeCheck on a new thread. That runnable's parsed state goes to
 * updateUIThread, which on the UI thread opens the relation screen, shows an error, or schedules
 * runnableCheckDevice 40 seconds later. A "BIND_SUCCESS" broadcast can finish the wait sooner, and
 * the isBind and hasFailed flags let only one of the receiver and the delayed check complete the
 * flow.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.PT33Manager;
import com.example.customerAlertDialog.AlertDialog_Message;
import com.example.kidproject.Activity_baby_RelationShip;
import com.example.kidproject.HelpActivity;
import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveDeviceByIdActivity extends Activity {

	/**
	 * Starts as the "pid" intent extra, but each button click replaces it with the field text
	 * before any request. A successful server reply may replace it again with its "id" value,
	 * which setDeviceid then stores and runnableCheckDevice searches for.
	 */
	private String pid;
	private String akey;
	private TextView tv;
	private EditText edit_pid;
	private EditText edit_akey;
	private Button btn_nr_ms;
	private ImageView helpIv;
	protected ProgressDialog mProgressDialog;
	private Handler handler = new Handler();
	/**
	 * Set by runnableCheckDevice or the receiver when they complete a bind, so whichever of the
	 * two runs second returns without starting the relation screen again.
	 */
	private boolean isBind = false; // 设备是否已绑定
	private BindProgressBroadcast broadcast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_bind_dev);
        
        Slidr.attach(this,0,0);

		tv = (TextView) findViewById(R.id.textView2);
		edit_pid = (EditText) findViewById(R.id.edit_pid);
		edit_akey = (EditText) findViewById(R.id.edit_akey);
		btn_nr_ms = (Button) findViewById(R.id.btn_nr_ms);
		helpIv = (ImageView) findViewById(R.id.helpIv);
		edit_pid.setHint("请输入设备ID");
		btn_nr_ms.setText("激活并绑定");
		tv.setText("请输入手表的设备ID和安全码");
		// The button handler overwrites this value before it is used, so the extra never reaches a
		// request.
		pid = getIntent().getStringExtra("pid");
		initTitleBar();
		
		helpIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ActiveDeviceByIdActivity.this, HelpActivity.class));
			}
		});

		btn_nr_ms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pid = edit_pid.getText().toString();
				akey = edit_akey.getText().toString();
				// Only the string length is checked, and the ID is checked before the code: an ID
				// "1234567" shows the ID-length toast whatever the code holds.
				if (pid.length() == 8) {
					// IDs accepted by PT33Manager.isAnHuiTel skip the request entirely, and the
					// dialog's close button also finishes this activity.
					if (PT33Manager.isAnHuiTel(pid)) {
						final AlertDialog_Message adMsg = new AlertDialog_Message(ActiveDeviceByIdActivity.this);
						adMsg.setTitle("提示");
						adMsg.setMessage("抱歉！该设备属于安徽电信定制版，暂时无法通过设备ID绑定，请用扫描二维码的方式绑定该设备！");
						adMsg.setPositiveButton("关闭", new OnClickListener() {
							@Override
							public void onClick(View v) {
								adMsg.dismiss();
								finish();
							}
						});
					} else if (akey.length() == 8) {
						mProgressDialog = new ProgressDialog(ActiveDeviceByIdActivity.this);
						// The dialog stays up through the state 1 wait and is dismissed by
						// updateUIThread, runnableCheckDevice or the receiver, depending on which
						// path ends the attempt.
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage("绑定中, 请等待设备确认");
						mProgressDialog.show();
						// The blocking HTTP call in the runnable must stay off the main thread.
						new Thread(runnableForSafeCodeCheck).start();
					} else {
						ToastUtil.show(ActiveDeviceByIdActivity.this, "安全码应为位8位数");
					}
				} else {
					ToastUtil.show(ActiveDeviceByIdActivity.this, "设备ID应为8位数");
				}

			}
		});
		
		// 注册广播
		broadcast = new BindProgressBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("BIND_SUCCESS");
		// The receiver stays registered for the activity's whole life and is unregistered in
		// onDestroy.
		registerReceiver(broadcast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 40-second check, so runnableCheckDevice is never queued after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(broadcast);
	}

	private Runnable runnableForSafeCodeCheck = new Runnable() {
		// This value lives on the runnable instance, so it carries over between clicks. It stays
		// "-1" when the reply is null, has no "state" or fails to parse, and updateUIThread then
		// takes the already-bound branch.
		private String state = "-1";
		private CSSResult<Integer, String> bindDeviceByid;

		@Override
		public void run() {
			// Runs synchronously on the worker thread and returns both the HTTP status and the
			// body text.
			bindDeviceByid = HttpUtils.newInstance(getBaseContext()).bindDeviceByid(
					pid, akey);
			String resp = bindDeviceByid.getResp();
			Log.e("resp ", "" + resp);
			if (resp != null) {
				try {
					JSONObject jsonObject = new JSONObject(resp);
					if (jsonObject.has("id")) {
						pid = jsonObject.getString("id");
					}
					if (jsonObject.has("state")) {
						state = jsonObject.getString("state");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Passes the status object along as well, so the UI step checks the HTTP status before
			// trusting the parsed state.
			updateUIThread(state, bindDeviceByid);

		}

	};

	/**
	 * Dispatches on the HTTP status first, then on the numeric state. 0 means a new bind and -1
	 * means already bound; both store pid and open the relation screen. 1 waits for the watch to
	 * confirm. 2 and 3 show their own messages, and any other value shows a generic code error. A
	 * non-200 status only shows a failure toast.
	 */
	private void updateUIThread(final String state, final CSSResult<Integer, String> bindDeviceByid) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bindDeviceByid.getStatus() == HttpURLConnection.HTTP_OK) {
					// A state string that is not a number makes Integer.valueOf throw here on the
					// UI thread.
					if (Integer.valueOf(state) == 0) {
						/***** 添加身份关系界面 *****/
						if (StartAddNewDevice.instance != null) {
							StartAddNewDevice.instance.finish();
						}
						setDeviceid(pid);
						mProgressDialog.dismiss();
						Intent intent = new Intent(ActiveDeviceByIdActivity.this, Activity_baby_RelationShip.class);
						startActivity(intent);
						ToastUtil.show(getBaseContext(), "绑定成功");
						finish();
					} else if (Integer.valueOf(state) == -1) {
						if (StartAddNewDevice.instance != null) {
							StartAddNewDevice.instance.finish();
						}
						setDeviceid(pid);
						mProgressDialog.dismiss();
						ToastUtil.show(getBaseContext(), "您已绑定该手表");

						Intent intent = new Intent(getBaseContext(), Activity_baby_RelationShip.class);
						// The hadBond extra is the only difference from the intent built for state
						// 0.
						intent.putExtra("hadBond", "hadBond");
						startActivity(intent);
						finish();
					} else if (Integer.valueOf(state) == 1) {
						// The progress dialog is left showing. After 40 seconds the device-list
						// check runs on the EventHandlingPoolUtils pool, unless a BIND_SUCCESS
						// broadcast has already finished the activity.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
							}
						}, 40 * 1000);
					} else if (Integer.valueOf(state) == 2) {
						mProgressDialog.dismiss();
						ToastUtil.show(getBaseContext(), "请登记您的设备");
					} else if (Integer.valueOf(state) == 3) {
						mProgressDialog.dismiss();
						ToastUtil.show(getBaseContext(), "设备已被绑定");
					} else {
						mProgressDialog.dismiss();
						ToastUtil.show(getBaseContext(), "二维码错误");
					}

				} else {
					mProgressDialog.dismiss();
					ToastUtil.show(getBaseContext(), "绑定失败");

				}
			}
		});

	}

	// 判断绑定是否成功
	class GetQrCodeTask extends AsyncTask<String, Void, String> {
		private String pid;

		/**
		 * Fetches the view for pid in the background and returns the body only for HTTP 200,
		 * otherwise null. onPostExecute then hands the reply's "qr" field to JudgeIotTask.
		 */
		public GetQrCodeTask(String pid) {
			super();
			this.pid = pid;
		}

		@Override
		protected String doInBackground(String... params) {
			CSSResult<Integer, String> qr_view = HttpUtils.newInstance(getBaseContext()).qr_view(pid);
			String resp = null;
			if (qr_view.getStatus() == HttpURLConnection.HTTP_OK) {
				Log.e("qr_view.getResp()", "asdfa*****" + qr_view.getResp());
				resp = qr_view.getResp();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				mProgressDialog.dismiss();
				ToastUtil.show(getBaseContext(), "未能绑定成功，请重试");
			} else {
				String qrCode = null;
				try {
					JSONObject jsonObject = new JSONObject(result);
					// If "qr" is missing, the exception is only printed, and the progress dialog
					// stays up with no message.
					qrCode = jsonObject.getString("qr");
					new JudgeIotTask(qrCode).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends the qr code to judgeSettingIOT off the main thread. On HTTP 200 with state 1, it
	 * passes that code and the reply's "no" value as extras to the relation screen.
	 */
	class JudgeIotTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
		private String qrCode;

		public JudgeIotTask(String qr) {
			qrCode = qr;
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			HttpUtils http = HttpUtils.newInstance(getApplicationContext());
			return http.judgeSettingIOT(qrCode);
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			int status = result.getStatus();
			if (status == HttpURLConnection.HTTP_OK) {
				try {
					JSONObject jsonObj = new JSONObject(result.getResp());
					int state = jsonObj.getInt("state");
					// Only state 1 is handled, so any other state leaves the progress dialog open.
					switch (state) {
					case 1: // 将激活码和sim卡号传递到下一个activity
						String simCode = jsonObj.getString("no");
						mProgressDialog.dismiss();
						Intent intent = new Intent(ActiveDeviceByIdActivity.this, Activity_baby_RelationShip.class);
						intent.putExtra("qrcode", qrCode);
						intent.putExtra("simcode", simCode);
						startActivity(intent);
						ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定成功");
						finish();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (status == -1) {
				ToastUtil.show(ActiveDeviceByIdActivity.this, "请检查网络连接");
			} else {
				ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定失败");
			}
		}
	}

	/**
	 * Runs on the pool after the 40-second delay. It fetches the account's device list
	 * synchronously, then moves to the UI thread to decide whether the bind took effect.
	 */
	Runnable runnableCheckDevice = new Runnable() {
		private CSSResult<Integer, String> deviceList;
		@Override
		public void run() {
			deviceList = HttpUtils.newInstance(getBaseContext()).deviceListSync();
			showDataOnUi();
		}

		private void showDataOnUi() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					// Plain substring test on the raw reply: pid "12345678" matches wherever that
					// text appears in the body.
					if(deviceList.getResp() != null && deviceList.getResp().contains(pid)){
						// Skips everything if the receiver already completed the bind.
						if (!isBind) {
							if (StartAddNewDevice.instance != null) {
								StartAddNewDevice.instance.finish();
							}
							isBind = true;
							setDeviceid(pid);
							Intent intent = new Intent(ActiveDeviceByIdActivity.this, Activity_baby_RelationShip.class);
							startActivity(intent);
							ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定成功");
							finish();
						}
					}else{
						// Marks the attempt failed, so a later BIND_SUCCESS broadcast is ignored.
						hasFailed = true;
						ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定失败， 请稍后重试...");
					}
				}
			});
		}
	};

	/**
	 * Completes the bind as soon as a "BIND_SUCCESS" broadcast arrives during the state 1 wait,
	 * doing the same steps as runnableCheckDevice's success branch.
	 */
	class BindProgressBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (hasFailed || isBind)
				return;
			if (StartAddNewDevice.instance != null) {
				StartAddNewDevice.instance.finish();
			}
			isBind = true;
			setDeviceid(pid);
			mProgressDialog.dismiss();
			Intent intentAddRelation = new Intent(ActiveDeviceByIdActivity.this, Activity_baby_RelationShip.class);
			startActivity(intentAddRelation);
			ToastUtil.show(ActiveDeviceByIdActivity.this, "绑定成功");
			finish();
		}
	};

	/**
	 * Written only by runnableCheckDevice's failure branch and read by the receiver.
	 */
	private boolean hasFailed = false;

	// 保存当前设备ID
	private void setDeviceid(String deviceId) {
		// Sets the app-wide current device in memory, then stores it on disk under the logged-in
		// username.
		DemoApplication.getInstance().deviceId = deviceId;
		String username = FilePreferenceStoreUtil.getInstance(getBaseContext()).getUsername();
		FilePreferenceStoreUtil.getInstance(getBaseContext()).storeCurrentDeviceId(username, deviceId);
	}

	private void initTitleBar() {
		View include_nr = findViewById(R.id.include_nr);
		TextView titleView = (TextView) include_nr.findViewById(R.id.titlebar_title);
		titleView.setText("输入设备信息");

		ImageView titleBack = (ImageView) include_nr.findViewById(R.id.titlebar_back);
		titleBack.setImageResource(R.drawable.icon_back);
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
