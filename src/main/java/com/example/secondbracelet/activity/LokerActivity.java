/*
 * Gesture lock screen that checks a drawn pattern before the user goes on. The caller must pass a
 * "user" extra, or the screen exits. A "secret" of 20 means it was opened by MainPage's caller
 * flow: success returns result 200 to that caller. Otherwise success starts MainPage with
 * isopenloker set. Wrong patterns are counted and the view is made unclickable past a limit. Two
 * buttons lead to a forgot-password SMS login or to another account, and back must be pressed
 * twice within two seconds to close all registered activities.
 */
package com.example.secondbracelet.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.custom.util.LocusPassWordView;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.push.DemoApplication;
import com.example.welcome.SharedConfig;
import com.zendatro.oauth.MiscUtil;
import com.fenleto.SMS_LogoinActivity;
import com.fenleto.SMS_RandLActivity;
import com.r0adkll.slidr.Slidr;

/**
 * 手势锁屏界面
 */
public class LokerActivity extends Activity implements View.OnClickListener {
	private static final int getKey = -40;
	private LocusPassWordView mlpw;
	private String user;
	/**
	 * Counts wrong patterns; after five are counted, the sixth wrong one shows the "too many
	 * tries" message and disables the view.
	 */
	private int count = 0;
	/**
	 * Defaults to 4 when absent; only 20 changes behaviour, by setting isMainPage.
	 */
	private int secret;
	/**
	 * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
	 * toast.
	 */
	private long firstTime = 0;
	private boolean isMainPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_loker);
		Slidr.attach(this, 0, 0);

		// Registration lets finishActivities close this screen along with the rest.
		DemoApplication.getInstance().activities.add(this);
		Intent intent = getIntent();
		user = intent.getStringExtra("user");
		secret = intent.getIntExtra("secret", 4);

		if (20 == secret) {
			isMainPage = true;
		}

		((TextView) findViewById(R.id.login_toast)).setText("请输入密码");
		findViewById(R.id.btn_fpw).setOnClickListener(this);
		findViewById(R.id.btn_other_rg).setOnClickListener(this);
		mlpw = ((LocusPassWordView) findViewById(R.id.mLocusPassWordView));

		// Without a user the completion listener is never set, so no pattern can be checked before
		// finish takes effect.
		if (user == null) {
			ToastUtil.show(getBaseContext(), "使用非法,app退出");
			finish();
		} else {
			mlpw.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

				@Override
				public void onComplete(String password) {
					if (mlpw.verifyPassword(password)) {
						ToastUtil.show(getBaseContext(), "登录成功！");
						if (isMainPage) {
							setResult(200);
							LokerActivity.this.finish();
						} else {
							Intent intent;
							intent = new Intent(LokerActivity.this,
									MainPage.class);
							intent.putExtra("isopenloker", true);
							startActivity(intent);
							LokerActivity.this.finish();
						}
					} else {
						ToastUtil.show(getBaseContext(), "密码输入错误,请重新输入");
						mlpw.markError();
						mlpw.clearPassword();
						// Trace: wrong tries 1 to 5 raise count from 0 to 5; on try 6, count is no
						// longer below 5, so the else branch runs.
						if (count < 5) {
							count++;
						} else {
							ToastUtil.show(getBaseContext(), "尝试次数过多,请选择忘记密码或其他帐号登录");
							mlpw.setClickable(false);
						}
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_fpw:
			// Before the forgot-password flow, the saved "First" flag is set to false and "UserI"
			// is cleared, so the stored login is dropped.
			SharedPreferences spf = new SharedConfig(this).GetConfig();
			SharedPreferences.Editor edit = spf.edit();
			edit.putBoolean("First", false);
			edit.putString("UserI", null);
			edit.commit();
			intent = new Intent(this, SMS_LogoinActivity.class);
			// The SMS screen gets the number derived from user and "fpw" as its reason.
			intent.putExtra("number", MiscUtil.getNumber(user));
			intent.putExtra("resn", "fpw");
			startActivity(intent);
			finish();
			break;
		case R.id.btn_other_rg:
			intent = new Intent(this, SMS_RandLActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// A press more than 2000 ms after the last one only warns and records the time; a
			// second press within 2000 ms closes every registered activity.
			if (secondTime - firstTime > 2000) {
				ToastUtil.show(this,
						getString(R.string.press_again_to_quit_app));
				firstTime = secondTime;
				result = true;
			} else {
				DemoApplication.getInstance().finishActivities();
				result = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
