/*
 * Covers the welcome screen: a first run through the intro, a logged-in start, and the upgrade
 * check. Update files are served from the server's `updates` map keyed by path, and the upgrade
 * manager's private `APK_PATH` is read by reflection to find the downloaded file. The last test
 * queues a blocking task on `AsyncTask.SERIAL_EXECUTOR`, so the upgrade check runs only after the
 * main page has opened. That lets it check what happens when an upgrade is declined late.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_RandLActivity;
import com.solvefen.util.UpgradeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WelcomeActivityTest extends AppTestCase {

	@Test
	public void firstRunGoesThroughTheIntroToTheLogin() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		Intent intro = waitForStart(welcome);
		assertEquals(SpanlishActivity.class.getName(), intro.getComponent().getClassName());

		SpanlishActivity spanlish = launch(SpanlishActivity.class, intro);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) spanlish
				.findViewById(R.id.viewpage);
		// Moving to the third page makes the pager hold all three pages as children.
		pager.setCurrentItem(2);
		waitFor(() -> pager.getChildCount() == 3);
		Button experience = null;
		// The loop keeps the last `FrameLayout` page; its second child is taken as the button that
		// leaves the intro.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i) instanceof FrameLayout) {
				experience = (Button) ((ViewGroup) pager.getChildAt(i)).getChildAt(1);
			}
		}
		experience.performClick();
		assertEquals(SMS_RandLActivity.class.getName(),
				nextStarted(spanlish).getComponent().getClassName());
		// Leaving the intro clears the "First" flag, so the intro is not shown again.
		assertFalse(new SharedConfig(app).GetConfig().getBoolean("First", true));
	}

	@Test
	public void aLoggedInUserGoesToTheMainPage() throws Exception {
		loggedIn("13800000001", "secret1");
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		Intent next = waitForStart(welcome);
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
		// The logged-in account is passed on as the "user" extra.
		assertEquals("13800000001@zendatro.com.cn", next.getStringExtra("user"));
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
		byte[] apk = "the new version".getBytes();
		// "filelen" is the APK's byte count, 15 for this text, and "feature" becomes the offer
		// dialog's message.
		server.updates.put("/download/kp.txt", ("{\"newversion\":\"9.0.0\",\"filelen\":" + apk.length
				+ ",\"feature\":\"faster maps\",\"apkurl\":\"http://update.example/download/new.apk\",\"type\":0}")
				.getBytes());
		server.updates.put("/download/new.apk", apk);
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("faster maps", ((TextView) offer.findViewById(R.id.message)).getText().toString());

		offer.findViewById(R.id.rl_pos).performClick();
		// Reads the private static path the download is written to.
		Field path = UpgradeManager.class.getDeclaredField("APK_PATH");
		path.setAccessible(true);
		final File file = new File((String) path.get(null));
		// Waits until the whole file is written, then compares its bytes with what was served.
		waitFor(() -> file.length() == apk.length);
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void aVersionTenIsNewerThanTwo() throws Exception {
		// A version compared as text would put "10.0.0" below any version whose first digit is
		// above 1, so the offer dialog appearing shows the numbers are compared numerically.
		server.updates.put("/download/kp.txt", ("{\"newversion\":\"10.0.0\",\"filelen\":1,\"feature\":\"ten\","
				+ "\"apkurl\":\"http://update.example/download/new.apk\",\"type\":0}").getBytes());
		launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("ten", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aFailedDownloadIsNotReportedAsDone() throws Exception {
		server.updates.put("/download/kp.txt", ("{\"newversion\":\"9.0.0\",\"filelen\":1,\"feature\":\"gone\","
				+ "\"apkurl\":\"http://update.example/download/missing.apk\",\"type\":0}").getBytes());
		launch(WelcomeActivity.class, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		// Waits for the first download toast, which must be the failure message and not one
		// reporting success.
		waitFor(() -> lastToast() != null && lastToast().startsWith("下载"));
		assertEquals("下载失败,请检查网络后重试", lastToast());
	}

	@Test
	public void anUpgradeDeclinedAfterTheFadeOpensTheMainPageOnce() throws Exception {
		loggedIn("13800000002", "secret2");
		server.updates.put("/download/kp.txt", ("{\"newversion\":\"9.0.0\",\"filelen\":1,\"feature\":\"faster maps\","
				+ "\"apkurl\":\"http://update.example/download/new.apk\",\"type\":0}").getBytes());
		final CountDownLatch slow = new CountDownLatch(1);
		// `SERIAL_EXECUTOR` runs one task at a time, so this task holds the upgrade check back for
		// up to 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				slow.await(20, TimeUnit.SECONDS);// the upgrade check waits behind this
			} catch (InterruptedException e) {
			}
		});
		WelcomeActivity welcome = launch(WelcomeActivity.class, null);
		// The main page opens while the check is still held back.
		assertEquals(MainPage.class.getName(), waitForStart(welcome).getComponent().getClassName());
		slow.countDown();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The negative button declines the upgrade.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Declining must not start the main page a second time.
		assertNull(nextStarted(welcome));
	}
}
