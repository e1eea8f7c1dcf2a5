/*
 * Runs the second step of phone registration: it asks the server to send an SMS code to the number
 * passed in as the "number" extra, then runs a 120-second resend countdown on the code button. It
 * checks the code and passwords, then submits the registration. Replies arrive on handler as what
 * 0 (code sent), 1 (countdown tick) and 10 (registration result), each as a string of status and
 * state split on "l". After a successful registration, the logoin thread fetches a token and
 * reports a result code to loginHandler. Either loginHandler or PushBindReceiver then saves the
 * account and opens MainPage.
 */
package com.fenleto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class SMS_NumActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Shown while the automatic login after registration runs. loginHandler or PushBindReceiver
	 * dismisses it.
	 */
	private ProgressDialog waitdialog;
	
	/** 提交注册信息等待dialog **/
	private ProgressDialog dialog;
	
	/** 返回倒记时 120s **/
	private int count = 120;

	private TextView text_nrl_sn;

	private EditText edit_nrl_wn, edit_nrl_psw_1, edit_nrl_psw_2;
	/**
	 * Doubles as the countdown label. It is clickable only after a failed send or once the
	 * countdown reaches zero.
	 */
	private Button btn_nrl_gn;

	/** 提交注册信息线程 **/
	private APP2SVSrgister.Register2SVSTask register;
	/**
	 * user holds the phone number from the intent. psw is set only when a registration is
	 * submitted, so the logoin thread can sign in with the same password.
	 */
	private String user, psw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_register_layout);
		text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
		initTitleBar();
		user = getIntent().getStringExtra("number");
		// Requests the code at once. A "200" reply on handler case 0 starts the countdown.
		APP2SVSrgister.newInstance(this).sendNum2SVS(user, handler);

		TextView text_nrl_sn = (TextView) findViewById(R.id.text_nrl_sn);
		text_nrl_sn.setText("验证码已发送到 " + user);

		edit_nrl_wn = (EditText) findViewById(R.id.edit_nrl_wn);
		edit_nrl_psw_1 = (EditText) findViewById(R.id.edit_nrl_psw_1);
		edit_nrl_psw_2 = (EditText) findViewById(R.id.edit_nrl_psw_2);

		btn_nrl_gn = (Button) findViewById(R.id.btn_nrl_gn);
		btn_nrl_gn.setOnClickListener(this);
		btn_nrl_gn.setClickable(false);

		Button btn_nrl_register = (Button) findViewById(R.id.btn_nrl_register);
		btn_nrl_register.setOnClickListener(this);

		
		// Registered here and unregistered in onDestroy. From Android 13, RECEIVER_NOT_EXPORTED
		// limits delivery to broadcasts from this app.
		pushBindReceiver = new PushBindReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BINDPUSH_REQUEST);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(pushBindReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(pushBindReceiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// countdown reposts itself every second, so it must be removed here or ticks keep reaching
		// handler after the activity is gone.
		handler.removeCallbacks(countdown);
		unregisterReceiver(pushBindReceiver);
	}

	/** 初始化标题栏 **/
	private void initTitleBar() {
		View include_nrl = findViewById(R.id.include_nrl);
		((TextView) include_nrl.findViewById(R.id.titlebar_title))
				.setText("注册");
		ImageView titlebar_back = (ImageView) include_nrl
				.findViewById(R.id.titlebar_back);
		titlebar_back.setImageResource(R.drawable.icon_back);

		titlebar_back.setVisibility(View.VISIBLE);

		// The arrow goes explicitly to SMS_RandLActivity because onKeyDown keeps the back key from
		// reaching the superclass.
		titlebar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SMS_NumActivity.this,
						SMS_RandLActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nrl_gn: // 获取验证码
			// Removing the pending countdown means the next "200" reply starts a single fresh
			// chain. Two chains would make count fall twice per second.
			APP2SVSrgister.newInstance(this).sendNum2SVS(user, handler);
			btn_nrl_gn.setText("120秒");
			btn_nrl_gn.setClickable(false);
			count = 120;
			handler.removeCallbacks(countdown);
			break;

		case R.id.btn_nrl_register: // 注册
			String psw1 = edit_nrl_psw_1.getText().toString().trim();
			String psw2 = edit_nrl_psw_2.getText().toString().trim();
			String num = edit_nrl_wn.getText().toString().trim();

			// These empty checks only show a toast and fall through. An empty code is then stopped
			// by the length check below.
			if (psw1 == null || "".equals(psw1)) {
				ToastUtil.show(this, "请输入密码");
			}

			if (psw2 == null || "".equals(psw2)) {
				ToastUtil.show(this, "请输入确认密码");
			}

			if (num == null || "".equals(num)) {
				ToastUtil.show(this, "请输入验证码");
			}

			// For example, "12345" has length 5, so a toast appears and nothing is submitted.
			if (num.length() != 6) {
				ToastUtil.show(getBaseContext(), "验证码必须为6位");
				break;
			}

			if (psw1 != null && psw2 != null) {
				// The trimmed password must be 6 to 20 characters long. For example, a 5-character
				// password is rejected before the match check.
				if (psw1.length() < 6 || psw1.length() > 20) {
					ToastUtil.show(this, "请输入6~20位的密码");
				} else {
					if (!psw1.equals(psw2)) {
						ToastUtil.show(this, "输入的密码不一致");
					} else {
						Log.e("hd", "user:" + user);
						// The returned task is kept so the dialog's dismiss listener can pass it
						// to finishRegister2SVSTask.
						register = APP2SVSrgister.newInstance(this).register(
								user, psw1, num, handler);
						psw = psw1;
						dialog = myBuilder();
						dialog.show();
					}
				}
			}
			break;

		default:
			break;
		}

	}

	private Handler handler= new Handler() {

		public void handleMessage(android.os.Message msg) {
			final String reply;
			switch (msg.what) {
			case 0:
				reply = (String) msg.obj;
				Log.e("sms_num", "msg:" + reply);
				if (reply == null)
					return;
				// For example, "200l0" splits into ["200", "0"]. A reply that does not split into
				// exactly two parts is ignored, and the button stays disabled.
				final String[] parts = reply.split("l");

				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (parts.length == 2) {
							String report = parts[0];
							String state = parts[1];
							if ("200".equals(report)) { // 发送成功
								btn_nrl_gn.setText("120秒");
								// Schedules the first tick one second from now. The label already
								// reads 120 seconds.
								countTime();
							} else {
								ToastUtil.show(SMS_NumActivity.this,
										R.string.netwrong);
								btn_nrl_gn.setText(R.string.reget);

								handler.removeCallbacks(countdown);
								btn_nrl_gn.setClickable(true);
							}
						}

					}
				});

				break;
			case 1:
				// Each tick lowers count by one. After 120 ticks it reaches 0, the chain is
				// removed, the button is re-enabled and count returns to 120.
				count--;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (count > 0) {
							btn_nrl_gn.setText(count + "秒");
						} else if (count == 0) {
							handler.removeCallbacks(countdown);
							btn_nrl_gn.setText(R.string.reget);
							btn_nrl_gn.setClickable(true);
							count = 120;
						}

					}
				});

				break;
			case 10:
				final String register_reports;
				register_reports = (String) msg.obj;
				Log.e("sms_num10", "msg:" + register_reports);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Dismissing the dialog also fires the listener set in myBuilder, which
						// ends the registration task.
						if (dialog != null) {
							dialog.dismiss();
						}

						// Uses the same format as the code reply. For example, "200l5" means the
						// account already exists, so the user is sent to SMS_LogoinActivity with
						// the number.
						String[] register_report = register_reports
								.split("l");

						if (2 == register_report.length) {

							if ("200".equals(register_report[0])) { // 请求服务器成功

								if ("0".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"注册成功");
									
									waitdialog = new ProgressDialog(SMS_NumActivity.this);
									waitdialog.setMessage("正在登录，等待服务器回复，请稍候");
									waitdialog.show();

									// Starts the background login. Its result comes back as a code
									// on loginHandler.
									logoin.start();
								} else if ("1".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"用户名格式错误");
								} else if ("2".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"请确认输入的为有效号码");
								} else if ("3".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"验证码格式有误，请查证");
								} else if ("4".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"请输入有效的验证码");
								} else if ("5".equals(register_report[1])) {
									ToastUtil.show(SMS_NumActivity.this,
											"帐号已存在");
									Intent intent = new Intent(
											SMS_NumActivity.this,
											SMS_LogoinActivity.class);
									intent.putExtra("number", user);
									startActivity(intent);
									finish();
								}

							} else {
								ToastUtil.show(SMS_NumActivity.this,
										R.string.netwrong);
							}

						}

					}
				});
				break;
			}
		};
	};

	/**
	 * 注册过程显示Dialog
	 */
	protected ProgressDialog myBuilder() {

		ProgressDialog pDialog;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("提交数据，请稍候。。。");

		// Runs on every dismissal, including the one in handler case 10, so the registration task
		// is finished whatever the reply was.
		pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				APP2SVSrgister.newInstance(SMS_NumActivity.this)
						.finishRegister2SVSTask(register);
			}
		});
		return pDialog;
	}

	/**
	 * 开始倒记时线程
	 */
	Runnable countdown = new Runnable() {
		@Override
		public void run() {
			// Posting itself again before sending message 1 gives a tick every second until
			// removeCallbacks(countdown) is called.
			handler.postDelayed(this, 1000);
			handler.sendEmptyMessage(1);
		}
	};

	private void countTime() {
		handler.postDelayed(countdown, 1000);
	}

	/** 不可退回 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key this returns false without reaching the superclass. Other keys are
		// passed to super.onKeyUp.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyUp(
				keyCode, event);
	}
	
	/** 绑定push **/
	private PushBindReceiver pushBindReceiver;

	/**
	 * Handles BINDPUSH_REQUEST broadcasts. Only a "bind_state" extra equal to "success" saves the
	 * account and opens MainPage. A missing or different value calls nullCssApi and shows a login
	 * failure toast.
	 */
	class PushBindReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String state = intent.getStringExtra("bind_state");
			Log.e("state ", state+"");
			if (state!=null&&state.equals("success")) {

				// 保存账号
				SharedPreferences shared = new SharedConfig(SMS_NumActivity.this).GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				// The stored account is the phone number with the "@zendatro.com.cn" suffix.
				// loginHandler case 200 writes the same key.
				editor.putString("UserI", user + "@zendatro.com.cn");
				editor.commit();
				
				// 取消等待对话框
				if (waitdialog != null) {
					waitdialog.dismiss();
				}
				Intent mainIntent = new Intent(SMS_NumActivity.this, MainPage.class);
				startActivity(mainIntent);
				finish();
			} else {
				HttpUtils.newInstance(getBaseContext())
						.nullCssApi();
				ToastUtil.show(getBaseContext(),
						"登录失败， 请重新登录...");
			}
		}
	}
	
	public static final String BINDPUSH_REQUEST = "bindpush_request";
	
	/** 开启自动登录线程 **/
	private Thread logoin = new Thread(new Runnable() {
		// Both fields belong to this single Runnable. reportcode starts at 0, which is what gets
		// sent when no status branch below matches.
		private boolean logoinissuccessful;
		private int reportcode;

		@Override
		public void run() {
			CSSApi.clearCache(getBaseContext());
			HttpUtils.newInstance(getBaseContext())
					.nullCssApi();

			CSSResult<Integer, String> token = HttpUtils
					.newInstance(getBaseContext()).SetUserInfo(
							user + "@zendatro.com.cn", psw)
					.getToken();
			if (token.getStatus() == 200) {
				if (token.getResp() != null) {
					try {
						String token_str = new JSONObject(token.getResp())
								.optString("token");

						// optString returns "" when "token" is missing, so a missing, empty or
						// 11-character token all give 201. Only a longer token counts as success.
						if (!"".equals(token_str) && token_str != null
								&& token_str.length() > 11) {

							FilePreferenceStoreUtil
									.getInstance(SMS_NumActivity.this)
									.setBindPushBoolean(false);

							logoinissuccessful = true;
							reportcode = 200;
						} else {
							reportcode = 201;
							logoinissuccessful = false;
						}
					} catch (JSONException e) {
						reportcode = 201;
						logoinissuccessful = false;
						e.printStackTrace();
					}
				} else {
					reportcode = 201;
					logoinissuccessful = false;
				}
			} else if (token.getStatus() == -1) {
				logoinissuccessful = false;
				reportcode = -1;
			} else if (token.getStatus() == 400) {
				logoinissuccessful = false;
				reportcode = 400;
			}

			// 保存账号
			if (logoinissuccessful) {
				// 正在登录状态
				SharedPreferences shared = new SharedConfig(getBaseContext()).GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				// The key is the account name followed by "logoin". It is written only on success.
				editor.putBoolean(user + "@zendatro.com.cn" + "logoin",
						logoinissuccessful);
				editor.commit();
			}
			Message msg = new Message();
			// reportcode stays 0 when the status is not 200, -1 or 400. loginHandler shows a generic
			// login failure for 0.
			msg.what = reportcode;
			// Sent from this worker thread, the message is handled on the thread that created
			// loginHandler.
			loginHandler.sendMessage(msg);
		}
	});
	
	Handler loginHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// loginHandler is created on the main thread, so this Runnable runs right away on the UI
			// thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					// Codes -1, 0 and 400 dismiss waitdialog. Code 201 only shows a toast. Codes
					// 1010 and 1011 dismiss the registration dialog instead.
					switch (msg.what) {
					case -1:
						ToastUtil.show(getBaseContext(),
								"网络异常, 请监测网络状态");
						if (waitdialog != null) {
							waitdialog.dismiss();
						}
						break;
					case 0:
						ToastUtil.show(getBaseContext(),
								"登录失败，请稍候再试...");
						if (waitdialog != null) {
							waitdialog.dismiss();
						}
						break;
					case 200: // 登陆成功
						// 保存账号
						SharedPreferences shared = new SharedConfig(SMS_NumActivity.this).GetConfig();
						SharedPreferences.Editor editor = shared.edit();
						// PushBindReceiver writes the same key. Whichever of the two runs first
						// opens MainPage and finishes the activity.
						editor.putString("UserI", user + "@zendatro.com.cn");
						editor.commit();

						// 取消等待对话框
						if (waitdialog != null) {
							waitdialog.dismiss();
						}
						Intent mainIntent = new Intent(SMS_NumActivity.this,
								MainPage.class);
						startActivity(mainIntent);
						finish();
						break;
					case 201:
						ToastUtil.show(getBaseContext(),
								"服务器返回失败 ，请检查 输入和网络 ");
						break;
					case 400:
						ToastUtil.show(getBaseContext(),
								"服务器验证错误， 请重试");
						if (waitdialog != null) {
							waitdialog.dismiss();
						}
						break;
					case 1010:
						ToastUtil.show(getBaseContext(), "用户名不存在");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 1011:
						ToastUtil.show(getBaseContext(),
								"密码错误，请确认密码");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					}
				}
			});
		}
	};
}
