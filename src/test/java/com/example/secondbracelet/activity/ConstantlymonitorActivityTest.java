/*
 * Drives the main page's map tab against the in-process server. bind() logs an account in and
 * stores its server password and bound watches; fix() and answer() put gps_loc reports into the
 * server store. openMainPage() launches MainPage and keeps the page, its current tab activity and
 * its AMap in fields that the other helpers read. Commands are sent by clicking the tab's buttons,
 * and send() waits until the server holds exactly one command of that op and the activity's static
 * server_token equals its tk. Polling is advanced with later(), which moves the main looper's
 * clock, and results are read from the info window, markers, toasts and started intents.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.serverdata.model.GPS;
import com.custom.util.ConstantParams;
import com.custom.util.GpsCorrect;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.kidproject.StartAddNewDevice;
import com.example.kidproject.TakeCareDaily;
import com.example.push.LocBean;
import com.example.welcome.SharedConfig;
import com.fenleto.SMS_RandLActivity;
import com.zendatro.API.HttpAsyncManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;

public class ConstantlymonitorActivityTest extends AppTestCase {
	/**
	 * Two watch ids; OTHER is the second child in the tests that bind more than one watch.
	 */
	private static final String WATCH = "861000000000051", OTHER = "861000000000052";

	private String account;
	/**
	 * main, monitor and map are replaced on each openMainPage call, so the helpers always work on
	 * the page opened last.
	 */
	private MainPage main;
	private ConstantlymonitorActivity monitor;
	private AMap map;

	/** An account with the watches bound, logged in; its password on the server is given. */
	private void bind(String serverPassword, String... watches) throws Exception {
		account = loggedIn("13800000005", "secret5");
		// The server's password can differ from the one used to log in;
		// aPasswordChangedElsewhereLogsOut passes a different value to force a logout.
		server.store.passwords.put(account, serverPassword);
		List<JSONObject> bound = new ArrayList<JSONObject>();
		for (String watch : watches) {
			bound.add(new JSONObject().put("id", watch).put("p", 1));
		}
		// Replaces the account's bound list; calling bind with no watches leaves it empty, which
		// the add-a-watch test relies on.
		server.store.area("devices", new HashMap<String, List<JSONObject>>()).put(account, bound);
	}

	/** The main page open on its first tab, the map. */
	private void openMainPage() {
		openMainPage(null);
	}

	private void openMainPage(Intent intent) {
		main = launch(MainPage.class, intent);
		// Right after launch the current tab is the map tab, so the cast to
		// ConstantlymonitorActivity holds only at this point.
		monitor = (ConstantlymonitorActivity) main.getCurrentActivity();
		map = ((SupportMapFragment) monitor.getSupportFragmentManager().findFragmentByTag("map")).getMap();
	}

	/** The watch reports a fix. */
	private void fix(String watch, double lat, double lng, int from, int battery) {
		// The tests pass from 1 for a fix that the page shows at its GpsCorrect-transformed
		// position, and from 2 for one it shows unchanged (see waitForFix); the timestamp is
		// fixed.
		server.store.report(watch, "gps_loc", "{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"from\":"
				+ from + ",\"range\":10,\"battery\":" + battery + ",\"timestamp\":1700000000}");
	}

	/** Sends the command of a button and waits until the app has read the stand-in's answer; returns its token. */
	private int send(int button, String op) throws Exception {
		monitor.findViewById(button).performClick();
		// Both conditions are needed: the command must be stored, and the app must have read the
		// reply carrying its token; otherwise the token returned could still be the previous
		// command's.
		waitFor(() -> server.store.commands(op).size() == 1
				&& ConstantlymonitorActivity.server_token == server.store.commands(op).get(0).tk);
		return ConstantlymonitorActivity.server_token;
	}

	/** The watch answers the command of a token with a fix of that time. */
	private void answer(int tk, double lat, double lng, long time) {
		// Unlike fix(), this ties the report to a command token and sets its own timestamp, so
		// each command's fix can be told apart in the monitor log.
		server.store.report(WATCH, "gps_loc", tk, "{\"latitude\":" + lat + ",\"longitude\":" + lng
				+ ",\"from\":2,\"range\":10,\"battery\":80,\"timestamp\":" + time + "}");
	}

	private String info(int id) {
		View window = map.getInfoWindowView();
		// Returns an empty string while no info window is open, so waitFor conditions can compare
		// text without a null check.
		return window == null ? "" : ((TextView) window.findViewById(id)).getText().toString();
	}

	/** Waits until the info window shows the fix (a wifi fix: no correction) with its address. */
	private Marker waitForFix(double lat, double lng) throws Exception {
		// The address expected for a fix is its coordinates to five places plus a suffix; for
		// example, 31.2304, 121.4737 gives 31.23040,121.47370 followed by the suffix.
		String address = String.format("%.5f,%.5f附近", lat, lng);
		waitFor(() -> address.equals(info(R.id.info_address)));
		// Also checks that the open window belongs to a marker at exactly that position, and
		// returns that marker so callers can check its icon or visibility later.
		assertEquals(new LatLng(lat, lng), map.getInfoWindowMarker().getPosition());
		return map.getInfoWindowMarker();
	}

	/** The main page open on the watch's fix (wifi); returns its marker. */
	private Marker openOnAFix() throws Exception {
		bind("secret5", WATCH);
		fix(WATCH, 31.2304, 121.4737, 2, 80);
		openMainPage();
		return waitForFix(31.2304, 121.4737);
	}

	private void later(int seconds) {
		// Runs everything posted to the main looper within that many seconds of simulated time,
		// which drives the page's timed polls.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theMainPageShowsTheChildsLastFixWithItsAddress() throws Exception {
		bind("secret5", WATCH);
		fix(WATCH, 31.2304, 121.4737, 1, 80);
		openMainPage();
		// A from 1 fix is expected at its corrected position, so the test computes that position
		// with the same GpsCorrect.
		double[] corrected = new GpsCorrect().transform(31.2304, 121.4737);
		waitForFix(corrected[0], corrected[1]);
		assertEquals(" 80%", info(R.id.info_b));
		assertEquals("GPS定位", info(R.id.info_s_c));
		// Exactly one circle is drawn around the shown fix.
		assertEquals(1, map.getCircles().size());
		Map<String, Map<String, String>> push = server.store.area("push", null);
		// Opening the page also registers the account for push; the server stores its arguments,
		// which start with jpush.
		assertTrue(push.get(account).get("args").startsWith("jpush,"));
	}

	@Test
	public void locateOnceSendsNormalLocAndTheNewFixMovesTheMarker() throws Exception {
		Marker first = openOnAFix();
		monitor.findViewById(R.id.n_g).performClick();
		// The progress bar shows as soon as the button is clicked, before the send toast.
		assertEquals(View.VISIBLE, monitor.findViewById(R.id.progressBar1).getVisibility());
		waitFor(() -> "指令已发送".equals(lastToast()));
		assertEquals(WATCH, server.store.commands("normal_loc").get(0).device);

		fix(WATCH, 31.2404, 121.4837, 2, 70);
		// The new fix appears only after 25 seconds of looper time have run.
		later(25);
		waitForFix(31.2404, 121.4837);
		assertEquals(" 70%", info(R.id.info_b));
		// The earlier marker stays on the map but switches to another icon.
		assertEquals(R.drawable.other_234, first.getIcon().getResourceId());
		assertEquals(View.GONE, monitor.findViewById(R.id.progressBar1).getVisibility());
	}

	@Test
	public void emergencyLocateSendsUrgentLocAndPollsTheFix() throws Exception {
		openOnAFix();
		monitor.findViewById(R.id.f_g).performClick();
		waitFor(() -> server.store.commands("urgent_loc").size() == 1);
		// An urgent locate asks for a len of 60, whereas a recording asks for 10.
		assertEquals("60", server.store.commands("urgent_loc").get(0).params.get("len"));
		// While the urgent locate is running, a normal locate is refused with a toast, and no
		// normal_loc command reaches the server.
		monitor.findViewById(R.id.n_g).performClick();
		assertEquals("指令正在执行，请稍候", lastToast());
		assertTrue(server.store.commands("normal_loc").isEmpty());

		fix(WATCH, 31.2404, 121.4837, 3, 60);
		// After 21 seconds the fix is shown but the urgent bar is still visible; after 42 more it
		// hides, and the command count stays at one, so polling never sends the command again.
		later(21);
		waitForFix(31.2404, 121.4837);
		assertEquals(View.VISIBLE, monitor.findViewById(R.id.progressBar3).getVisibility());
		later(42);
		assertEquals(View.GONE, monitor.findViewById(R.id.progressBar3).getVisibility());
		assertEquals(1, server.store.commands("urgent_loc").size());
	}

	@Test
	public void emergencyLocateOfAWatchOnlineEndsAtOnce() throws Exception {
		openOnAFix();
		server.store.online.add(WATCH);
		// As over a phone's network, the watch's answer comes after the click has returned.
		CountDownLatch busy = new CountDownLatch(3), answered = new CountDownLatch(1);
		// Three tasks block the async manager until answered is counted down, so the click's
		// request cannot complete before performClick returns.
		for (int i = 0; i < 3; i++) {
			HttpAsyncManager.getInstance().excuteAsyncAction(() -> {
				busy.countDown();
				try {
					answered.await();
				} catch (InterruptedException e) {
				}
			});
		}
		// Waits until all three tasks are running, so they are surely occupying the manager when
		// the click comes.
		busy.await();
		monitor.findViewById(R.id.f_g).performClick();
		answered.countDown();
		// For an online watch the urgent locate ends without waiting for polls: the bar hides, the
		// fast-location image shows, and no exception is stored in the oauth preferences.
		waitFor(() -> monitor.findViewById(R.id.progressBar3).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, monitor.findViewById(R.id.image_fastlocation).getVisibility());
		assertEquals("", app.getSharedPreferences("oauth", Context.MODE_PRIVATE).getString("exceptions", ""));
		// A new normal locate is accepted, which shows the urgent command no longer counts as
		// running.
		send(R.id.n_g, "normal_loc");
	}

	@Test
	public void remoteListeningFetchesTheWatchsRecording() throws Exception {
		openOnAFix();
		int listen = send(R.id.n_r, "record");
		assertEquals("10", server.store.commands("record").get(0).params.get("len"));

		byte[] recording = "the watch's recording".getBytes();
		// The manifest gives the file name and the store reference returned by putFile; the app
		// downloads the bytes to audioPath under that name.
		server.store.report(WATCH, "record_manifest", listen,
				"{\"fn\":\"rec_51.amr\",\"r\":\"" + server.store.putFile(recording) + "\"}");
		// The recording result shows only after 40 seconds of looper time.
		later(40);
		waitFor(() -> "录音成功，点击播放".equals(info(R.id.info_b)));
		assertArrayEquals(recording, Files.readAllBytes(new File(ConstantParams.audioPath + "rec_51.amr").toPath()));
	}

	@Test
	public void aWatchWithoutAFixYetTakesATapOnTheMapAndRemoteListening() throws Exception {
		bind("secret5", WATCH);
		openMainPage();
		// With no fix to wait for, the test waits until the page has made the bound watch the
		// app's current device.
		waitFor(() -> WATCH.equals(app.deviceId));
		// Tapping the map with no marker shown must not stop the recording command from being sent
		// and completed.
		map.clickMap(new LatLng(31.2, 121.4));
		int listen = send(R.id.n_r, "record");
		server.store.report(WATCH, "record_manifest", listen,
				"{\"fn\":\"rec_55.amr\",\"r\":\"" + server.store.putFile("recording".getBytes()) + "\"}");
		later(40);
		File recording = new File(ConstantParams.audioPath + "rec_55.amr");
		waitFor(() -> recording.exists());
		settle();
		// A normal locate is only accepted once the recording command no longer blocks new ones.
		send(R.id.n_g, "normal_loc");// the recording has ended
	}

	@Test
	public void eachCommandKeepsItsOwnRowInTheMonitorLog() throws Exception {
		openOnAFix();
		server.store.online.add(WATCH);// the watch takes the locate at once, and pushes when it has a fix
		// The locate's own fix comes through the push below, not through polling.
		int locate = send(R.id.n_g, "normal_loc");
		waitFor(() -> monitor.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		answer(locate, 31.1, 121.1, 1700000100);
		// The push names the command as 1:normal_loc:token and is delivered with the app in front.
		inFront(true);
		push(WATCH, "1:normal_loc:" + locate, "");
		waitForFix(31.1, 121.1);
		// Cleared so that the recording and the urgent locate take the offline path that waits for
		// polls.
		server.store.online.clear();

		int listen = send(R.id.n_r, "record");
		answer(listen, 31.2, 121.2, 1700000200);
		server.store.report(WATCH, "record_manifest", listen,
				"{\"fn\":\"rec_52.amr\",\"r\":\"" + server.store.putFile("recording".getBytes()) + "\"}");
		later(30);
		waitForFix(31.2, 121.2);
		later(10);
		waitFor(() -> "录音成功，点击播放".equals(info(R.id.info_b)));

		// The urgent command is answered with the third fix, at latitude 31.3.
		answer(send(R.id.f_g, "urgent_loc"), 31.3, 121.3, 1700000300);
		later(21);
		waitForFix(31.3, 121.3);

		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		ListView log = (ListView) daily.findViewById(R.id.monitorlog_listView);
		// The list has four children; rows 1 to 3 are the three commands, newest first, so row r
		// must carry latitude 31.4 - r * 0.1: row 1 is the urgent fix at 31.3, and row 3 is the
		// locate at 31.1.
		waitFor(() -> log.getChildCount() == 4);
		for (int row = 1; row <= 3; row++) {// newest first
			log.performItemClick(log.getChildAt(row), row, row);
			Intent map = nextStarted(daily);
			assertEquals(LogMapActivity.class.getName(), map.getComponent().getClassName());
			ArrayList<GPS> points = map.getParcelableArrayListExtra("GPS");
			assertEquals(31.4 - row * 0.1, points.get(0).getLatitude(), 1e-9);
		}
	}

	@Test
	public void choosingAnotherChildShowsItsFix() throws Exception {
		bind("secret5", WATCH, OTHER);
		// Each watch's shared record holds the child's name, which the page shows in the child
		// picker.
		server.store.repos.put("shared/" + WATCH, "{\"devName\":\"Ann\"}".getBytes());
		server.store.repos.put("shared/" + OTHER, "{\"devName\":\"Bob\"}".getBytes());
		fix(WATCH, 31.2304, 121.4737, 2, 80);
		fix(OTHER, 30.5, 120.5, 2, 50);
		openMainPage();
		Marker ann = waitForFix(31.2304, 121.4737);
		TextView name = (TextView) monitor.findViewById(R.id.spin_children);
		waitFor(() -> "Ann".equals(name.getText().toString()));

		monitor.findViewById(R.id.layout_children_info).performClick();
		// Clicking the children area opens a popup whose content view is the list of children.
		ListView children = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		waitFor(() -> children.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			// Rows are built through the adapter rather than read from laid-out children; the
			// click goes to the row whose text is Bob.
			TextView row = (TextView) children.getAdapter().getView(i, null, children);
			if (row.getText().toString().equals("Bob")) {
				children.performItemClick(row, i, i);
			}
		}
		waitForFix(30.5, 120.5);
		assertEquals("Bob", name.getText().toString());
		// Once Bob's fix is shown, Ann's marker is hidden.
		assertFalse(ann.isVisible());
	}

	@Test
	public void aWatchWhoseSimNumberIsLookedUpKeepsTheCurrentChildsDetails() throws Exception {
		String max = "871000000000053";
		bind("secret5", WATCH, max);
		server.store.repos.put("shared/" + WATCH, "{\"devName\":\"Lily\"}".getBytes());
		// Max's record has an empty sim_code and a qr_code; the server's watches area maps that
		// qr_code to the watch id and its number.
		server.store.repos.put("shared/" + max, "{\"devName\":\"Max\",\"sim_code\":\"\",\"qr_code\":\"QR53\"}".getBytes());
		server.store.area("watches", new HashMap<String, JSONObject>()).put("QR53",
				new JSONObject().put("id", max).put("no", "13900000053"));
		// Both children also exist as rows in the local device table, so the database can be
		// checked afterwards.
		new Device.Builder(app, WATCH).nameOfKid("Lily").build().insert();
		new Device.Builder(app, max).nameOfKid("Max").build().insert();
		openMainPage();
		// Waits until the page has written the looked-up number into Max's shared record on the
		// server.
		waitFor(() -> new String(server.store.repos.get("shared/" + max)).contains("13900000053"));
		settle();
		// Switching to the second tab and back makes the map tab show again after the lookup.
		main.getTabHost().setCurrentTab(1);
		main.getTabHost().setCurrentTab(0);
		settle();
		waitFor(() -> true);
		// The current child is still Lily, both on screen and in her database row; Max's details
		// did not overwrite hers.
		assertEquals("Lily", ((TextView) monitor.findViewById(R.id.spin_children)).getText().toString());
		Cursor lily = SQLiteDBHelper.getInstance(app).rawQuery("select devName from device_table where devID = ?",
				new String[] { WATCH });
		assertTrue(lily.moveToFirst());
		assertEquals("Lily", lily.getString(0));
		lily.close();
	}

	@Test
	public void aLocationNotificationOfTheOtherChildOpensTheMainPage() throws Exception {
		bind("secret5", WATCH, OTHER);
		fix(WATCH, 31.2304, 121.4737, 2, 80);
		// LocBean takes longitude before latitude: this bean places OTHER at LatLng(30.5, 120.5).
		LocBean bean = new LocBean(1700000000L, 120.5, 30.5, "60", "on Main Street", 2, 30, OTHER);
		app.locBeans.add(bean);// the app's process ended: the main page starts from the tapped notification
		openMainPage(new Intent(app, MainPage.class).putExtra("to", "constant").putExtra("how", "reflashactivity")
				.putExtra("bean", bean));
		waitForFix(31.2304, 121.4737);
		for (Marker marker : map.getMarkers()) {
			// Every marker is visible except one at OTHER's position, which must stay hidden while
			// WATCH is the current child.
			assertEquals(!marker.getPosition().equals(new LatLng(30.5, 120.5)), marker.isVisible());
		}
	}

	@Test
	public void theTitleBarOpensTheHistoryAndTheChildsInfo() throws Exception {
		bind("secret5", WATCH);
		openMainPage();
		waitFor(() -> WATCH.equals(app.deviceId));
		monitor.findViewById(R.id.i_setting).performClick();
		Intent history = nextStarted(monitor);
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		// The history screen receives the current watch id as its deviceID extra.
		assertEquals(WATCH, history.getStringExtra("deviceID"));
		monitor.findViewById(R.id.titlebar_back).performClick();
		assertEquals(BabyInfoActivity.class.getName(), nextStarted(monitor).getComponent().getClassName());
	}

	@Test
	public void anAccountWithoutAWatchIsOfferedToAddOne() throws Exception {
		bind("secret5");
		openMainPage();
		Intent add = waitForStart(monitor);
		assertEquals(StartAddNewDevice.class.getName(), add.getComponent().getClassName());
		// When the account has no bound watch, the add-device screen opens with nodevice set to
		// true.
		assertTrue(add.getBooleanExtra("nodevice", false));
	}

	@Test
	public void aPasswordChangedElsewhereLogsOut() throws Exception {
		bind("changed elsewhere", WATCH);
		openMainPage();
		Intent login = waitForStart(monitor);
		assertEquals(SMS_RandLActivity.class.getName(), login.getComponent().getClassName());
		// The stored user entry is removed, the login screen opens, and the main page finishes.
		assertNull(new SharedConfig(app).GetConfig().getString("UserI", null));
		assertTrue(main.isFinishing());
	}

	@Test
	public void aRecordingPushShowsARedDotAndAPopUpAndAlerts() throws Exception {
		bind("secret5", WATCH);
		openMainPage();
		app.sendBroadcast(new Intent("mainPage").putExtra("to", "interactiveBaby").putExtra("how", "showPoint")
				.putExtra("babyname", "Ann").putExtra("len", "10").putExtra("ts", "1700000000")
				.putExtra("fn", "rec_1.amr").putExtra("tk", "7"));
		// Delivers the broadcast, which is handled on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The red dot is the imageView2 view on the second tab's indicator.
		assertEquals(View.VISIBLE, main.getTabWidget().getChildAt(1).findViewById(R.id.imageView2).getVisibility());
		PopupWindow box = shadowOf(app).getLatestPopupWindow();
		assertTrue(box.isShowing());
		assertEquals("您的宝贝Ann发来一段最新录音",
				((TextView) box.getContentView().findViewById(R.id.tv_box_msg)).getText().toString());
		// The alert vibrates in the pattern 100, 200, 100, 200 ms.
		assertArrayEquals(new long[] { 100, 200, 100, 200 },
				shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void aTappedNotificationPlacesTheFixesPushedMeanwhile() throws Exception {
		bind("secret5", WATCH);
		openMainPage();
		waitFor(() -> WATCH.equals(app.deviceId));
		// The bean arrived while the page was open; this constructor also takes longitude first.
		app.locBeans.add(new LocBean(1700000000L, 121.4837, 31.2404, "60", "on Main Street", 2, 30, WATCH));
		// a recording's notification carries no fix
		app.sendBroadcast(new Intent("mainPage").putExtra("to", "constant").putExtra("how", "reflashactivity")
				.putExtra("fn", "rec_1.amr"));
		waitFor(() -> "on Main Street".equals(info(R.id.info_address)));
		assertEquals(new LatLng(31.2404, 121.4837), map.getInfoWindowMarker().getPosition());
		// The fix from the pending bean is placed with its address, and the pending list is
		// emptied.
		assertTrue(app.locBeans.isEmpty());
	}
}
