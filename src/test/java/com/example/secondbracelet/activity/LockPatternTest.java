/*
 * Tests the start-up lock pattern: setting it from the settings screen, being asked for it by the
 * welcome screen, clearing it, and the forgotten-pattern path. draw() turns point indices into
 * finger touch events on the pattern view, and setPattern() draws the same pattern twice, the
 * second time as the confirmation. nextStart() launches WelcomeActivity, checks that it starts
 * LokerActivity, and launches that with the started intent so the pattern can be entered.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.LokerSettingActivity;
import com.example.kidproject.R;
import com.example.kidproject.SystemSetting;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_LogoinActivity;

import org.junit.Test;

public class LockPatternTest extends AppTestCase {

	/** Draws the points (0 top left .. 8 bottom right) on the screen's pattern view with a finger. */
	private void draw(Activity screen, int... points) {
		View view = screen.findViewById(R.id.mLocusPassWordView);
		// The grid is a square whose side is the smaller view dimension; a cell is a third of that
		// side.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		float x = 0, y = 0;
		for (int i = 0; i < points.length; i++) {
			// Point p is at column p % 3 and row p / 3, touched at the cell's centre; for example,
			// in a 300 by 300 view, point 5 is at column 2, row 1, so x = 250 and y = 150.
			x = (view.getWidth() - 3 * cell) / 2 + cell * (points[i] % 3 + 0.5f);
			y = (view.getHeight() - 3 * cell) / 2 + cell * (points[i] / 3 + 0.5f);
			// The first point starts the gesture and the rest extend it; timestamps are 0, because
			// only the positions are used.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN
					: MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The gesture ends at the last point; with no points it ends at 0, 0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	private LokerSettingActivity setPattern(int... points) {
		LokerSettingActivity setter = launch(LokerSettingActivity.class,
				new Intent().putExtra("isChecked", true));
		draw(setter, points);
		draw(setter, points);
		return setter;
	}

	private LokerActivity nextStart() throws Exception {
		Intent next = waitForStart(launch(WelcomeActivity.class, null));
		assertEquals(LokerActivity.class.getName(), next.getComponent().getClassName());
		return launch(LokerActivity.class, next);
	}

	@Test
	public void aPatternSetInTheSettingsIsAskedForAtTheNextStart() throws Exception {
		loggedIn("13800001201", "pw");
		SystemSetting settings = launch(SystemSetting.class, null);
		settings.findViewById(R.id.cb_lock).performClick();
		Intent asked = nextStarted(settings);
		assertEquals(LokerSettingActivity.class.getName(), asked.getComponent().getClassName());

		LokerSettingActivity setter = launch(LokerSettingActivity.class, asked);
		draw(setter, 0, 1, 2, 5);
		assertEquals("请再次确认您的图形", lastToast());
		draw(setter, 0, 1, 2, 5);
		// A confirmed pattern finishes the setting screen with result code 19.
		assertEquals(19, shadowOf(setter).getResultCode());
		assertTrue(setter.isFinishing());

		LokerActivity loker = nextStart();
		draw(loker, 0, 1, 2, 4);
		assertEquals("密码输入错误,请重新输入", lastToast());
		// A wrong pattern shows a toast and starts nothing.
		assertNull(nextStarted(loker));
		draw(loker, 0, 1, 2, 5);
		Intent main = nextStarted(loker);
		assertEquals(MainPage.class.getName(), main.getComponent().getClassName());
		// The right pattern opens the main page with isopenloker set.
		assertTrue(main.getBooleanExtra("isopenloker", false));
	}

	@Test
	public void aShortOrUnconfirmedPatternIsNotSet() throws Exception {
		loggedIn("13800001202", "pw");
		SystemSetting settings = launch(SystemSetting.class, null);
		settings.findViewById(R.id.cb_lock).performClick();
		Intent asked = nextStarted(settings);
		LokerSettingActivity setter = launch(LokerSettingActivity.class, asked);
		// Three points are refused with a toast.
		draw(setter, 0, 4, 8);
		assertEquals("密码至少四个点", lastToast());
		draw(setter, 0, 4, 8, 7);
		// A confirmation that differs from the first drawing is refused with a toast.
		draw(setter, 0, 4, 8, 5);
		assertEquals("两次密码不同", lastToast());
		draw(setter, 0, 4, 8, 5);
		// One more drawing does not complete the setting; the screen stays open.
		assertFalse(setter.isFinishing());

		setter.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Passes the setting screen's result back to the settings screen as its answer to the
		// request.
		shadowOf(settings).receiveResult(asked, shadowOf(setter).getResultCode(), null);
		assertFalse(((CompoundButton) settings.findViewById(R.id.cb_lock)).isChecked());
		// The lock stays off, both on the open screen and on a new one, and the welcome screen
		// goes straight to the main page.
		assertFalse(((CompoundButton) launch(SystemSetting.class, null).findViewById(R.id.cb_lock)).isChecked());
		Intent next = waitForStart(launch(WelcomeActivity.class, null));
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theRightPatternTurnsTheLockOff() throws Exception {
		loggedIn("13800001203", "pw");
		setPattern(3, 4, 5, 8);
		LokerSettingActivity clearer = launch(LokerSettingActivity.class,
				new Intent().putExtra("isChecked", false));
		draw(clearer, 3, 4, 5, 2);
		// A wrong pattern leaves the clearing screen open.
		assertFalse(clearer.isFinishing());
		draw(clearer, 3, 4, 5, 8);
		// The right pattern finishes with result code 18 and clearsec false, and the next start no
		// longer asks for a pattern.
		assertEquals(18, shadowOf(clearer).getResultCode());
		assertFalse(shadowOf(clearer).getResultIntent().getBooleanExtra("clearsec", true));
		Intent next = waitForStart(launch(WelcomeActivity.class, null));
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aForgottenPatternGoesToTheSmsLogin() throws Exception {
		loggedIn("13800001204", "pw");
		setPattern(0, 3, 6, 7);
		LokerActivity loker = nextStart();
		loker.findViewById(R.id.btn_fpw).performClick();
		Intent sms = nextStarted(loker);
		assertEquals(SMS_LogoinActivity.class.getName(), sms.getComponent().getClassName());
		// The login by SMS gets the account's number and fpw as its reason, and the stored user
		// entry is removed.
		assertEquals("13800001204", sms.getStringExtra("number"));
		assertEquals("fpw", sms.getStringExtra("resn"));
		assertNull(new SharedConfig(app).GetConfig().getString("UserI", null));
	}
}
