/*
 * Either sets up or removes a gesture lock for the current user, depending on the boolean extra
 * isChecked, which defaults to setup when absent. Setup asks for the same pattern twice, then
 * stores it and marks the user's flag in the "key" preferences true. Removal checks the pattern,
 * clears that flag, and gives up after five wrong tries. Each outcome goes back to the caller
 * through setResult: 19 after setup, 18 after removal or its failure, and 20 on the back key.
 */
package com.example.kidproject;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.custom.util.LocusPassWordView;
import com.example.welcome.SharedConfig;

public class LokerSettingActivity extends Activity {
	private LocusPassWordView mLpw;
	private TextView login_toast;
	private String firstPattern = "";
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fragment_loker);
		count = 1;
		initUI();
		boolean isChecked = getIntent().getBooleanExtra("isChecked", true);
		if (isChecked) {
			login_toast.setText("设置手势密码");
			mLpw.setOnCompleteListener(setupListener);
		} else {
			login_toast.setText("请输入正确的手势密码");
			mLpw.setOnCompleteListener(unlockListener);
		}
	}

	/**
	 * count alternates between two meanings. When it is odd, the next valid pattern is the first
	 * entry; when it is even, that pattern is the confirmation. A pattern string shorter than four
	 * characters, or a mismatch, resets count to 1, so setup starts over.
	 */
	private LocusPassWordView.OnCompleteListener setupListener = new LocusPassWordView.OnCompleteListener() {

		@Override
		public void onComplete(String pattern) {
			if (pattern.length() < 4) {
				ToastUtil.show(LokerSettingActivity.this, "密码至少四个点");
				count = 1;
				mLpw.clearPassword();
			} else {
				// 如果该密码这次输入大于等于2，则判断密码是否和第一次输入的一致，如果一致，说明设置密码成功
				if (count % 2 != 0) {
					firstPattern = pattern;
					ToastUtil.show(LokerSettingActivity.this, "请再次确认您的图形");
					mLpw.clearPassword();
					count++;
				} else { // 第二次输入，确认密码
					if (firstPattern.equals(pattern)) { // 如果这次密码和上次密码一致，说明设置密码成功
						count = 1;
						SharedConfig sc = new SharedConfig(
								LokerSettingActivity.this);
						SharedPreferences configPref = sc.GetConfig();
						String userName = configPref.getString("UserI", null);
						mLpw.resetPassWord(pattern, userName); // 记录密码
						SharedPreferences keyPref = getSharedPreferences("key",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = keyPref.edit();
						// The flag key is the user name followed by "key". If UserI is absent, the
						// name is null and Java concatenation makes the key "nullkey".
						editor.putBoolean(userName + "key", true);
						editor.commit();
						ToastUtil.show(LokerSettingActivity.this, "图形锁已开启");
						Intent intent = new Intent();
						intent.putExtra("setsec", true);
						setResult(19, intent);
						finish();
					} else {
						count = 1;
						ToastUtil.show(LokerSettingActivity.this, "两次密码不同");
						mLpw.clearPassword();
						firstPattern = "";
					}
				}
			}
		}
	};

	private LocusPassWordView.OnCompleteListener unlockListener = new LocusPassWordView.OnCompleteListener() {

		@Override
		public void onComplete(String pattern) {
			if (mLpw.verifyPassword(pattern)) { // 验证密码是否正确
				closePassWord();
				ToastUtil.show(LokerSettingActivity.this, "图形锁已关闭");
				Intent intent = new Intent();
				// clearsec false tells the caller the lock is now off. The give-up path below
				// sends true instead.
				intent.putExtra("clearsec", false);
				setResult(18, intent);
				finish();
			} else {
				// count starts at 1 and rises once per miss, so misses one to four only mark the
				// error. The fifth consecutive miss, seen with count at 5, ends the activity with
				// clearsec true.
				if (count < 5) {
					ToastUtil.show(getBaseContext(), "输入图形锁错误");
					mLpw.markError();
					mLpw.clearPassword();
					count++;
				} else {
					ToastUtil.show(getBaseContext(), "连续5次错误，关闭图形锁失败");
					mLpw.setClickable(false);
					Intent intent = new Intent();
					intent.putExtra("clearsec", true);
					setResult(18, intent);
					finish();
				}
			}
		}
	};

	/**
	 * 关闭手势密码
	 */
	private void closePassWord() {
		SharedConfig sc = new SharedConfig(LokerSettingActivity.this);
		SharedPreferences configPref = sc.GetConfig();
		String userName = configPref.getString("UserI", null);
		SharedPreferences keyPref = getSharedPreferences("key", MODE_PRIVATE);
		SharedPreferences.Editor editor = keyPref.edit();
		editor.putBoolean(userName + "key", false);
		editor.commit();
	}

	private void initUI() {
		findViewById(R.id.key_layout_point).setVisibility(View.GONE);
		login_toast = (TextView) findViewById(R.id.login_toast);
		mLpw = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.e("onKeyDown", "onKeyDown");
			setResult(20);
		}
		return super.onKeyDown(keyCode, event);
	}
}
