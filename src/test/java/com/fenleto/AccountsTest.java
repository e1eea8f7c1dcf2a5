/*
 * Tests registration, login, password reset and logout. Each test runs against the server: it
 * reads the SMS code the server recorded per account, checks stored passwords, or swaps handlers
 * in `ops` and `svs` to force errors. Any swapped handler is put back in a finally block. The
 * number screen decides which screen comes next, and `assertLoggedIn` checks the saved account and
 * its login flag.
 */
package com.fenleto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.LogoutAccount;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.secondbracelet.activity.MainPage;
import com.example.standin.Op;
import com.example.standin.Reply;
import com.example.welcome.SharedConfig;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AccountsTest extends AppTestCase {
	/**
	 * The account is the phone number with a fixed domain, and the server's password and SMS maps
	 * are keyed by it.
	 */
	private static final String PHONE = "13900000001", ACCOUNT = PHONE + "@zendatro.com.cn";

	@Test
	public void aNewNumberRegistersAndLandsOnTheMainPage() throws Exception {
		Intent next = enterNumber();
		// An unknown number leads to the registration screen.
		assertEquals(SMS_NumActivity.class.getName(), next.getComponent().getClassName());

		SMS_NumActivity num = launch(SMS_NumActivity.class, next);
		type(num, R.id.edit_nrl_wn, smsCode());
		type(num, R.id.edit_nrl_psw_1, "secret1");
		type(num, R.id.edit_nrl_psw_2, "secret1");
		num.findViewById(R.id.btn_nrl_register).performClick();
		assertEquals(MainPage.class.getName(), waitForStart(num).getComponent().getClassName());
		// The server now holds the chosen password for the account.
		assertEquals("secret1", server.store.passwords.get(ACCOUNT));
		assertLoggedIn();
	}

	@Test
	public void aWrongCodeAndAnEmptyPasswordAreRefused() throws Exception {
		SMS_NumActivity num = launch(SMS_NumActivity.class, new Intent().putExtra("number", PHONE));
		String code = smsCode();
		type(num, R.id.edit_nrl_wn, code);
		num.findViewById(R.id.btn_nrl_register).performClick();
		// A right code with no password is refused by the length check.
		assertEquals("请输入6~20位的密码", lastToast());

		// Adds one to the code modulo a million and pads it to six digits, so it always differs
		// from the code: 999999 becomes "000000".
		type(num, R.id.edit_nrl_wn, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		type(num, R.id.edit_nrl_psw_1, "secret1");
		type(num, R.id.edit_nrl_psw_2, "secret1");
		num.findViewById(R.id.btn_nrl_register).performClick();
		waitFor(() -> "请输入有效的验证码".equals(lastToast()));
		// No account was created and no screen started.
		assertNull(server.store.passwords.get(ACCOUNT));
		assertNull(nextStarted(num));
	}

	@Test
	public void aRegisteredNumberLogsInAndAWrongPasswordIsRefused() throws Exception {
		server.store.passwords.put(ACCOUNT, "secret1");
		Intent next = enterNumber();
		// A number that already has a password leads to the login screen.
		assertEquals(SMS_LogoinActivity.class.getName(), next.getComponent().getClassName());

		SMS_LogoinActivity login = launch(SMS_LogoinActivity.class, next);
		type(login, R.id.edit_nep_password, "wrong12");
		login.findViewById(R.id.btn_nep_loin).performClick();
		waitFor(() -> "密码错误，请查证后再次登录".equals(lastToast()));
		assertNull(nextStarted(login));

		type(login, R.id.edit_nep_password, "secret1");
		login.findViewById(R.id.btn_nep_loin).performClick();
		assertEquals(MainPage.class.getName(), waitForStart(login).getComponent().getClassName());
		assertLoggedIn();
	}

	@Test
	public void aForgottenPasswordIsResetAndTheNewOneLogsIn() throws Exception {
		server.store.passwords.put(ACCOUNT, "oldpass1");
		SMS_LogoinActivity login = launch(SMS_LogoinActivity.class, new Intent().putExtra("number", PHONE));
		login.findViewById(R.id.btn_nep_forgot).performClick();
		Intent next = nextStarted(login);
		assertEquals(SMS_FogortActivity.class.getName(), next.getComponent().getClassName());

		SMS_FogortActivity reset = launch(SMS_FogortActivity.class, next);
		waitFor(() -> "申请成功,验证码正在发送".equals(lastToast()));
		type(reset, R.id.edit_nrp_num, smsCode());
		type(reset, R.id.edit_nrp_psw1, "newpass1");
		type(reset, R.id.edit_nrp_psw2, "newpass1");
		reset.findViewById(R.id.btn_nrp_gs).performClick();
		assertEquals(MainPage.class.getName(), waitForStart(reset).getComponent().getClassName());
		assertEquals("newpass1", server.store.passwords.get(ACCOUNT));
		assertLoggedIn();
	}

	@Test
	public void aResetWhoseLoginFailedCanBeSubmittedAgain() throws Exception {
		server.store.passwords.put(ACCOUNT, "oldpass1");
		// Every token request now fails with 400; the replaced handler is kept so it can be
		// restored.
		Op token = server.ops.put("account/token", call -> new Reply(400, "{}"));
		try {
			SMS_FogortActivity reset = launch(SMS_FogortActivity.class, new Intent().putExtra("number", PHONE));
			waitFor(() -> "申请成功,验证码正在发送".equals(lastToast()));
			type(reset, R.id.edit_nrp_num, smsCode());
			type(reset, R.id.edit_nrp_psw1, "newpass1");
			type(reset, R.id.edit_nrp_psw2, "newpass1");
			reset.findViewById(R.id.btn_nrp_gs).performClick();
			waitFor(() -> "服务器验证错误， 请重试".equals(lastToast()));
			// Restored so the second attempt can log in.
			server.ops.put("account/token", token);
			// Advances the main looper 121 seconds so that any timed wait the screen posted for
			// requesting a new code has passed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
			// Asks for a new code, which the second submission must use.
			reset.findViewById(R.id.btn_nrp_gn).performClick();
			waitFor(() -> "申请成功,验证码正在发送".equals(lastToast()));
			type(reset, R.id.edit_nrp_num, smsCode());
			reset.findViewById(R.id.btn_nrp_gs).performClick();
			assertEquals(MainPage.class.getName(), waitForStart(reset).getComponent().getClassName());
		} finally {
			server.ops.put("account/token", token);
		}
		assertLoggedIn();
	}

	@Test
	public void aResetWithAnEarlierCodeWhenAskedTooOftenLogsInTheAccount() throws Exception {
		server.store.passwords.put(ACCOUNT, "oldpass1");
		// Records an earlier code for the account, as if one had already been sent.
		server.store.area("sms", new HashMap<String, String>()).put(ACCOUNT, "123456");
		// The reset request is answered with state "1", which the screen reports as asking too
		// often.
		Op lost = server.svs.put("pwd_lost", call -> Reply.ok("{\"state\":\"1\"}"));
		try {
			SMS_FogortActivity reset = launch(SMS_FogortActivity.class, new Intent().putExtra("number", PHONE));
			waitFor(() -> lastToast() != null && lastToast().startsWith("申请太频繁"));
			type(reset, R.id.edit_nrp_num, "123456");
			type(reset, R.id.edit_nrp_psw1, "newpass1");
			type(reset, R.id.edit_nrp_psw2, "newpass1");
			reset.findViewById(R.id.btn_nrp_gs).performClick();
			// The earlier code still resets the password and logs in.
			assertEquals(MainPage.class.getName(), waitForStart(reset).getComponent().getClassName());
		} finally {
			server.svs.put("pwd_lost", lost);
		}
		assertLoggedIn();
	}

	@Test
	public void aNumberScreenClosedBeforeTheAnswerClosesItsProgressAndGoesNowhere() throws Exception {
		ActivityController<SMS_RandLActivity> controller = Robolectric.buildActivity(SMS_RandLActivity.class).setup();
		SMS_RandLActivity first = controller.get();
		type(first, R.id.edit_nr_number, PHONE);
		first.findViewById(R.id.btn_nr_ms).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The screen is destroyed while the number check is still running.
		controller.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// Reads the screen's private task so the test can wait for it to finish.
		Field register = SMS_RandLActivity.class.getDeclaredField("register");
		register.setAccessible(true);
		final AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) register.get(first);
		waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		// Even after the task completes, nothing is started from the destroyed screen.
		assertNull(nextStarted(first));
	}

	@Test
	public void logoutClearsTheLoginAndReturnsToTheNumberScreen() throws Exception {
		loggedIn(PHONE, "secret1");
		// as the main page leaves it: push bound for the account
		assertEquals(200, (int) HttpUtils.newInstance(app).sendPushPara("reg1").getStatus());
		FilePreferenceStoreUtil.getInstance(app).setBindPushBoolean(true);
		Activity activity = launch(Activity.class, null);

		LogoutAccount.logoutAccount(activity);
		assertEquals(SMS_RandLActivity.class.getName(), waitForStart(activity).getComponent().getClassName());
		SharedPreferences config = new SharedConfig(app).GetConfig();
		assertNull(config.getString("UserI", null));
		assertFalse(config.getBoolean(ACCOUNT + "logoin", false));
		// Logout keeps the intro marked as seen.
		assertFalse(config.getBoolean("First", true));
		// The server no longer has a push registration for the account.
		assertFalse(server.store.<Map<String, Object>> area("push", new HashMap<String, Object>())
				.containsKey(ACCOUNT));
		assertTrue(activity.isFinishing());
	}

	/** Enters the number on the first screen and returns the screen it leads to. */
	private Intent enterNumber() throws Exception {
		SMS_RandLActivity first = launch(SMS_RandLActivity.class, null);
		type(first, R.id.edit_nr_number, PHONE);
		first.findViewById(R.id.btn_nr_ms).performClick();
		Intent next = waitForStart(first);
		assertEquals(PHONE, next.getStringExtra("number"));
		return next;
	}

	/** The code that the stand-in sent to the phone, once it is sent. */
	private String smsCode() throws Exception {
		// Codes are kept per account in the server's "sms" area; the wait holds until the screen's
		// request has put one there.
		final Map<String, String> sms = server.store.area("sms", new HashMap<String, String>());
		waitFor(() -> sms.containsKey(ACCOUNT));
		return sms.get(ACCOUNT);
	}

	private void assertLoggedIn() {
		SharedPreferences config = new SharedConfig(app).GetConfig();
		assertEquals(ACCOUNT, config.getString("UserI", null));
		// The login flag is stored under the account plus "logoin".
		assertTrue(config.getBoolean(ACCOUNT + "logoin", false));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
