/*
 * Robolectric tests of the app's push handling. Each test seeds the base class's server store with
 * a watch report, either a location fix or a recording manifest, and delivers a push whose cb
 * names an event kind and the report's token. It then checks the notification posted under a fixed
 * id, the row written to the local SQLite tables, the broadcasts sent, and what the notification
 * opens. The @After method puts back the two static flags that tests change, so one test's state
 * does not reach the next. Background work is awaited with waitFor conditions, never with fixed
 * sleeps.
 */
package com.example.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.db.BabyInteraction;
import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.custom.util.ConstantParams;
import com.custom.util.HttpUtils;
import com.custom.util.PublicMember;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.NewInteractiveBaby;
import com.example.kidproject.R;
import com.example.kidproject.TakeCareDaily;
import com.example.secondbracelet.activity.MainPage;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class MyPushMessageReceiverTest extends AppTestCase {
	/**
	 * DEV is the watch bound to the account by account(); OTHER is a second device, used where a
	 * push must be told apart from DEV's.
	 */
	private static final String DEV = "86000013", OTHER = "86000014";
	/**
	 * Every fix and manifest carries this timestamp, and the stored dateTime and nativeTime
	 * columns are expected to hold it unchanged as 1700000000.
	 */
	private static final long TS = 1700000000L;

	@After
	public void resetFlags() {
		MainPage.currentTab = 0;
		PublicMember.isEmergency = false;
	}

	/** Logged in, with the watch DEV bound to the account on the server. */
	private String account() throws Exception {
		String account = loggedIn("13800000013", "secret13");
		// A one-element list, so the account has exactly one bound device in the server's devices
		// area.
		List<JSONObject> bound = new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("id", DEV).put("p", 1)));
		server.store.area("devices", new HashMap<String, List<JSONObject>>()).put(account, bound);
		return account;
	}

	/** The watch's fix for an event (wifi: no correction); returns the event's token. */
	private int fix() {
		// The returned int is the token that tests append to the cb, as in "1:leave:" + fix(); two
		// calls give two separate reports.
		return server.store.report(DEV, "gps_loc", "{\"from\":2,\"timestamp\":" + TS
				+ ",\"range\":30,\"latitude\":31.23,\"longitude\":121.47,\"battery\":80,\"addr\":\"上海\"}");
	}

	/** The watch's recording ("recording " + fn), as record_manifest answers it; returns its token. */
	private int recording(String fn, String len) throws Exception {
		// The file holds the bytes of "recording " + fn, so the recording and SOS tests can
		// compare the downloaded file with exactly those bytes.
		JSONObject manifest = new JSONObject().put("r", server.store.putFile(("recording " + fn).getBytes()))
				.put("len", len).put("ts", TS);
		// With fn null the "fn" key is left out of the manifest, which is what
		// aRecordingPushWithoutFnIsIgnored relies on.
		return server.store.report(DEV, "record_manifest", (fn == null ? manifest : manifest.put("fn", fn)).toString());
	}

	private void push(String cb, String description) throws Exception {
		push(DEV, cb, description);
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private Notification waitForNotification(final int id) throws Exception {
		// Ids awaited in these tests: 20 for zone events, 4 for location, 2 for a recording, 11
		// and 12 for the two kinds of chat recording.
		waitFor(() -> shadowOf(notifications()).getNotification(id) != null);
		return shadowOf(notifications()).getNotification(id);
	}

	private static String text(Notification notification, String key) {
		// String.valueOf turns a missing extra into the text "null", so a wrong notification fails
		// the assertEquals instead of throwing.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	/** What the notification opens. */
	private static Intent opens(Notification notification) {
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		// Every notification checked here must open MainPage; the caller reads the remaining
		// extras from the returned intent.
		assertEquals(MainPage.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The rows of a query on DEV, columns joined by "|". */
	private List<String> rows(String sql) {
		List<String> rows = new ArrayList<String>();
		// The query must have exactly one "?", which is bound to DEV.
		Cursor cursor = SQLiteDBHelper.getInstance(app).rawQuery(sql, new String[] { DEV });
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// A "|" goes before every column but the first, so three columns a, b, c give
				// "a|b|c".
				row.append(i == 0 ? "" : "|").append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}

	private boolean broadcast(String action) {
		// Scans every broadcast sent since the last clear, so a test waiting for a second
		// broadcast of the same action must clear the list first.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aSafeZonePushInTheBackgroundIsKeptNotifiedAndOpensTheMessageCenter() throws Exception {
		account();
		inFront(false);
		push(OTHER, "1:low_bat:" + server.store.report(OTHER, "gps_loc", "{}"), "手表电量低");// the other child's alert, dismissed
		waitForNotification(20);
		notifications().cancelAll();
		waitFor(() -> broadcast("refreshNewMessage"));// its own refresh, not the one awaited below
		// Without this clear, the wait below would already succeed on the OTHER push's refresh and
		// would prove nothing about DEV's push.
		shadowOf(app).clearBroadcastIntents();
		String cb = "1:leave:" + fix();
		push(cb, "宝贝离开了学校");
		Notification notification = waitForNotification(20);
		assertEquals("离开提醒", text(notification, Notification.EXTRA_TITLE));
		assertEquals("宝贝离开了学校", text(notification, Notification.EXTRA_TEXT));
		waitFor(() -> broadcast("refreshNewMessage"));
		// Title and message come from the push, dateTime from TS, and latitude, longitude and
		// range from fix() unchanged (31.23, 121.47, 30).
		assertEquals(Arrays.asList("离开提醒|宝贝离开了学校|1700000000|31.23|121.47|30"),
				rows("select title, message, dateTime, latitude, longitude, range from pushmsg_table where did = ?"));

		notifications().cancelAll();
		push(cb, "宝贝离开了学校");// the same event again
		// A push with a cb already handled posts nothing, so repeated events are dropped by their
		// cb.
		assertNull(shadowOf(notifications()).getNotification(20));

		MainPage main = launch(MainPage.class, opens(notification));
		// Tab 2 is the message center; opening the notification also makes DEV the app's current
		// device.
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(DEV, app.deviceId);
	}

	@Test
	public void pushesForTheChildOnScreenRefreshTheMessageCenter() throws Exception {
		account();
		int arrive = fix(), shutdown = fix();
		// An empty event list on the server, so the message center first loads with no entries.
		server.store.report(DEV, "sz_events", "[]");
		MainPage main = launch(MainPage.class, null);
		waitFor(() -> DEV.equals(app.deviceId));
		inFront(true);
		main.getTabWidget().getChildAt(2).performClick();
		// Idling runs the tab switch, so getCurrentActivity returns the daily screen.
		shadowOf(Looper.getMainLooper()).idle();
		TakeCareDaily daily = (TakeCareDaily) main.getCurrentActivity();
		daily.findViewById(R.id.rb_message_center).performClick();
		View pager = daily.findViewById(R.id.viewPager);
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {// the pager settles on the message center
			pager.getRootView().draw(canvas);
			// Sixty frames of 16 ms, about 0.96 s of drawing and idling, let the pager's scroll
			// animation finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		final View empty = daily.findViewById(R.id.tv_empty_prompt);
		// The empty prompt shows that the first, empty load has finished before the push arrives.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		final ListView list = (ListView) daily.findViewById(R.id.listView1);
		push("1:arrive:" + arrive, "宝贝到达了学校");
		waitFor(() -> messages(list).equals(Arrays.asList("宝贝到达了学校")));
		// With the child on screen and the app in front, the list is refreshed and no notification
		// 20 is posted.
		assertNull(shadowOf(notifications()).getNotification(20));

		main.getTabWidget().getChildAt(0).performClick();
		// The server now lists the shutdown event, so the refresh when tab 2 is opened again finds
		// it.
		server.store.report(DEV, "sz_events", "[{\"cb\":\"1:shutdown:" + shutdown + "\",\"desc\":\"手表已关机\"}]");
		push("1:shutdown:" + shutdown, "手表已关机");// a device event: the message center's tab is marked
		View tab = main.getTabWidget().getChildAt(2);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.imageView2).getVisibility());
		tab.performClick();
		waitFor(() -> messages(list).size() == 2);
		assertTrue(messages(list).contains("手表已关机"));
		// Opening the tab hides the mark again.
		assertEquals(View.GONE, tab.findViewById(R.id.imageView2).getVisibility());
	}

	@Test
	public void anUrgentLocPushThatWakesTheAppIsFetchedKeptAndNotified() throws Exception {
		loggedIn("13800000013", "secret13");
		HttpUtils.newInstance(app).nullCssApi();// the app was not running: no client yet
		// The kid's name goes into the notification text checked below.
		new Device.Builder(app, DEV).nameOfKid("小明").build().insert();
		int tk = fix();
		inFront(false);
		push("1:urgent_loc:" + tk, "");
		Notification notification = waitForNotification(4);
		assertEquals("定位消息", text(notification, Notification.EXTRA_TITLE));
		// The coordinates are printed with five decimals, so 31.23 becomes 31.23000.
		assertEquals("宝贝小明在31.23000,121.47000附近", text(notification, Notification.EXTRA_TEXT));
		assertEquals(Arrays.asList("紧急定位|" + tk + "|1700000000|31.23000,121.47000附近"),
				rows("select title, tk, dateTime, address from remote_monitor_msg_table where did = ?"));

		Intent opens = opens(notification);
		assertEquals("constant", opens.getStringExtra("to"));
		LocBean bean = (LocBean) opens.getSerializableExtra("bean");
		assertEquals(31.23, bean.latitude, 1e-9);
		// The fetched fix is also kept once in the app's list of location beans.
		assertEquals(1, app.locBeans.size());
	}

	@Test
	public void aLocationPushOfTheOtherChildIsNotifiedWhenItsFetchTakesTheLockFirst() throws Exception {
		loggedIn("13800000013", "secret13");
		// DEV's push arrives while OTHER is the device on screen.
		app.deviceId = OTHER;// the other child is on screen
		int tk = fix();
		inFront(true);
		// Runnable::run executes each background task at once on the thread that submits it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);// the fetch ends before the receiver waits
		push("1:auto_loc:" + tk, "");
		Notification notification = waitForNotification(4);
		// The notification carries DEV's fix, not the fix of the child on screen.
		assertEquals(DEV, ((LocBean) opens(notification).getSerializableExtra("bean")).deviceid);
	}

	@Test
	public void twoLocationPushesInARowEachGiveTheirOwnChildsFix() throws Exception {
		loggedIn("13800000013", "secret13");
		int tk = fix(), other = server.store.report(OTHER, "gps_loc", "{\"from\":2,\"timestamp\":" + TS
				+ ",\"range\":30,\"latitude\":30.5,\"longitude\":120.5,\"battery\":60}");
		inFront(false);
		// Both broadcasts are sent without waiting in between, unlike push(), so the second
		// arrives while the first is still being handled.
		app.sendBroadcast(pushed(DEV, "1:auto_loc:" + tk));// both come before the first one's address
		app.sendBroadcast(pushed(OTHER, "1:auto_loc:" + other));
		waitFor(() -> app.locBeans.size() == 2);
		assertEquals(DEV, app.locBeans.get(0).deviceid);
		// The beans are kept in the order the pushes were sent, each with its own device's fix.
		assertEquals(OTHER, app.locBeans.get(1).deviceid);
	}

	/** A push as the push service broadcasts it, not yet delivered. */
	private Intent pushed(String device, String cb) throws Exception {
		String extra = new JSONObject().put("id", device).put("title", "pt33").put("description", "")
				.put("cb", cb).toString();
		// The app's package is the category, so only this app's receiver matches, and the cb
		// travels inside the JSON extra.
		return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_MESSAGE, "").putExtra(JPushInterface.EXTRA_EXTRA, extra);
	}

	@Test
	public void aPushWithAShortCbStillMarksTheMessageCenter() throws Exception {
		loggedIn("13800000013", "secret13");
		app.deviceId = DEV;
		inFront(true);
		// The cb has no token part after the event kind.
		push("1:shutdown", "手表已关机");
		// Even without a token, the receiver still sends the "mainPage" broadcast.
		assertTrue(broadcast("mainPage"));
	}

	@Test
	public void aRecordingPushInTheBackgroundIsDownloadedLoggedAndNotified() throws Exception {
		loggedIn("13800000013", "secret13");
		int tk = recording("rec_53.amr", "10");
		inFront(false);
		push("1:record:" + tk, "");
		Notification notification = waitForNotification(2);
		assertEquals("录音消息", text(notification, Notification.EXTRA_TITLE));
		assertEquals("录音下载成功", text(notification, Notification.EXTRA_TEXT));
		assertEquals("rec_53.amr", opens(notification).getStringExtra("fn"));
		assertArrayEquals("recording rec_53.amr".getBytes(),
				Files.readAllBytes(new File(ConstantParams.audioPath + "rec_53.amr").toPath()));
		assertEquals(Arrays.asList("主动录音|" + tk + "|1700000000|rec_53.amr"),
				rows("select title, tk, dateTime, audioFile from remote_monitor_msg_table where did = ?"));
	}

	@Test
	public void anSosRecordingOfAChildWithoutANameIsKeptAndOpensTheChat() throws Exception {
		account();
		int voice = recording("hello_1.amr", "10"), tk = recording("sos_54.amr", "15");
		inFront(false);
		// This cb starts with "0:", like the SOS one below.
		push("0:hello_record:" + voice, "");// its notification still shows
		waitForNotification(11);
		push("0:sos_record:" + tk, "");
		// The SOS notification uses id 12, a different id from the voice message's 11, so both
		// stay posted.
		Notification notification = waitForNotification(12);
		assertEquals("SOS录音提醒", text(notification, Notification.EXTRA_TITLE));
		assertEquals("您的宝贝发来紧急求救录音，建议您立即收听", text(notification, Notification.EXTRA_TEXT));
		assertArrayEquals("recording sos_54.amr".getBytes(),
				Files.readAllBytes(new File(ConstantParams.audioPath + "sos_54.amr").toPath()));
		// The len = 15 filter picks the SOS row apart from the hello row, whose len is 10.
		assertEquals(Arrays.asList("sos_54.amr|15|" + tk + "|1700000000"),
				rows("select audiopath, len, token, nativeTime from table_interaction where did = ? and len = 15"));

		assertEquals("sos_54.amr", opens(notification).getStringExtra("fn"));
		MainPage main = launch(MainPage.class, opens(notification));
		// Tab 1 hosts the chat screen.
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.getCurrentActivity() instanceof NewInteractiveBaby);
	}

	@Test
	public void aReportOfTheWatchMarksTheChatMessageDelivered() throws Exception {
		loggedIn("13800000013", "secret13");
		app.deviceId = DEV;
		// The chat entry's "3" matches the number in the cmd_report push below, which is how the
		// push finds this entry.
		new BabyInteraction(app, 0, "晚上好", "发送成功", null, -1, DEV, "3", TS, 0).insert();
		NewInteractiveBaby chat = launch(NewInteractiveBaby.class, null);
		final ListView list = (ListView) chat.findViewById(R.id.listView1);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Tab 1 marks the chat as the open tab; the @After method sets it back to 0.
		MainPage.currentTab = 1;
		inFront(true);
		push("1:cmd_report:3", "");
		// getView with a null convertView builds a fresh row on each check, so it shows the
		// adapter's current data.
		waitFor(() -> "已送达".equals(((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.textView3)).getText().toString()));
		assertEquals(Arrays.asList("已送达"), rows("select feedback from table_interaction where did = ?"));
	}

	@Test
	public void aRegistrationIdThatComesAfterLoginIsSent() throws Exception {
		String account = loggedIn("13800000013", "secret13");
		// The registration id arrives by broadcast only after login has finished.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "late0013"));
		final Map<String, Map<String, String>> bound = server.store.area("push", new HashMap<String, Map<String, String>>());
		waitFor(() -> bound.containsKey(account));
		// The id sent to the server is the last comma-separated part of the stored args.
		assertTrue(bound.get(account).get("args").endsWith(",late0013"));
	}

	@Test
	public void aRecordingPushWithoutFnIsIgnored() throws Exception {
		loggedIn("13800000013", "secret13");
		int tk = recording(null, "10");
		inFront(false);
		push("1:record:" + tk, "");
		// Idling runs all pending main-thread work before the negative checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
		assertTrue(rows("select title from remote_monitor_msg_table where did = ?").isEmpty());
	}
}
