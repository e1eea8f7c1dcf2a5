/*
 * Resets an account password through an SMS verification code, then signs the user in with the new
 * password. On open it asks the server to send a code, and a 120-second countdown blocks
 * re-requests until it expires or the server refuses. smsHandler takes the code-request reply
 * (what 20), the reset reply (what 11) and the countdown ticks (what 1). A successful reset starts
 * the login runnable on a worker thread, which passes its result code to handler, and handler
 * opens MainPage on 200. The psw field is set when the reset is submitted and is read by the login
 * only after a success reply; user, username, count and dialog are shared by all of these paths.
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

/**
 * 通过SMS方式重置密码
 * 
 */
@SuppressLint("HandlerLeak")
public class SMS_FogortActivity extends Activity implements View.OnClickListener {
	/**
	 * Re-request button; it also shows the remaining seconds while the countdown runs.
	 */
	private Button btn_nrp_gn;
	// 验证码
	private EditText edit_nrp_num;
	private EditText edit_nrp_psw1;
	private EditText edit_nrp_psw2;
	private String user;
	private String username = "";
	/**
	 * New password kept from the reset form so the login can use it once the server accepts the
	 * reset.
	 */
	private String psw = "";
	
	/** 推送绑定结果广播的Action */
	public static final String	BINDPUSH_REQUEST = "bindpush_request";
	/** 绑定获取广播实例 */
	private PushBindReceiver 		pushBindReceiver;
	/** 登录数据加载对话框 */
	private ProgressDialog				dialog;
	/** 定义的Handler处理对象 */
	@SuppressLint("HandlerLeak")
	private Handler smsHandler = new Handler() {
		// Server replies arrive as a report code and a state joined by the letter "l". For
		// example, "200l0" splits into ["200", "0"]. Replies that do not split into exactly two
		// parts are ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick from countdown lowers count by one, so the first tick after 120 shows
				// "119秒". On reaching 0 it stops the repeating runnable, re-enables the button and
				// resets count to 120.
				count--;
				SMS_FogortActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (count > 0) {
							btn_nrp_gn.setText(count + "秒");
						} else if (count == 0) {
							smsHandler.removeCallbacks(countdown);
							btn_nrp_gn.setText("  重新获取  ");
							btn_nrp_gn.setClickable(true);
							count = 120;
						}
					}
				});
				break;

			case 11:// 重置密码结果
				final String resultStr = (String) msg.obj;
				SMS_FogortActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						// The dialog is dismissed before parsing. A reply with the wrong number of
						// parts therefore just closes it with no toast.
						String register_report[] = resultStr.split("l");
						if (2 == register_report.length) {
							if ("200".equals(register_report[0])) {
								if ("0".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this,"修改成功");
									dialog = new ProgressDialog(SMS_FogortActivity.this);
									dialog.setMessage("正在登录，请稍候...");
									dialog.show();
									// Reset accepted: the new password in psw is now valid, so a
									// login is started on a separate thread behind a fresh
									// progress dialog.
									new Thread(logoin).start();
								} else if ("1".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this, "用户名格式错误");
								} else if ("2".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this, "请确认输入的为有效号码");
								} else if ("3".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this, "验证码格式有误，请查证");
								} else if ("4".equals(register_report[1])) {
									ToastUtil.show(SMS_FogortActivity.this, "请输入有效的验证码");
								} else if ("5".equals(register_report[1])) {
									// State 5 sends the user back to SMS_LogoinActivity with the
									// same number and closes this screen.
									ToastUtil.show(SMS_FogortActivity.this, "帐号已存在,修改失败");
									Intent intent = new Intent(SMS_FogortActivity.this, SMS_LogoinActivity.class);
									intent.putExtra("number", user);
									startActivity(intent);// 传递数据
									SMS_FogortActivity.this.finish();
								}
							} else {
								if (dialog != null) {
									dialog.dismiss();
								}
								ToastUtil.show(SMS_FogortActivity.this, "网络错误，请检查网络");

							}
						}
					}
				});
				break;
			case 20:
				String reply = (String) msg.obj;
				Log.e("sms_num_fogort", "msg:" + reply);
				// A null reply is ignored, and the button keeps its current state.
				if (reply != null) {
					final String[] parts = reply.split("l");
					SMS_FogortActivity.this.runOnUiThread(new Runnable() {

						public void run() {
							if (parts.length == 2) {
								String report = parts[0];
								String state = parts[1];
								if ("200".equals(report)) {
									if ("0".equals(state)) {// 验证码能发送
										// Only state 0 starts the countdown. Every refusal or
										// non-200 report resets the button so the user can request
										// again at once.
										username = user + "@zendatro.com.cn";
										btn_nrp_gn.setText("120秒");
										countTime();
										ToastUtil.show(getBaseContext(),"申请成功,验证码正在发送");
									} else if ("1".equals(state)) {// 申请太频繁
										ToastUtil.show(getBaseContext(),"申请太频繁，失败,请您稍候再试(每隔30分钟可申请一次)");
										btn_nrp_gn.setText("  重新获取  ");
										smsHandler.removeCallbacks(countdown);
										btn_nrp_gn.setClickable(true);
										count = 120;
									} else if ("2".equals(state)) {// 号码不是可用的手机号码
										ToastUtil.show(getBaseContext(),"请确认您的帐号为可用手机号码");
										btn_nrp_gn.setText("  重新获取  ");
										smsHandler.removeCallbacks(countdown);
										btn_nrp_gn.setClickable(true);
										count = 120;
									}
								} else {
									ToastUtil.show(SMS_FogortActivity.this, "网络异常,请检查网络");
									btn_nrp_gn.setText("  重新获取  ");
									smsHandler.removeCallbacks(countdown);
									btn_nrp_gn.setClickable(true);
									count = 120;
								}
							}
						}
					});
				}
				break;
			default:
				break;
			}
		}
	};
	/** 定义Logoin线程 */
	private Thread logoin = new Thread(new Runnable() {
		// These values persist on this runnable between runs. Every branch assigns reportcode
		// before it is sent.
		private boolean logoinissuccessful;
		private int reportcode;
		@Override
		public void run() {
			// Cached API state is cleared before the credentials are set, so the token request is
			// built from user and the new psw.
			CSSApi.clearCache(getBaseContext());			
			HttpUtils.newInstance(getBaseContext()).nullCssApi();
			HttpUtils httpUtils = HttpUtils.newInstance(getBaseContext()).SetUserInfo(user + "@zendatro.com.cn", psw);		
			CSSResult<Integer, String> token = httpUtils.getToken();
			if (token.getStatus() == 200) {
				if (token.getResp() != null) {
					try {
						JSONObject json = new JSONObject(token.getResp());
						String token_str = json.optString("token");
						// A token counts as valid only if it is longer than 11 characters. A
						// shorter or empty token is reported as 201.
						if (!"".equals(token_str) && token_str != null && token_str.length() > 11) {
							//用户名与密码正确，本地绑定状态设为false
							FilePreferenceStoreUtil.getInstance(SMS_FogortActivity.this).setBindPushBoolean(false);
							//登录成功
							logoinissuccessful =true ;
							//返回200   用户名与密码正确
							reportcode = 200;
						} else {
							// 返回201 服务器返回失败 请检查 输入和网络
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
			} else {
				if (token.getStatus() == -1) {
					logoinissuccessful = false;
					reportcode = -1;
					// -1 网络异常
				} else if (token.getStatus() == 400) {
					logoinissuccessful = false;
					// 400 服务器验证错误 请重试
					reportcode = 400;
				} else {
					// Any other status is forwarded unchanged as the message code, and
					// logoinissuccessful is left as it was.
					reportcode = token.getStatus();	/** 1010用户名不存在     1011密码错误*/
				}
			}

			// On success, a true flag is stored under the key username + "logoin".
			if (logoinissuccessful) {
				SharedConfig sharedconfig = new SharedConfig(getBaseContext());
				SharedPreferences shared = sharedconfig.GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				editor.putBoolean(username + "logoin", logoinissuccessful);
				editor.commit();
			}
			// The worker thread cannot touch views, so the result travels to handler as msg.what.
			Message msg = new Message();
			msg.what = reportcode;
			handler.sendMessage(msg);
		}
	});
	// 登录调用的handler
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Result codes map to toasts. Only 200 saves the "UserI" name, opens MainPage
					// and finishes this screen.
					switch (msg.what) {
	
					case 200:
						/**登录成功*/
						/**保存登录名*/
						SharedConfig sharedconfig = new SharedConfig(SMS_FogortActivity.this);
						SharedPreferences shared = sharedconfig.GetConfig();
						SharedPreferences.Editor editor = shared.edit();
						editor.putString("UserI", username);
						editor.commit();
						if (dialog != null) {
							dialog.dismiss();
						}
						Intent mainIntent = new Intent(SMS_FogortActivity.this, MainPage.class);
						/**启动MainPage*/
						startActivity(mainIntent);
						SMS_FogortActivity.this.finish();
	
						break;
					case 400:
						ToastUtil.show(getBaseContext(), "服务器验证错误， 请重试");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 201:
						ToastUtil.show(getBaseContext(), "服务器返回失败 ，请检查 输入和网络 ");
						break;
					case 1010:
						ToastUtil.show(getBaseContext(), "用户名不存在");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 1011:
						ToastUtil.show(getBaseContext(), "密码错误，请确认密码");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case 0:// 0 error
						ToastUtil.show(getBaseContext(), "登录失败，请稍候再试...");
						if (dialog != null) {
							dialog.dismiss();
						}
						break;
					case -1:// -1 网络异常
						ToastUtil.show(getBaseContext(), "网络异常, 请监测网络状态");
						if (dialog != null) {
							dialog.dismiss();
						}
						
						break;
					}
				}
			});
		}
	};
	/**
	 * Seconds left before the code can be requested again. It is reset to 120 whenever a countdown
	 * ends or is cancelled.
	 */
	private int count = 120;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newactivity_reset_password);
		// The phone number comes from the "number" extra. A code is requested immediately only
		// when it is present.
		user = getIntent().getStringExtra("number");
		username = user + "@zendatro.com.cn";
		if (user != null) {
			APP2SVSrgister.newInstance(SMS_FogortActivity.this).reLosePsw(user, smsHandler);
		}
		TextView text_nrp = (TextView) findViewById(R.id.text_nrp);
		text_nrp.setText("验证码已发送到" + user);
		btn_nrp_gn = (Button) findViewById(R.id.btn_nrp_gn);
		btn_nrp_gn.setOnClickListener(this);
		// The re-request button stays disabled until the countdown finishes or the server refuses
		// the request.
		btn_nrp_gn.setClickable(false);

		edit_nrp_num = (EditText) findViewById(R.id.edit_nrp_num);
		edit_nrp_psw1 = (EditText) findViewById(R.id.edit_nrp_psw1);
		edit_nrp_psw2 = (EditText) findViewById(R.id.edit_nrp_psw2);
		Button btn_nrp_gs = (Button) findViewById(R.id.btn_nrp_gs);
		btn_nrp_gs.setOnClickListener(this);
		initTitleBar();
		//注册广播接收   设置绑定结果
		pushBindReceiver 				= new PushBindReceiver();
		IntentFilter filter  			= new IntentFilter();
		filter.addAction(BINDPUSH_REQUEST);
		registerReceiver(pushBindReceiver, filter);
	}
	/**
	 * titlebar相关配置
	 */
	private void initTitleBar(){
		View include_nrl = findViewById(R.id.include_sms_enter_password);
		TextView titlebar_text = (TextView) include_nrl.findViewById(R.id.titlebar_title);
		titlebar_text.setText("密码重置");
		ImageView titlebar_back = (ImageView) include_nrl.findViewById(R.id.titlebar_back);
		titlebar_back.setImageResource(R.drawable.icon_back);
		titlebar_back.setVisibility(View.VISIBLE);
		titlebar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The title-bar back icon goes to SMS_RandLActivity instead of simply closing this
				// screen.
				Intent intent = new Intent(SMS_FogortActivity.this, SMS_RandLActivity.class);
				startActivity(intent);
				SMS_FogortActivity.this.finish();
			}
		});
	}
	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nrp_gn:
			// Re-requesting cancels any pending tick and resets count. The countdown starts again
			// only when a reply with state 0 calls countTime.
			APP2SVSrgister.newInstance(SMS_FogortActivity.this).reLosePsw(user,smsHandler);
			btn_nrp_gn.setText("120秒");
			btn_nrp_gn.setClickable(false);
			count = 120;
			smsHandler.removeCallbacks(countdown);
			break;

		case R.id.btn_nrp_gs:
			String psw1 = edit_nrp_psw1.getText().toString().trim();
			String psw2 = edit_nrp_psw2.getText().toString().trim();
			String num = edit_nrp_num.getText().toString().trim();
			// Checks run in order, and the first failure shows its toast and stops. The code must
			// be exactly 6 characters, the password 6 to 20 characters, and both password fields
			// equal after trimming.
			if (num != null && !"".equals(num)) {
				if (psw1 != null && !"".equals(psw1)) {
					if (psw2 != null && !"".equals(psw2)) {
						if (num.length() == 6) {
							if (psw1.length() >= 6 && psw1.length() <= 20) {
								if (psw1.equals(psw2)) {
									dialog = new ProgressDialog(this);
									dialog.setMessage("数据同步请稍候");
									dialog.show();
									APP2SVSrgister.newInstance(SMS_FogortActivity.this).reSetPsw(user,psw1,num,smsHandler);
									// psw is stored only after a request is sent. A rejected form
									// leaves the previous value in place.
									psw = psw1;
								} else {
									ToastUtil.show(getBaseContext(), "输入的密码不一致");
								}
							} else {
								ToastUtil.show(getBaseContext(), "请输入6~20位的密码");
							}
						} else {
							ToastUtil.show(getBaseContext(), "验证码必须为6位");
						}
					} else {
						ToastUtil.show(getBaseContext(), "请输入确认密码");
					}
				} else {
					ToastUtil.show(getBaseContext(), "密码为空");
				}
			} else {
				ToastUtil.show(getBaseContext(), "验证码为空");
			}
			break;
		}

	}

	/**
	 * The first tick comes one second after the request is accepted.
	 */
	private void countTime() {
		smsHandler.postDelayed(countdown, 1000);
	}

	/**
	 * Each run posts itself again one second later and sends a tick message. It repeats until
	 * smsHandler removes it when count reaches 0.
	 */
	Runnable countdown = new Runnable() {
		public void run() {
			smsHandler.postDelayed(this, 1000);
			smsHandler.sendEmptyMessage(1);
		}
	};
	
	//接收推送绑定结果的广播
	class PushBindReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the "bind_state" extra equal to "success" leads to MainPage. A missing or other
			// value clears the cached API and asks the user to log in again.
			String state = intent.getStringExtra("bind_state");
			Log.e("state ", ""+state);
			//如果设置为成功
			if(state != null && state.equals("success")){
				//设置本地用户信息
				SharedConfig sharedconfig 	= new SharedConfig(SMS_FogortActivity.this);
				SharedPreferences shared 	= sharedconfig.GetConfig();
				SharedPreferences.Editor editor = shared.edit();
				editor.putString("UserI", username);
				editor.commit();
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent mainIntent = new Intent(SMS_FogortActivity.this, MainPage.class);
				startActivity(mainIntent);
				SMS_FogortActivity.this.finish();
			}//如果失败，就重新登录
			else{
				HttpUtils.newInstance(getBaseContext()).nullCssApi();
	    		ToastUtil.show(getBaseContext(), "登录失败， 请重新登录...");
			}	
		}
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(pushBindReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back-key press returns false without calling super, so the Activity's default
		// onKeyDown handling is skipped. All other keys pass through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
