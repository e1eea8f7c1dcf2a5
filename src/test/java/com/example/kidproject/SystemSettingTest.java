package com.example.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.example.standin.Store;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_RandLActivity;
import com.zendatro.API.CSSResult;
import com.zendatro.API.HttpAsyncCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SystemSettingTest extends AppTestCase {

	@Test
	public void aSwitchKeepsItsStateAfterRestart() throws Exception {
		String account = loggedIn("13800001211", "pw");
		SystemSetting settings = launch(SystemSetting.class, null);
		assertEquals("13800001211", ((TextView) settings.findViewById(R.id.tv_userName)).getText().toString());
		settings.findViewById(R.id.cb_trajectory).performClick();
		assertEquals("轨迹连线已关闭", lastToast());
		// The key is the account followed by line, with true as the default, so false proves the
		// click stored the off state.
		assertFalse(app.getSharedPreferences("drawline", Context.MODE_PRIVATE).getBoolean(account + "line", true));

		settings = launch(SystemSetting.class, null);
		assertFalse(((CompoundButton) settings.findViewById(R.id.cb_trajectory)).isChecked());
		// The voice switch was not touched, so it keeps its checked default.
		assertTrue(((CompoundButton) settings.findViewById(R.id.cb_voice)).isChecked());
	}

	@Test
	public void theAttendanceZonesAreSentToTheWatch() throws Exception {
		loggedIn("13800001212", "pw");
		DemoApplication.getInstance().deviceId = "dev12";
		// the main page's callback, which hears the answers of requests sent without waiting
		final List<String> answered = new CopyOnWriteArrayList<String>();
		// Each answer is recorded as op and status, for example update_zone 200. The list is a
		// CopyOnWriteArrayList because answers may arrive on a thread other than the one running
		// waitFor.
		HttpUtils.newInstance(app).registerCallBack(new HttpAsyncCallBack() {
			public void onGetResult(String op, CSSResult<Integer, String> result) {
				answered.add(op + " " + result.getStatus());
			}

			public void onGetSyncToResult(String op, CSSResult<Integer, Boolean> result) {
			}

			public void onGetSyncFromResult(String op, CSSResult<Integer, byte[]> result) {
			}
		});
		launch(SystemSetting.class, null).findViewById(R.id.update_attend).performClick();
		waitFor(() -> answered.contains("update_zone 200"));
		Store.Command sent = server.store.commands("update_zone").get(0);
		// The command goes to the current device, with fn set to attend.
		assertEquals("dev12", sent.device);
		assertEquals("attend", sent.params.get("fn"));
	}

	@Test
	public void theTimeFormatChosenReachesTheWatch() throws Exception {
		loggedIn("13800001213", "pw");
		DemoApplication.getInstance().deviceId = "dev12";
		ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // its downloads are done
		TextView shown = (TextView) manage.findViewById(R.id.tv_timeShow);
		assertEquals("24小时制", shown.getText().toString());
		manage.findViewById(R.id.rl_selectTimeFormat).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Choosing 12-hour sends one time_format command with f set to 12; the label changes only
		// after that succeeds, hence the wait.
		dialog.findViewById(R.id.rl_12hour).performClick();
		waitFor(() -> "12小时制".equals(shown.getText().toString()));
		List<Store.Command> sent = server.store.commands("time_format");
		assertEquals(1, sent.size());
		assertEquals("12", sent.get(0).params.get("f"));
		assertEquals("时间格式设置成功", lastToast());

		manage = launch(ManageBabyActivity.class, null);
		// A new screen reads the kept choice back.
		assertEquals("12小时制", ((TextView) manage.findViewById(R.id.tv_timeShow)).getText().toString());
	}

	@Test
	public void logoutForgetsTheAccount() throws Exception {
		loggedIn("13800001214", "pw");
		final SystemSetting settings = launch(SystemSetting.class, null);
		settings.findViewById(R.id.systemsetting_cancel).performClick();
		assertEquals(SMS_RandLActivity.class.getName(), waitForStart(settings).getComponent().getClassName());
		// UserI is removed, while First stays stored as false.
		assertNull(new SharedConfig(app).GetConfig().getString("UserI", null));
		assertFalse(new SharedConfig(app).GetConfig().getBoolean("First", true));
	}
}
