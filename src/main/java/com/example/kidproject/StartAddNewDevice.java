/*
 * Runs the add-a-watch flow: the user scans a QR code, the server checks it, and the device is
 * then bound to the account. The scanner result goes to JudgeIotTask. That task either asks for
 * the watch's SIM number (UploadWatchNumTask then bindDevice), binds directly, or rejects the
 * code. bindDevice acts on the server's bind state: it opens the relationship screen, polls the
 * device list while the watch confirms, or offers a follow request through showDialog. Steps share
 * strBarCode, simCode, deviceid and mProgressDialog. The dialog is created in the JudgeIotTask
 * constructor, so a scan must come before any bind step.
 */
package com.example.kidproject;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.LogoutAccount;
import com.custom.util.PT33Manager;
import com.example.customerAlertDialog.AlertDialog_EnterMessage;
import com.example.customerAlertDialog.AlertDialog_InsertWatchNum;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.ActiveDeviceByIdActivity;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSResult;
import com.r0adkll.slidr.Slidr;
import com.zxing.activity.CaptureActivity;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描手表二维码页面
 * 
 */
@SuppressLint("HandlerLeak")
public class StartAddNewDevice extends Activity {

	/**
	 * Set in onCreate so other code can reach the running activity; nothing in this class resets
	 * it.
	 */
	public static StartAddNewDevice instance = null;
	/**
	 * Request code for the scanner; onActivityResult tells it apart from VERFIER_CODE.
	 */
	private int SCAN_BARCODE = 100;
	/**
	 * Created only by the JudgeIotTask constructor; bindDevice, the polling check and the receiver
	 * all dereference it without a null check.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Raw scanner text, reused as the "code" for the bind and follow requests and passed on as the
	 * "qrcode" extra.
	 */
	private String strBarCode;
	/**
	 * Taken from the "id" field of the bind response on a background thread, then read by the
	 * polling check and the receiver.
	 */
	protected String deviceid;
	/**
	 * The watch's SIM number, either from the "no" field when the check returns state 1 or typed
	 * by the user; forwarded as the "simcode" extra.
	 */
	private String simCode;
	private BindProgressBroadcast broadcast;
	private AlertDialog_InsertWatchNum adInsert;
	protected boolean binding;
	/**
	 * True when the activity was started with a "nodevice" extra; back then logs the account out
	 * instead of just closing.
	 */
	private boolean noDevice;
	/**
	 * Counts polling rounds after a pending bind; at 4 the loop stops and the count resets to 0.
	 */
	private int reBindIndex = 0;
	/**
	 * Main-thread handler for the delayed polling; onDestroy removes its pending callbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * Ensures only one of the polling check and the BIND_SUCCESS receiver completes a bind;
	 * cleared before each new scan.
	 */
	private boolean isBind = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.layout_add_new_device);
		Slidr.attach(this, 0, 0);
		Intent intent = getIntent();
		
		RelativeLayout addNewDevice = (RelativeLayout) findViewById(R.id.rl_addNewDevice);
		addNewDevice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Device count cached under "dev_size"; with the limit of 6, a stored 6 shows the
				// full-list toast and never opens the scanner.
				int size = new SharedConfig(StartAddNewDevice.this).GetConfig()
						.getInt("dev_size", 0);
				if (size >= DEVICE_QUANTITY_MAX){
					ToastUtil.show(StartAddNewDevice.this, "您的设备列表已满，无法再添加了！");
				} else {
					isBind = false;
					// 扫描二维码/条码,接收Bundle进行显示扫描内容
					Intent scanIntent = new Intent();
					scanIntent.setClass(StartAddNewDevice.this, CaptureActivity.class);
					// 清楚intent的所有activity
					scanIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					StartAddNewDevice.this.startActivityForResult(scanIntent, SCAN_BARCODE);
				}
			}
		});

		if (intent.hasExtra("nodevice")) {
			noDevice = intent.getBooleanExtra("nodevice", false);
		}
		// Created once here, but registered only between onResume and onPause, so bind broadcasts
		// count only while this screen is in front.
		broadcast = new BindProgressBroadcast();
		initTitle();
		// Alternative path that activates a device by id instead of scanning.
		findViewById(R.id.switchAccount).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity( new Intent(StartAddNewDevice.this,ActiveDeviceByIdActivity.class));
			}
		});
	}

	/**
	 * 界面头部标题
	 */
	private void initTitle() {
		View titleBar = findViewById(R.id.titleBar_addDevice);
		TextView title = (TextView) titleBar.findViewById(R.id.titlebar_title);
		ImageView back = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		title.setText("添加设备");
		back.setImageResource(R.drawable.icon_back);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule as the hardware back key in onKeyDown.
				if (noDevice) {
					LogoutAccount.logoutAccount(StartAddNewDevice.this);
				} else {
					finish();
				}
			}
		});
	}

	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Broadcast that reports the watch confirmed a pending bind; handled by
		// BindProgressBroadcast.
		filter.addAction("BIND_SUCCESS");
		registerReceiver(broadcast, filter);
	};

	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcast);
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.start_add_new_device, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the delayed polling runnable so it cannot run against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan or verification returns another result code and is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == SCAN_BARCODE) {
				strBarCode = data.getStringExtra("result");
				new JudgeIotTask(strBarCode).execute();
			} else if (requestCode == VERFIER_CODE) {
				finish();
			}

		}
	}

	private void bindDevice() {

		// Reuses the dialog opened by JudgeIotTask or UploadWatchNumTask and shows it again only
		// if it was dismissed.
		mProgressDialog.setMessage("绑定中，等待手表确认！");
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
		final HashMap<String, String> dict = new HashMap<String, String>();
		dict.put("code", strBarCode);
		new AsyncTask<String, Void, int[]>() {

			@Override
			protected int[] doInBackground(String... params) {
				String json;
				// Stays "-1" when the body is missing or has no "state" field; with an HTTP 200
				// status that value selects the already-bound branch below.
				String state = "-1";
				CSSResult<Integer, String> result = HttpUtils.newInstance(
						StartAddNewDevice.this).newCSSApi().bindDevice(dict);

				if (result.getResp() != null) {
					try {
						json = result.getResp();
						JSONObject jsonObject = new JSONObject(json);
						if (jsonObject.has("id")) {
							deviceid = jsonObject.getString("id");
						}
						if (jsonObject.has("state")) {
							state = jsonObject.getString("state");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Index 0 carries the HTTP status and index 1 the bind state, so onPostExecute can
				// branch on both.
				int[] resultArray = new int[2];
				resultArray[0] = result.getStatus();
				resultArray[1] = Integer.valueOf(state);
				return resultArray;
			}

			@Override
			protected void onPostExecute(final int[] result) {
				if (result[0] == HttpURLConnection.HTTP_OK) {
					// State 0 means newly bound: store the id, reset award data where PT33Manager
					// reports true, then open the relationship screen.
					if (result[1] == 0) {
						setDeviceid(deviceid);
						ToastUtil.show(StartAddNewDevice.this, "绑定成功");
						Log.e("isAnHui**result[1]=0", ""
								+ PT33Manager.isAnHuiTel(deviceid));
						if (PT33Manager.isAnHuiTel(deviceid)) {
							cleanAwardInfo(deviceid);
						}
						mProgressDialog.dismiss();
						Intent intent = new Intent(StartAddNewDevice.this,
								Activity_baby_RelationShip.class);
						intent.putExtra("qrcode", strBarCode);
						intent.putExtra("simcode", simCode);
						startActivity(intent);
						finish();
					} else if (result[1] == -1) {
						setDeviceid(deviceid);
						ToastUtil.show(StartAddNewDevice.this, "您已绑定该手表");
						if (PT33Manager.isAnHuiTel(deviceid)) {
							SharedPreferences sp = getSharedPreferences("heart"
									+ DemoApplication.getInstance().deviceId,
									Context.MODE_PRIVATE);
							sp.edit().clear().commit();
						}
						mProgressDialog.dismiss();
						Intent intent = new Intent(StartAddNewDevice.this,
								Activity_baby_RelationShip.class);
						intent.putExtra("qrcode", strBarCode);
						intent.putExtra("hadBond", "hadBond");
						intent.putExtra("simcode", simCode);
						startActivity(intent);
						finish();
					} else if (result[1] == 1) {
						// State 1 means waiting for the watch: the first check runs after 20 s,
						// then every 10 s. Runs with reBindIndex 0..3 each increment it and start
						// a check, giving checks at 20, 30, 40 and 50 s. The run at 60 s finds 4,
						// resets it and stops. The progress dialog stays up meanwhile.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (reBindIndex == 4) {
									reBindIndex = 0;
								} else {
									reBindIndex++;
									EventHandlingPoolUtils.newInstance().execute(runnableCheckDevice);
									handler.postDelayed(this, 10000);
								}
							}
						}, 20000);
					} else if (result[1] == 2) {
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, "请登记您的设备");
					} else if (result[1] == 3) {
						mProgressDialog.dismiss();
						showDialog();
					} else {
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, "二维码错误");
					}
				} else {
					mProgressDialog.dismiss();
					ToastUtil.show(StartAddNewDevice.this, "绑定失败");
				}

			}
		}.execute();
	}

	/**
	 * Runs on the EventHandlingPoolUtils pool, fetches the device list synchronously, then moves
	 * to the UI thread to read the answer.
	 */
	Runnable runnableCheckDevice = new Runnable() {
		private CSSResult<Integer, String> deviceList;
		@Override
		public void run() {
			deviceList = HttpUtils.newInstance(getBaseContext()).deviceListSync();
			showDataOnUi();
		}
		
		private void showDataOnUi(){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A failed request (no answer) or an unknown id counts as not bound yet.
					if (deviceList.getResp() != null && deviceid != null && deviceList.getResp().contains(deviceid)){
						// The broadcast receiver may already have finished the bind; the flag
						// keeps the relationship screen from opening twice.
						if (!isBind){
							isBind = true;
							setDeviceid(deviceid);
							ToastUtil.show(StartAddNewDevice.this, "绑定成功");
							boolean isAnHui = PT33Manager.isAnHuiTel(deviceid);
							Log.e("isAnHui**result[1]=1", ""
									+ isAnHui);
							if (isAnHui) {
								cleanAwardInfo(deviceid);
							}
							mProgressDialog.dismiss();
							Intent intent = new Intent(StartAddNewDevice.this,
									Activity_baby_RelationShip.class);
							intent.putExtra("qrcode", strBarCode);
							intent.putExtra("simcode", simCode);
							startActivity(intent);
							finish();
						}
					} else {
						Log.e("bindstate", "failer***************reBindIndex:"
								+ reBindIndex);
						// Failure is reported only on the fourth round, since the loop in
						// bindDevice has no more checks after it; earlier misses just log.
						if (reBindIndex == 4) {
							boolean isAnHui = PT33Manager.isAnHuiTel(deviceid);
							if (isAnHui) {
								SharedPreferences sp = getSharedPreferences("heart"
										+ DemoApplication.getInstance().deviceId,
										Context.MODE_PRIVATE);
								sp.edit().clear().commit();
							}
							mProgressDialog.dismiss();
							ToastUtil.show(StartAddNewDevice.this,
									"绑定失败， 请稍后重试...");
						}
					}
				}
			});
		}
	};

	/**
	 * Positive and negative actions for the SIM-number dialog. Confirming keeps the dialog open
	 * until the upload returns OK, and cancelling reports a failed bind.
	 */
	private void showInsertNumDialog(final String qr) {
		adInsert = new AlertDialog_InsertWatchNum(this);
		adInsert.setPositiveButton("确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				simCode = adInsert.getInserNum();
				mProgressDialog.setMessage("上传手表号码...");
				mProgressDialog.show();
				new UploadWatchNumTask(simCode, qr).execute();
			}
		});

		adInsert.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.show(StartAddNewDevice.this, "绑定失败");
				adInsert.dismiss();
			}
		});
	}

	class JudgeIotTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

		private String qrCode;

		public JudgeIotTask(String qr) {
			this.qrCode = qr;
			// Runs on the caller's main thread, so the non-cancellable dialog is visible before
			// the background check starts.
			mProgressDialog = new ProgressDialog(StartAddNewDevice.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage("确认二维码...");
			mProgressDialog.show();
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(getApplicationContext())
					.judgeSettingIOT(qrCode);
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			int status = result.getStatus();
			if (status == HttpURLConnection.HTTP_OK) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(result.getResp());

					int state = jsonObj.getInt("state");
					// State 0 needs the SIM number from the user, 1 supplies it in "no", 2 rejects
					// the code, and 3 binds without a number.
					switch (state) {

					case 0:
						mProgressDialog.dismiss();
						showInsertNumDialog(qrCode);
						break;
					case 1:
						simCode = jsonObj.getString("no");
						bindDevice();
						break;
					case 2:
						mProgressDialog.dismiss();
						ToastUtil.show(StartAddNewDevice.this, "二维码错误");
						break;
					case 3:
						bindDevice();
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (status == -1) {
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, "请检查网络连接");
			} else {
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, "数据获取失败");
			}
		}
	}

	class UploadWatchNumTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

		private String no;
		private String qr;

		public UploadWatchNumTask(String no, String qr) {
			this.no = no;
			this.qr = qr;
		}

		@Override
		protected CSSResult<Integer, String> doInBackground(String... params) {
			return HttpUtils.newInstance(getApplicationContext()).sendWatchNum(
					no, qr);
		}

		@Override
		protected void onPostExecute(CSSResult<Integer, String> result) {
			super.onPostExecute(result);
			Log.e("result", "status:" + String.valueOf(result.getStatus())
					+ "---resp:" + result.getResp());
			// On OK the number dialog closes and binding continues with the progress dialog still
			// showing.
			switch (result.getStatus()) {
			case HttpURLConnection.HTTP_OK:
				adInsert.dismiss();
				bindDevice();
				break;
			case -1:
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, "提交失败,请检查网络连接");
				break;
			default:
				mProgressDialog.dismiss();
				ToastUtil.show(StartAddNewDevice.this, "提交失败,请重试");
				break;
			}
		}

	}

	/**
	 * Makes the device the app-wide current one and stores it as the current device for the
	 * logged-in username.
	 */
	private void setDeviceid(String deviceid) {
		DemoApplication.getInstance().deviceId = deviceid;
		Log.e("DemoApplication.getInstance().deviceId ",
				"id " + DemoApplication.getInstance().deviceId);

		FilePreferenceStoreUtil preferenceStoreUtil = FilePreferenceStoreUtil
				.getInstance(getBaseContext());
		String username = preferenceStoreUtil.getUsername();
		preferenceStoreUtil.storeCurrentDeviceId(username, deviceid);

	}

	/**
	 * Completes a bind only while the progress dialog is showing, that is while a bind is in
	 * progress, and only if the polling has not already done so.
	 */
	class BindProgressBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!isBind) {
				if (mProgressDialog.isShowing()) {
					isBind = true;
					setDeviceid(deviceid);
					ToastUtil.show(StartAddNewDevice.this, "绑定成功");
					boolean isAnHui = PT33Manager.isAnHuiTel(deviceid);
					Log.e("isAnHui**Broadcast", "" + isAnHui);
					if (isAnHui) {
						cleanAwardInfo(deviceid);
					}
					mProgressDialog.dismiss();

					Intent intentAddRelation = new Intent(
							StartAddNewDevice.this, Activity_baby_RelationShip.class);
					intentAddRelation.putExtra("qrcode", strBarCode);
					intentAddRelation.putExtra("simcode", simCode);
					startActivity(intentAddRelation);
					finish();
				}
			}
		}
	}

	/**
	 * Sends a follow request for the scanned code and handles the reply. The status is folded into
	 * one string: the body on HTTP 200, "-1" for no answer, and "400" for any other status.
	 */
	public void showDialog() {
		final AlertDialog_EnterMessage dialog = new AlertDialog_EnterMessage(StartAddNewDevice.this);
		dialog.setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new AsyncTask<String, Void, String>() {

					@Override
					protected String doInBackground(String... params) {
						final HashMap<String, String> dict = new HashMap<String, String>();
						dict.put("code", strBarCode);
						CSSResult<Integer, String> followApply = HttpUtils.newInstance(StartAddNewDevice.this).follow_req(strBarCode);
						if (followApply.getStatus() == HttpURLConnection.HTTP_OK) {
							return followApply.getResp();
						} else if (followApply.getStatus() == -1) {
							return "-1";
						} else {
							return "400";
						}
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if ("-1".equals(result)) {
							ToastUtil.show(StartAddNewDevice.this, "网络连接错误，请检查网络连接");
						} else if ("400".equals(result)) {
							ToastUtil.show(StartAddNewDevice.this, "信息发送失败请重新发送");
						} else {
							JSONObject json;
							try {
								json = new JSONObject(result);
								String state = json.optString("state");
								// State 0 opens code verification with the returned id and account
								// plus the scanned code and SIM number; states 1 to 8 each show
								// their own toast.
								if ("0".equals(state)) {
									Intent intent = new Intent(
											getApplicationContext(),
											Activity_InputVerifyNumber.class);
									String id = json.optString("id");
									String account = json.optString("account");
									intent.putExtra("id", id);
									intent.putExtra("account", account);
									intent.putExtra("code", strBarCode);
									intent.putExtra("simcode", simCode);
									startActivity(intent);
								} else if ("1".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"邮箱格式");
								} else if ("2".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"qr码解析失败");
								} else if ("3".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"设备未被主帐号绑定");
								} else if ("4".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"已是主帐号");
								} else if ("5".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"子帐号数量已到上限");
								} else if ("6".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"子帐号电话号码格式不对");
								} else if ("7".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"主帐号电话号码格式不对");
								} else if ("8".equals(state)) {
									ToastUtil.show(getApplicationContext(),
											"你已关注该设备");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				}.execute();
			}
		});
		dialog.setNegativeButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (noDevice) {
				LogoutAccount.logoutAccount(this);
			} else {
				finish();
			}
			break;
		}
		// Returning true for every key code marks all key presses as handled, not only back.
		return true;
	}

	
	/**
	 * The preference file name uses the field deviceid, while the server call uses the parameter.
	 * Every caller here passes the field, so both name the same device. The local totals are reset
	 * synchronously with commit, and the server copy is zeroed on a separate thread.
	 */
	private void cleanAwardInfo(final String deviceId) {
		SharedPreferences sp = getSharedPreferences("heart" + deviceid,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putFloat("hearttotal", 0);
		edit.putString("award", "");
		edit.putFloat("counted", 0);
		edit.commit();

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 同步 服务器的 award 信息 到全 0
				HttpUtils.newInstance(getBaseContext()).setAwardInfo(deviceId, 0, 0, "");
			}
		}).start();
	}
	
	/**
	 * Most devices one account may hold, compared with the cached "dev_size".
	 */
	private static final int DEVICE_QUANTITY_MAX = 6;
	/**
	 * The leading zero makes this an octal literal, equal to 2; request code for the verification
	 * screen.
	 */
	private static final int VERFIER_CODE = 002;
}
