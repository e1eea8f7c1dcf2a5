/*
 * Settings screen that shows the logged-in user's name and reads four switch states from a
 * per-user preferences file. Each toggle is written back to that file, then its side effect runs.
 * Trajectory also writes a per-user flag into a separate drawline preferences file. Vibrate and
 * voice play a sample. Lock opens LokerSettingActivity for a result, and onActivityResult sets the
 * lock switch from the returned extras. canOpenLockScreen stops a second lock screen from opening
 * while one is pending, and one onClick handles the offline map, download map, logout and back
 * rows.
 */
package com.example.kidproject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavia.view.SwitchButton;
import com.custom.util.HttpUtils;
import com.custom.util.LogoutAccount;
import com.custom.util.VibratorUtil;
import com.custom.util.VoiceUtil;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.OoutOfLineMapActivity;
import com.example.welcome.SharedConfig;
import com.zendatro.oauth.MiscUtil;
import com.r0adkll.slidr.Slidr;

/**
 * 系统设置Activity
 */
public class SystemSetting extends FragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Per-user settings file, named from the stored user id followed by system_setting. It is
	 * opened in onCreate and written by onCheckedChanged.
	 */
	private SharedPreferences sp;
	private SwitchButton cbLock;
	/**
	 * Request code that onActivityResult matches to recognise the lock screen's result.
	 */
	private int lockRequestCode = 9;// 请求码
	/**
	 * Set false when LokerSettingActivity is started and back to true when it returns result 18,
	 * 19 or 20. While it is false, setLock opens nothing.
	 */
	private boolean canOpenLockScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_more_setting1);
		Slidr.attach(this, 0, 0);
		SharedConfig sharedConfig = new SharedConfig(this);
		SharedPreferences configPref = sharedConfig.GetConfig();
		TextView tv_userName = (TextView) findViewById(R.id.tv_userName);
		String username = configPref.getString("UserI", null);
		if (username != null) {

			tv_userName.setText(MiscUtil.getNumber(username));
			Log.e("username", username);
		}
		// With no stored user id, string concatenation yields the file name nullsystem_setting.
		sp = getSharedPreferences(username + "system_setting",
				MODE_PRIVATE);
		initTitleBar();
		findViewById(R.id.systemsetting_cancel).setOnClickListener(this);
		findViewById(R.id.rl_offlineMap).setOnClickListener(this);
		findViewById(R.id.rl_downloadMap).setOnClickListener(this);

		SwitchButton cbTrajectory = (SwitchButton) findViewById(R.id.cb_trajectory);
		SwitchButton cbVibrate = (SwitchButton) findViewById(R.id.cb_vibrate);
		SwitchButton cbVoice = (SwitchButton) findViewById(R.id.cb_voice);
		cbLock = (SwitchButton) findViewById(R.id.cb_lock);
		// These defaults apply until a toggle has been saved: trajectory, vibrate and voice start
		// on, and lock starts off.
		boolean isTrajectory = sp.getBoolean("trajectory", true);
		boolean isVibrate = sp.getBoolean("vibrate", true);
		boolean isVoice = sp.getBoolean("voice", true);
		boolean isLock = sp.getBoolean("lock", false);
		cbTrajectory.setChecked(isTrajectory);
		cbVibrate.setChecked(isVibrate);
		cbVoice.setChecked(isVoice);
		cbLock.setChecked(isLock);
		// Listeners are attached only after the saved states are applied, so restoring them writes
		// no preferences and triggers no toast, vibration, sound or lock screen.
		cbTrajectory.setOnCheckedChangeListener(this);
		cbVibrate.setOnCheckedChangeListener(this);
		cbVoice.setOnCheckedChangeListener(this);
		cbLock.setOnCheckedChangeListener(this);
	}

	private void initTitleBar() {
		View titleBar = findViewById(R.id.titlebar_sys_setting);
		TextView tvTitle = (TextView) titleBar
				.findViewById(R.id.titlebar_title);
		tvTitle.setText("设置");
		ImageView ivBack = (ImageView) titleBar.findViewById(R.id.titlebar_back);
		ivBack.setImageResource(R.drawable.icon_back);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_back:
			finish();
			break;
		case R.id.rl_offlineMap:
			Intent intent = new Intent(SystemSetting.this,
					OoutOfLineMapActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_downloadMap:
			Intent downloadMapIntent = new Intent(SystemSetting.this,
					Activity_DownloadMapList.class);
			startActivity(downloadMapIntent);
			break;
		case R.id.systemsetting_cancel:
			LogoutAccount.logoutAccount(SystemSetting.this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each state is written under the same key onCreate reads. It is committed synchronously
		// after the matching side effect runs.
		SharedPreferences.Editor edit = sp.edit();
		switch (buttonView.getId()) {
		case R.id.cb_trajectory:
			edit.putBoolean("trajectory", isChecked);
			setTrajectory(isChecked);
			break;
		case R.id.cb_voice:
			edit.putBoolean("voice", isChecked);
			setVoice(isChecked);
			break;
		case R.id.cb_vibrate:
			edit.putBoolean("vibrate", isChecked);
			setVibrate(isChecked);
			break;
		case R.id.cb_lock:
			edit.putBoolean("lock", isChecked);
			setLock(isChecked);
			break;
		}
		edit.commit();
	}

	private void setTrajectory(boolean isChecked) {
		SharedConfig sharedConfig = new SharedConfig(this);
		SharedPreferences configPref = sharedConfig.GetConfig();
		// Trajectory state is stored twice: in the per-user file under trajectory, and in the
		// shared drawline file under the user id followed by line. For example, user id abc gives
		// the key abcline.
		String username = configPref.getString("UserI", null);
		// 获取存储连线数据的SharedPreferences对象
		SharedPreferences spPreferences = getSharedPreferences("drawline",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = spPreferences.edit();
		if (isChecked) {
			openDrawLine(editor, username);
			ToastUtil.show(this, "轨迹连线已开启");
		} else {
			closeDrawLine(editor, username);
			ToastUtil.show(this, "轨迹连线已关闭");
		}
		editor.commit();
	}

	private void setVibrate(boolean isChecked) {
		if (isChecked) {
			// Plays a short pattern as feedback that vibration is on; turning it off plays
			// nothing.
			long[] pattern = { 100, 200, 100, 200 };
			VibratorUtil.Vibrate(this, pattern, false);
			ToastUtil.show(this, "振动已开启");
		} else {
			ToastUtil.show(this, "振动已关闭");
		}
	}

	private void setVoice(boolean isChecked) {
		if (isChecked) {
			VoiceUtil.voice(this);
			ToastUtil.show(this, "声音已开启");
		} else {
			ToastUtil.show(this, "声音已关闭");
		}
	}

	private void setLock(boolean isChecked) {
		if (canOpenLockScreen) {
			Intent intent = new Intent(SystemSetting.this,
					LokerSettingActivity.class);
			intent.putExtra("isChecked", isChecked);
			// The result comes back through onActivityResult under lockRequestCode.
			startActivityForResult(intent, lockRequestCode);
			canOpenLockScreen = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == lockRequestCode) {
			if (resultCode == 19) { // 设置密码
				boolean setsec = data.getBooleanExtra("setsec", false);
				// canOpenLockScreen is reset only after setChecked. Any onCheckedChanged that this
				// programmatic change triggers still saves the state, but it finds the flag false
				// and does not reopen the lock screen.
				cbLock.setChecked(setsec);
				canOpenLockScreen = true;
			} else if (resultCode == 18) {// 消除密码
				boolean clearsec = data.getBooleanExtra("clearsec", true);
				cbLock.setChecked(clearsec);
				canOpenLockScreen = true;
			} else if (resultCode == 20) {
				// Result 20 flips the switch from its current state, reversing the toggle that
				// opened the lock screen.
				cbLock.setChecked(!cbLock.isChecked());
				canOpenLockScreen = true;
			}
		}
	}

	private void openDrawLine(SharedPreferences.Editor editor, String username) {
		editor.putBoolean(username + "line", true);
	}

	private void closeDrawLine(SharedPreferences.Editor editor, String username) {
		editor.putBoolean(username + "line", false);
	}
	
	public void update_attend(View view){
		// Takes a View so it matches the click-handler signature, and passes the application's
		// current deviceId to HttpUtils.updateZone.
		HttpUtils.newInstance(getBaseContext()).updateZone(DemoApplication.getInstance().deviceId);
	}
}
