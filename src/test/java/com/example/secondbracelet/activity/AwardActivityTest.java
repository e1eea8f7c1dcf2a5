/*
 * Robolectric tests of the award screen, driven against the test server. Each test seeds the
 * server's "bonus" area (a per-device pair of counted points and target) and the "shared/aw_" +
 * device file, launches AwardActivity, then clicks the addheart button and dialog buttons. It
 * checks the server store, the screen's texts, a sent SMS and the saved preferences. Operations in
 * server.ops can be swapped; replace remembers the first original in `replaced`, and the @After
 * method restores them all. hold blocks an operation until a latch is released, so a test can
 * order the server's answer against clicks or against leaving the screen. Tests using ids that
 * begin with 17 instead read total, count and award from the file and send the count to the watch
 * by SMS.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.standin.Op;
import com.example.standin.Reply;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AwardActivityTest extends AppTestCase {
	/**
	 * Device used by the tests of the bonus operations; the tests of the file-and-SMS case set
	 * their own ids.
	 */
	private static final String DEV = "16000000011";

	/** The stand-in's own operations that a test replaced, put back after it. */
	private final Map<String, Op> replaced = new HashMap<String, Op>();

	private Map<String, int[]> bonus() {
		// Each value is {counted, target}: {3, 10} shows "3", and after two more points 5 of 10
		// shows "50%".
		return server.store.area("bonus", new HashMap<String, int[]>());
	}

	/** What the normal award screen keeps on the phone for DEV. */
	private SharedPreferences saved(String account) {
		// The preference file name joins account, "heart" and DEV, as in
		// 13800000018heart16000000011.
		return app.getSharedPreferences(account + "heart" + DEV, Context.MODE_PRIVATE);
	}

	private void replace(String name, Op op) {
		// putIfAbsent keeps the first original, so replacing the same operation twice still
		// restores the server's own one.
		replaced.putIfAbsent(name, server.ops.get(name));
		server.ops.put(name, op);
	}

	/** The stand-in answers this operation once the returned latch is counted down (20 s at most). */
	private CountDownLatch hold(String name) {
		// The operation is read before replace, so the wrapper calls the previous one and not
		// itself.
		final Op op = server.ops.get(name);
		final CountDownLatch latch = new CountDownLatch(1);
		replace(name, call -> {
			// The await gives up after 20 s and the operation then runs anyway, so a test that
			// never counts down still ends.
			latch.await(20, TimeUnit.SECONDS);
			return op.run(call);
		});
		return latch;
	}

	@After
	public void putBackOps() {
		server.ops.putAll(replaced);
	}

	/** Leaves the screen, then has the stand-in answer and the app take the answer. */
	private void leaveBefore(ActivityController<AwardActivity> screen, CountDownLatch answer) throws Exception {
		CountDownLatch taken = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so when taken reaches zero the app's
		// task queued earlier has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(taken::countDown);// runs after the app's task
		// The screen is destroyed before the answer is released, so the answer reaches a screen
		// that is gone.
		screen.pause().stop().destroy();
		answer.countDown();
		assertTrue(taken.await(10, TimeUnit.SECONDS));
		// Runs any main-thread callbacks the late answer posted; the test passes if none of them
		// fails.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTargetSetInTheDialogsReachesTheStandIn() throws Exception {
		loggedIn("13800000011", "pw11");
		app.deviceId = DEV;
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		// This label shows that no target has been loaded yet.
		waitFor(() -> text(award, R.id.addheart).equals(award.getString(R.string.set_award_target)));

		award.findViewById(R.id.addheart).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.edit_award)).setText("new bike");
		((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(10);
		editor.findViewById(R.id.unbind_btn_sure).performClick();
		// Confirming the editor opens a second dialog that repeats the target text; both dialogs
		// use the same button id.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("new bike", ((TextView) confirm.findViewById(R.id.t_w_w)).getText().toString());
		confirm.findViewById(R.id.unbind_btn_sure).performClick();

		waitFor(() -> bonus().containsKey(DEV) && server.store.repos.containsKey("shared/aw_" + DEV)
				&& text(award, R.id.addheart).equals(award.getString(R.string.award_heart)));
		// The seek bar's 10 becomes the target and the count starts at 0, which the screen shows
		// as "0%".
		assertArrayEquals(new int[] { 0, 10 }, bonus().get(DEV));
		assertEquals("new bike", new JSONObject(new String(server.store.repos.get("shared/aw_" + DEV)))
				.getString("tar"));
		assertEquals("new bike", text(award, R.id.text_award));
		assertEquals("0%", text(award, R.id.text_r));
	}

	@Test
	public void pointsGivenReachTheStandInAndTheTotalChanges() throws Exception {
		String account = loggedIn("13800000012", "pw12");
		app.deviceId = DEV;
		server.store.repos.put("shared/aw_" + DEV, "{\"tar\":\"zoo trip\"}".getBytes());
		bonus().put(DEV, new int[] { 3, 10 });
		ActivityController<AwardActivity> controller = Robolectric.buildActivity(AwardActivity.class,
				new Intent()).setup();
		final AwardActivity award = controller.get();
		// Waits until the seeded count of 3 is loaded.
		waitFor(() -> text(award, R.id.text_num).equals("3"));
		assertEquals("zoo trip", text(award, R.id.text_award));

		award.findViewById(R.id.addheart).performClick();
		award.findViewById(R.id.addheart).performClick();
		// Each click adds one at once on screen: 3 becomes 5, and 5 of 10 is 50%.
		assertEquals("5", text(award, R.id.text_num));
		assertEquals("50%", text(award, R.id.text_r));
		waitFor(() -> bonus().get(DEV)[0] == 5);
		// Two clicks reach the server as a single bonus_incre command.
		assertEquals(1, server.store.commands("bonus_incre").size());

		controller.pause().stop();
		// Stopping the screen saves the count in the preferences.
		assertEquals(5f, award.getSharedPreferences(account + "heart" + DEV, Context.MODE_PRIVATE)
				.getFloat("counted", 0), 0);
	}

	@Test
	public void noNetworkSaysSo() throws Exception {
		loggedIn("13800000013", "pw13");
		app.deviceId = DEV;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		AwardActivity award = launch(AwardActivity.class, new Intent());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(award.getString(R.string.netwrong),
				((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.rl_nag).performClick();
		assertTrue(award.isFinishing());
		// Nothing was written to the bonus area.
		assertTrue(!bonus().containsKey(DEV));
	}

	@Test
	public void anHuiPointsComeFromTheAwardFileAndAreTextedToTheWatch() throws Exception {
		loggedIn("13800000014", "pw14");
		app.deviceId = "17000000014";
		// The SMS is sent to this number.
		app.simCode = "13900000014";
		server.store.repos.put("shared/aw_17000000014",
				"{\"total\":10,\"count\":3,\"award\":\"zoo trip\"}".getBytes());
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		waitFor(() -> text(award, R.id.text_num).equals("3"));

		award.findViewById(R.id.addheart).performClick();
		assertEquals("4", text(award, R.id.text_num));
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		waitFor(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
		// The text carries the new count: 3 + 1 gives "love:4".
		assertEquals("love:4", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("13900000014",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		// The count is also written back to the award file.
		assertEquals(4, new JSONObject(new String(server.store.repos.get("shared/aw_17000000014")))
				.getInt("count"));
	}

	@Test
	public void aRecreatedScreenShowsOneAward() throws Exception {
		loggedIn("13800000015", "pw15");
		app.deviceId = DEV;
		ActivityController<AwardActivity> controller = Robolectric.buildActivity(AwardActivity.class,
				new Intent()).setup();
		controller.recreate();
		final AwardActivity award = controller.get();
		waitFor(() -> text(award, R.id.addheart).equals(award.getString(R.string.set_award_target)));
		// After recreation the fragment container holds one child, not one per creation.
		assertEquals(1, ((ViewGroup) award.findViewById(R.id.layout_fragment)).getChildCount());
	}

	@Test
	public void pointsGivenWhileTheLastAreSentReachTheStandInToo() throws Exception {
		loggedIn("13800000016", "pw16");
		app.deviceId = DEV;
		server.store.repos.put("shared/aw_" + DEV, "{\"tar\":\"zoo trip\"}".getBytes());
		bonus().put(DEV, new int[] { 3, 10 });
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		waitFor(() -> text(award, R.id.text_num).equals("3"));

		CountDownLatch answer = hold("ctrl/bonus_incre");
		award.findViewById(R.id.addheart).performClick();
		waitFor(() -> server.store.commands("bonus_incre").size() == 1);
		// The second click comes while the first command's answer is held.
		award.findViewById(R.id.addheart).performClick();
		answer.countDown();
		// Both points arrive: the server's count goes from 3 to 5.
		waitFor(() -> bonus().get(DEV)[0] == 5);
		assertEquals("5", text(award, R.id.text_num));
	}

	@Test
	public void answersAfterTheScreenIsLeftAreDropped() throws Exception {
		loggedIn("13800000017", "pw17");
		app.deviceId = DEV;
		server.store.repos.put("shared/aw_" + DEV, "{\"tar\":\"zoo trip\"}".getBytes());
		// The count already equals the target, so the button offers fulfill_wish.
		bonus().put(DEV, new int[] { 10, 10 });
		ActivityController<AwardActivity> normal = Robolectric.buildActivity(AwardActivity.class,
				new Intent()).setup();
		final AwardActivity award = normal.get();
		waitFor(() -> text(award, R.id.addheart).equals(award.getString(R.string.fulfill_wish)));
		CountDownLatch answer = hold("ctrl/bonus_top");
		award.findViewById(R.id.addheart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();// reset
		leaveBefore(normal, answer);
		// The reset reached the server and its target is now 0, even though the screen was gone
		// when the answer came.
		assertEquals(0, bonus().get(DEV)[1]);

		app.deviceId = "17000000017";
		server.store.repos.put("shared/aw_17000000017",
				"{\"total\":10,\"count\":3,\"award\":\"zoo trip\"}".getBytes());
		answer = hold("ctrl/syncfrom_req");
		// The same late-answer check for the award-file case, with the sync request held until the
		// screen is destroyed.
		leaveBefore(Robolectric.buildActivity(AwardActivity.class, new Intent()).setup(), answer);
	}

	@Test
	public void aTargetThatFailsToLoadStaysAsSaved() throws Exception {
		String account = loggedIn("13800000018", "pw18");
		app.deviceId = DEV;
		bonus().put(DEV, new int[] { 3, 10 });
		// Saved values from an earlier visit: target 10, count 3 and the award text.
		saved(account).edit().putFloat("hearttotal", 10).putFloat("counted", 3).putString("award", "zoo trip")
				.commit();
		// Every sync request is answered with a 500 reply.
		replace("ctrl/syncfrom_req", call -> new Reply(500, "{}"));
		ActivityController<AwardActivity> controller = Robolectric.buildActivity(AwardActivity.class,
				new Intent()).setup();
		final AwardActivity award = controller.get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(award.getString(R.string.award_heart), text(award, R.id.addheart));
		controller.pause().stop();
		// The failed load leaves the saved award as it was.
		assertEquals("zoo trip", saved(account).getString("award", null));
	}

	@Test
	public void anHuiResetNotTextedKeepsTheTarget() throws Exception {
		loggedIn("13800000019", "pw19");
		app.deviceId = "17000000019";
		// The count equals the total, so the first click offers a reset.
		server.store.repos.put("shared/aw_17000000019",
				"{\"total\":10,\"count\":10,\"award\":\"zoo trip\"}".getBytes());
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		waitFor(() -> text(award, R.id.text_num).equals("10"));

		award.findViewById(R.id.addheart).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();// reset
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();// but send no text
		// Declining the SMS leaves the label and the count of 10 unchanged.
		assertEquals(award.getString(R.string.fulfill_wish), text(award, R.id.addheart));
		assertEquals("10", text(award, R.id.text_num));
	}

	@Test
	public void anHuiPointsNotTextedGoBackToTheLoadedCount() throws Exception {
		loggedIn("13800000020", "pw20");
		app.deviceId = "17000000020";
		server.store.repos.put("shared/aw_17000000020",
				"{\"total\":10,\"count\":3,\"award\":\"zoo trip\"}".getBytes());
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		waitFor(() -> text(award, R.id.text_num).equals("3"));

		award.findViewById(R.id.addheart).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_nag).performClick();
		// Declining the SMS puts the count back from 4 to the loaded 3.
		assertEquals("3", text(award, R.id.text_num));
	}
}
