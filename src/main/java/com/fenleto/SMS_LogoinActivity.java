/*
 * Android login screen for a phone number already linked to an account. onCreate builds the
 * account name from the "number" extra and registers a receiver for push-bind broadcasts. The
 * login button requests a token on a worker thread, which sets logoinissuccessful and reportcode
 * and posts reportcode as msg.what to the Handler. The Handler shows a toast for each failure
 * code, and on 200 saves the user to preferences and opens MainPage. The receiver can also open
 * MainPage, but only after the worker has set logoinissuccessful; it is unregistered in onDestroy.
 */
package com.fenleto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.secondbracelet.activity.MainPage;
import com.example.welcome.SharedConfig;
import com.zendatro.API.CSSApi;
import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class SMS_LogoinActivity extends Activity implements View.OnClickListener {

	/**
	 * Action the receiver registered in onCreate listens for; the intent's "bind_state" extra must
	 * be "success" to proceed.
	 */
	public static final String BINDPUSH_REQUEST = "bindpush_request";
	private String psw;
	private String user;
	private TextView text_nep;
	private EditText edit_nep_password;
	private String username;
	/**
	 * Written by the login worker thread and read by PushBindReceiver and the worker's final
	 * preference write.
	 */
	private boolean logoinissuccessful;
	private ProgressDialog dialog;
	/**
	 * Sent as msg.what by the worker; a getToken status other than 200, -1, 400 or 401 is copied
	 * here unchanged, so for example 1010 or 1011 reach their own toast cases.
	 */
	private int reportcode = 0;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (msg.what) {
					// Success path: stores the account under "UserI", stores the raw number as
					// "userNum" in the "key" file, and clears lock settings first when arriving
					// from the lock screen.
					case 200:
						SharedPreferences shared = new SharedConfig(
								SMS_LogoinActivity.this).GetConfig();
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserI", username);
						editor.commit();
						if (dialog != null)
							dialog.dismiss();
						SharedPreferences sp = getSharedPreferences("key", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userNum", user);
						if (isFromLokerActivity) {
							isFromLokerActivity = false;
							// clear setting
							edit.putBoolean(username + "key", false);
							SharedPreferences system_setting = getSharedPreferences(
									username + "system_setting",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor settingEditor = system_setting.edit();
							settingEditor.putBoolean("lock", false);
							settingEditor.commit();
						}
						// Committed after the optional lock-key write, so "userNum" and the
						// cleared "<username>key" flag are saved together.
						edit.commit();

						Intent intent = new Intent(SMS_LogoinActivity.this,
								MainPage.class);
						startActivity(intent);
						finish();
						break;
					case 1010:
						ToastUtil.show(getBaseContext(), "用户名不存在");
						if (dialog != null)
							dialog.dismiss();
						break;
					case 1011:
						ToastUtil.show(getBaseContext(), "密码错误，请确认密码");
						if (dialog != null)
							dialog.dismiss();
						break;
					case 201:
						ToastUtil.show(getBaseContext(), "服务器未响应 ，请检查输入和网络 ");
						break;
					case 401:
						ToastUtil.show(getBaseContext(), "密码错误，请查证后再次登录");
						if (dialog != null)
							dialog.dismiss();
						break;
					case 400:
						ToastUtil.show(getBaseContext(), "服务器验证出错， 请重新登录");
						if (dialog != null)
							dialog.dismiss();
						break;
					case -1:
						ToastUtil.show(getBaseContext(), "网络异常");
						if (dialog != null)
							dialog.dismiss();
						break;
					case 0:
						ToastUtil.show(getBaseContext(), "登录失败，请稍候再试...");
						if (dialog != null)
							dialog.dismiss();
						break;
					default:
						break;
					}
				}
			});
		};
	};

	class PushBindReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts arriving before the worker has accepted a token are ignored; a failed
			// bind resets the HttpUtils API object and leaves the user on this screen.
			if (!logoinissuccessful) {
				return;
			}
			String state = intent.getStringExtra("bind_state");
			Log.e("state ", "" + state);
			if (state != null && state.equals("success")) {
				SharedPreferences shared = new SharedConfig(
						SMS_LogoinActivity.this).GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("UserI", username);
				editor.commit();
				if (dialog != null)
					dialog.dismiss();

				Intent mainIntent = new Intent(SMS_LogoinActivity.this,
						MainPage.class);
				startActivity(mainIntent);
				finish();
			} else {
				HttpUtils.newInstance(getBaseContext()).nullCssApi();
				ToastUtil.show(getBaseContext(), "登录失败， 请重新登录...");
			}
		}
	}

	private PushBindReceiver pushBindReceiver;
	private boolean isFromLokerActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_enter_password);
		Intent intent = getIntent();
		user = intent.getStringExtra("number");
		// 从图形锁页面过来的，登录后需要清除锁设置
		String resn = intent.getStringExtra("resn");
		// "fpw" marks arrival from the pattern-lock page; the flag makes the 200 case clear the
		// lock settings.
		if (resn != null && "fpw".equals(resn)) {
			isFromLokerActivity = true;
			ToastUtil.show(getBaseContext(), "登录成功后，请在设置中重置图形锁");
		}

		initTitleBar();
		text_nep = (TextView) findViewById(R.id.text_nep);

		edit_nep_password = (EditText) findViewById(R.id.edit_nep_password);
		Button btn_nep_loin = (Button) findViewById(R.id.btn_nep_loin);
		Button btn_nep_forgot = (Button) findViewById(R.id.btn_nep_forgot);
		// 跳转
		btn_nep_forgot.setOnClickListener(this);
		btn_nep_loin.setOnClickListener(this);

		text_nep.setText("您的手机号（" + user + "）已关联帐号，请直接登录：");
		username = user + "@zendatro.com.cn";

		pushBindReceiver = new PushBindReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BINDPUSH_REQUEST);
		// Stays registered for the activity's lifetime and is removed in onDestroy.
		registerReceiver(pushBindReceiver, filter);
	}

	private void initTitleBar() {
		View include_nrl = findViewById(R.id.include_sms_enter_password);
		TextView titlebar_title = (TextView) include_nrl
				.findViewById(R.id.titlebar_title);
		titlebar_title.setText(getString(R.string.sms_loginactivity_login_title_str));
		ImageView titlebar_back = (ImageView) include_nrl
				.findViewById(R.id.titlebar_back);
		titlebar_back.setImageResource(R.drawable.icon_back);
		titlebar_back.setVisibility(View.VISIBLE);
		// 绑定跳转
		titlebar_back.setOnClickListener(new View.OnClickListener() {

			// The back arrow returns to SMS_RandLActivity with the same number and closes this
			// screen.
			@Override
			public void onClick(View v) {
				// 跳转
				Intent intent = new Intent(SMS_LogoinActivity.this,
						SMS_RandLActivity.class);
				intent.putExtra("number", user);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 登录
		case R.id.btn_nep_loin:
			psw = edit_nep_password.getText().toString().trim();
			if (!TextUtils.isEmpty(psw)) {
				// Only the upper bound is checked here, so any non-empty trimmed password of at
				// most 20 characters is sent.
				if (psw.length() > 20) {
					ToastUtil.show(getBaseContext(), "请输入6 ~ 20位的密码");
				} else {
					dialog = new ProgressDialog(this);
					dialog.setMessage("正在登录，请稍候...");
					dialog.show();
					// Network work runs off the UI thread; the cache and the API object are
					// cleared before the new credentials are set and getToken is called.
					new Thread(new Runnable() {
						@Override
						public void run() {
							CSSApi.clearCache(getBaseContext());
							HttpUtils.newInstance(getBaseContext())
									.nullCssApi();
							HttpUtils httpUtils = HttpUtils
									.newInstance(getBaseContext())
									.SetUserInfo(username, psw);
							CSSResult<Integer, String> res = httpUtils
									.getToken();
							Log.e("token:" + res.getStatus(), "token:"
									+ (res.getResp() != null ? "present" : "null"));
							if (res.getStatus() == 200) {
								if (res.getResp() != null) {
									try {
										JSONObject json = new JSONObject(res
												.getResp());
										String token = json.optString("token");
										// A token counts only if longer than 11 characters: a
										// 12-character token gives code 200, an 11-character one
										// gives 201. On success the bind-push flag is stored as
										// false.
										if (!"".equals(token) && token != null
												&& token.length() > 11) {
											FilePreferenceStoreUtil
													.getInstance(
															SMS_LogoinActivity.this)
													.setBindPushBoolean(false);
											logoinissuccessful = true;
											reportcode = 200;
										} else {// 登录出错
											reportcode = 201;
											logoinissuccessful = false;
										}
									} catch (JSONException e) {
										reportcode = 201;
										logoinissuccessful = false;
										e.printStackTrace();
									}
								} else {// 登录出错
									reportcode = 201;
									logoinissuccessful = false;
								}
							} else if (res.getStatus() == -1) {// 网络异常
								logoinissuccessful = false;
								reportcode = -1;
							} else if (res.getStatus() == 400) {// 验证出错
								logoinissuccessful = false;
								reportcode = 400;
							} else if (res.getStatus() == 401) {// 密码错误
								logoinissuccessful = false;
								reportcode = 401;
							} else {
								// These statuses leave logoinissuccessful unchanged, so it keeps
								// whatever value an earlier attempt set.
								reportcode = res.getStatus();
							}
							if (logoinissuccessful) {
								// Only a successful login writes the "<username>logoin" flag;
								// failures leave any stored value as it was.
								SharedPreferences shared = new SharedConfig(
										getBaseContext()).GetConfig();
								SharedPreferences.Editor editor = shared.edit();
								editor.putBoolean(username + "logoin",
										logoinissuccessful);
								editor.commit();
							}
							// Navigation and toasts happen in the Handler, which receives this
							// code on the main thread.
							Message msg = new Message();
							msg.what = reportcode;
							handler.sendMessage(msg);
						}
					}).start();
				}
			} else {
				ToastUtil.show(getBaseContext(), "密码不能为空");
			}
			break;
		// 跳转
		case R.id.btn_nep_forgot:
			Intent intent = new Intent(this, SMS_FogortActivity.class);
			intent.putExtra("number", user);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(pushBindReceiver);
	}

	/**
	 * 按两次退出程序
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key: the first press, or one more than 2000 ms after the last recorded press, shows
		// a toast, records the time and consumes the event. A press at 1500 ms after that ends the
		// process with System.exit(0). Other keys go to super.onKeyUp.
		boolean isExit = true;
		switch (keyCode) {
		// back键的keyCode值
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				// 如果两次按键时间间隔大于2秒，则不退出
				ToastUtil.show(this, "再按一次退出程序");
				firstTime = secondTime;// 更新firstTime
				return isExit;
			} else {
				// 两次按键小于2秒时，退出应用我们的程序
				System.exit(0);
			}
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Replaces the account name derived in onCreate, which changes both the login user and every
	 * per-user preference key written afterwards.
	 */
	public void setusername(String username) {
		this.username = username;
	}
}
