/*
 * Checks that the settings menu and its About screen each open the right screen. The `opens`
 * helper clicks a view and compares the next started intent's class with the expected screen. The
 * About test reports watch info to the server for the app's chosen device, then reads it back on
 * screen. The last test checks that the website screen finishes on Back and does not consume other
 * keys.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.ManageBabyActivity;
import com.example.kidproject.Member;
import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;
import com.example.kidproject.SystemSetting;
import com.example.push.DemoApplication;

import org.junit.Test;

public class MoreSettingTest extends AppTestCase {

	/**
	 * Clicks the entry, then takes the next intent the screen started; a click that starts nothing
	 * or starts another screen fails the assertion.
	 */
	private void opens(Activity screen, int entry, Class<?> type) {
		screen.findViewById(entry).performClick();
		assertEquals(type.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void eachEntryOpensItsScreen() throws Exception {
		loggedIn("13800001231", "pw");
		MoreSetting more = launch(MoreSetting.class, null);
		opens(more, R.id.ll_family_member, Member.class);
		opens(more, R.id.ll_manage_baby, ManageBabyActivity.class);
		opens(more, R.id.ll_safezone, SafeZoneList.class);
		opens(more, R.id.ll_award, AwardActivity.class);
		opens(more, R.id.ll_run, BabyRunnerActivity.class);
		opens(more, R.id.ll_system_setting, SystemSetting.class);
		opens(more, R.id.ll_add_device, StartAddNewDevice.class);
		opens(more, R.id.ll_about_us, AboutUsActivity.class);
	}

	@Test
	public void aboutShowsTheWatchVersionAndOpensItsPages() throws Exception {
		loggedIn("13800001232", "pw");
		// The About screen asks about the device set on the app singleton, so it must match the id
		// the info is reported under.
		DemoApplication.getInstance().deviceId = "dev12";
		server.store.report("dev12", "info", "{\"qsc_ver\":\"Q1.2\",\"wifi_ver\":\"W3\"}");
		AboutUsActivity about = launch(AboutUsActivity.class, null);
		final TextView version = (TextView) about.findViewById(R.id.watch_version);
		// The two reported versions are joined with a slash after the label, so Q1.2 and W3 give
		// "Q1.2/W3".
		waitFor(() -> "固件版本 Q1.2/W3".equals(version.getText().toString()));
		// Asserted with no wait, so a freshly launched second screen must already show the version
		// when launch returns.
		assertEquals("固件版本 Q1.2/W3", launch(AboutUsActivity.class, null).<TextView> findViewById(
				R.id.watch_version).getText().toString());

		about.findViewById(R.id.gf).performClick();
		// The website screen is started from the intent the click produced, so it gets whatever
		// extras About put there.
		launch(OfficialNet.class, nextStarted(about));
		opens(about, R.id.wx, Wx.class);
		opens(about, R.id.qa, Activity_NormalProblem.class);
		// Launching these with no intent shows they start without any extras.
		launch(Wx.class, null);
		launch(Activity_NormalProblem.class, null);
	}

	@Test
	public void theWebsiteLeavesOnBackAndLetsOtherKeysThrough() throws Exception {
		OfficialNet net = launch(OfficialNet.class, null);
		// False means the screen did not consume the volume key and left it to the system.
		assertFalse(net.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		net.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(net.isFinishing());
	}
}
