package com.example.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.belratro.db.SQLiteDBHelper;
import com.belratro.serverdata.model.GPS;
import com.custom.util.AudioUtils;
import com.custom.util.CMD_TYPE;
import com.custom.util.ConstantParams;
import com.custom.util.ConvertUtil;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.StoreMonitorLog;
import com.example.secondbracelet.activity.LogMapActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class TakeCareDailyTest extends AppTestCase {
	/** 2023-11-15 12:00 UTC */
	private static final long NOON = 1700049600L;

	@Test
	public void aRecordingOfTheWatchIsListedDownloadedAndPlayed() throws Exception {
		loggedIn("13800000081", "secret81");
		app.deviceId = "8001";
		byte[] audio = "the watch's recording".getBytes();
		// putFile returns the receipt the server keeps the bytes under; the screen downloads them
		// to audioPath as rec7.amr.
		String receipt = server.store.putFile(audio);
		JSONArray gps = new JSONArray("[{\"latitude\":31.2,\"longitude\":121.5,\"from\":2,\"range\":30,\"timestamp\":"
				+ NOON + "}]");
		// kept as the remote listening screen keeps the watch's record_manifest answer
		StoreMonitorLog.getInstance(app).storeLocationDataToRemoteMonitor(null, 7, NOON, "学校附近",
				"record_manifest", "rec7.amr", receipt, true, false, gps, CMD_TYPE.RECORD);

		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		final ListView list = (ListView) daily.findViewById(R.id.monitorlog_listView);
		final String path = ConstantParams.audioPath + "rec7.amr";
		// Two children, a date row and the record; waiting on the file's length as well makes sure
		// the download has completed.
		waitFor(() -> list.getChildCount() == 2 && new File(path).length() == audio.length);
		View row = list.getChildAt(1);
		assertEquals(ConvertUtil.convertToTime(NOON) + "  远程监听", text(row, R.id.remotemonitor_title));
		assertEquals("学校附近", text(row, R.id.remotemonitor_tv_record));

		// Registers the downloaded file with ShadowMediaPlayer, 10000 ms long, so the play button
		// can start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
		row.findViewById(R.id.remote_image_playrecord).performClick();
		assertTrue(AudioUtils.mediaplayer().isPlaying());

		// Clicking the record opens LogMapActivity, with the kept fixes passed as a GPS parcelable
		// list.
		list.performItemClick(row, 1, 1);
		Intent map = nextStarted(daily);
		assertEquals(LogMapActivity.class.getName(), map.getComponent().getClassName());
		ArrayList<GPS> points = map.getParcelableArrayListExtra("GPS");
		assertEquals(121.5, points.get(0).getLongitude(), 1e-9);
	}

	@Test
	public void aLocationOfTheOtherWatchKeptTwiceIsOneRecord() throws Exception {
		app.deviceId = "8001";
		JSONArray gps = new JSONArray("[{\"latitude\":31.2,\"longitude\":121.5,\"timestamp\":" + NOON + "}]");
		// kept as a location push of the other watch keeps it, the second time with the same token
		for (int i = 0; i < 2; i++) {
			// Both calls use token 9 for device 8009, which is not the current device 8001, and
			// only one row is kept.
			StoreMonitorLog.getInstance(app).storeLocationDataToRemoteMonitor("8009", 9, NOON, "学校附近", "gps_loc",
					null, null, true, false, gps, CMD_TYPE.NORMAL_LOC);
		}
		Cursor rows = SQLiteDBHelper.getInstance(app).rawQuery(
				"select * from remote_monitor_msg_table where did = ?", new String[] { "8009" });
		assertEquals(1, rows.getCount());
		rows.close();
	}

	@Test
	public void aSafeZoneEventIsListedAndOpensOnTheMap() throws Exception {
		loggedIn("13800000082", "secret82");
		app.deviceId = "8002";
		// Each fix returns a token that the events' cb strings point to: leave at NOON, arrive 600
		// s later.
		int leave = fix("8002", NOON, 31.23, 121.47), arrive = fix("8002", NOON + 600, 31.5, 121.5);
		server.store.report("8002", "sz_events", "[{\"cb\":\"1:leave:" + leave + "\",\"desc\":\"宝贝离开了学校\"},"
				+ "{\"cb\":\"1:arrive:" + arrive + "\",\"desc\":\"到了学校\"}]");

		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		showMessageCenter(daily);
		final ListView list = (ListView) daily.findViewById(R.id.listView1);
		waitFor(() -> list.getChildCount() == 3);
		View row = list.getChildAt(2);// newest first: the event fetched with the later one keeps its own place
		assertEquals("离开提醒", text(row, R.id.textView1));
		list.performItemClick(row, 2, 2);

		Activity_MessageCenterDetail detail = launch(Activity_MessageCenterDetail.class, nextStarted(daily));
		AMap map = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentByTag("map")).getMap();
		// The marker, the circle and the camera all sit on the leave fix; the 300 radius comes
		// from the range that fix reports.
		assertEquals(new LatLng(31.23, 121.47), map.getMarkers().get(0).getPosition());
		assertEquals(new LatLng(31.23, 121.47), map.getCircles().get(0).getCenter());
		assertEquals(300, map.getCircles().get(0).getRadius(), 0);
		assertEquals(new LatLng(31.23, 121.47), map.getCameraPosition().target);
		assertEquals("离开提醒", ((TextView) detail.findViewById(R.id.titlebar_title)).getText().toString());
		assertEquals("宝贝离开了学校", ((TextView) detail.findViewById(R.id.textView2)).getText().toString());
		final TextView address = (TextView) detail.findViewById(R.id.textView3);
		// The address is filled asynchronously and ends as the coordinates with five decimals.
		waitFor(() -> "31.23000,121.47000".equals(address.getText().toString()));
	}

	@Test
	public void afterADeviceSwitchRefreshFetchesThatDevicesEvents() throws Exception {
		loggedIn("13800000083", "secret83");
		int arrive = fix("8003", NOON, 31.1, 121.1);
		server.store.report("8003", "sz_events", "[{\"cb\":\"1:arrive:" + arrive + "\",\"desc\":\"到了学校\"}]");
		// Kept as a string so that the same event can be reported again alongside a new one later.
		String leave = "{\"cb\":\"1:leave:" + fix("8004", NOON, 31.2, 121.2) + "\",\"desc\":\"离开了家\"}";
		server.store.report("8004", "sz_events", "[" + leave + "]");
		app.deviceId = "8004";
		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		showMessageCenter(daily);
		final ListView first = (ListView) daily.findViewById(R.id.listView1);
		waitFor(() -> messages(first).equals(Arrays.asList("离开了家")));

		app.deviceId = "8003";
		// A second screen is built for 8003 while the first one stays alive.
		ActivityController<TakeCareDaily> controller = Robolectric.buildActivity(TakeCareDaily.class).setup();
		showMessageCenter(controller.get());
		final ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		waitFor(() -> messages(list).equals(Arrays.asList("到了学校")));
		int park = fix("8004", NOON + 600, 31.3, 121.3);
		server.store.report("8004", "sz_events", "[" + leave + ",{\"cb\":\"1:arrive:" + park + "\",\"desc\":\"到了公园\"}]");

		app.deviceId = "8004";
		// Back on 8004, pause and resume show only what is already kept, so the new park event
		// does not appear until the pull.
		controller.pause().resume();
		waitFor(() -> messages(list).equals(Arrays.asList("离开了家")));
		pull(controller.get(), R.id.swipeRefreshlayout);
		waitFor(() -> messages(list).equals(Arrays.asList("到了公园", "离开了家")));
		// The pull also keeps the fetched events, newest first by dateTime.
		assertEquals(Arrays.asList("到了公园", "离开了家"), stored("8004"));
	}

	@Test
	public void deletingInEditModeRemovesTheEventAndItsEmptyDate() throws Exception {
		loggedIn("13800000085", "secret85");
		app.deviceId = "8005";
		String arrive = "{\"cb\":\"1:arrive:" + fix("8005", NOON, 31.1, 121.1) + "\",\"desc\":\"到了学校\"}";
		server.store.report("8005", "sz_events", "[" + arrive + "]");
		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		showMessageCenter(daily);
		final ListView list = (ListView) daily.findViewById(R.id.listView1);
		waitFor(() -> messages(list).equals(Arrays.asList("到了学校")));
		// A day later, so this event gets a date row of its own.
		int leave = fix("8005", NOON + 86400, 31.2, 121.2);
		server.store.report("8005", "sz_events", "[" + arrive + ",{\"cb\":\"1:leave:" + leave + "\",\"desc\":\"离开了学校\"}]");
		pull(daily, R.id.swipeRefreshlayout);
		// Four children: two date rows, each with one event.
		waitFor(() -> list.getChildCount() == 4);

		daily.findViewById(R.id.btn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Child 3 is the older arrive event under its own date row; deleting it leaves an adapter
		// count of 2, since its now-empty date row goes with it.
		list.getChildAt(3).findViewById(R.id.cb_delete).performClick();
		daily.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		// No wait: the deletion shows at once.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("离开了学校"), messages(list));
		assertEquals(Arrays.asList("离开了学校"), stored("8005"));
	}

	@Test
	public void aFixThatComesInEditModeIsListedAndCanBeDeleted() throws Exception {
		loggedIn("13800000086", "secret86");
		app.deviceId = "8006";
		located(1, NOON, "学校附近", 31.2, 121.5);
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<TakeCareDaily> controller = Robolectric.buildActivity(TakeCareDaily.class).setup();
		TakeCareDaily daily = controller.get();
		final ListView list = (ListView) daily.findViewById(R.id.monitorlog_listView);
		waitFor(() -> list.getChildCount() == 2);
		daily.findViewById(R.id.btn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		located(2, NOON + 600, "公园附近", 31.3, 121.6);
		controller.pause().resume();// the list reloads with the new fix
		waitFor(() -> list.getChildCount() == 3);
		// Child 1 is the newer fix at NOON+600, directly under the shared date row.
		list.getChildAt(1).findViewById(R.id.cb_delete).performClick();
		daily.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		waitFor(() -> list.getChildCount() == 2);
		// After the deletion, only the school fix remains under the date row.
		assertEquals("学校附近", text(list.getChildAt(1), R.id.remotemonitor_tv_record));
	}

	@Test
	public void anAddressFoundAfterItsWaitIsNotGivenToAnotherRecord() throws Exception {
		loggedIn("13800000087", "secret87");
		app.deviceId = "8007";
		// Record 1 has no address, so the screen looks one up; record 2, a day earlier, already
		// has its own.
		located(1, NOON, null, 31.2, 121.5);
		located(2, NOON - 86400, "学校附近", 31.3, 121.6);
		final CountDownLatch held = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {// the list's load waits until the screen is up
			// Both tasks block on the latch until countDown after launch, which holds back the
			// list's load.
			EventHandlingPoolUtils.newInstance().execute(() -> {
				try {
					held.await();
				} catch (InterruptedException e) {
				}
			});
		}
		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		held.countDown();
		Thread.sleep(13000);// the load waits 12 s for the first record's address, which comes after
		final ListView list = (ListView) daily.findViewById(R.id.monitorlog_listView);
		waitFor(() -> list.getChildCount() == 4);
		// Child 3 is the older record 2, which keeps its own address instead of taking the one
		// found late for record 1.
		assertEquals("学校附近", text(list.getChildAt(3), R.id.remotemonitor_tv_record));
	}

	@Test
	public void anEventPushedInEditModeIsListedAndCanBeDeleted() throws Exception {
		loggedIn("13800000088", "secret88");
		app.deviceId = "8008";
		server.store.report("8008", "sz_events", "[{\"cb\":\"1:arrive:" + fix("8008", NOON, 31.1, 121.1) + "\",\"desc\":\"到了学校\"}]");
		TakeCareDaily daily = launch(TakeCareDaily.class, null);
		showMessageCenter(daily);
		final ListView list = (ListView) daily.findViewById(R.id.listView1);
		waitFor(() -> messages(list).equals(Arrays.asList("到了学校")));
		daily.findViewById(R.id.btn_edit).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		inFront(true);
		// With the app in front, the pushed leave event, whose token points to a fix 600 s after
		// the arrival, reaches the open list even in edit mode.
		push("8008", "1:leave:" + fix("8008", NOON + 600, 31.2, 121.2), "离开了学校");
		// Three children: one date row and two events of the same day.
		waitFor(() -> list.getChildCount() == 3);
		// Child 1 is the pushed event, the newest.
		list.getChildAt(1).findViewById(R.id.cb_delete).performClick();
		daily.findViewById(R.id.btn_del).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		assertEquals(Arrays.asList("到了学校"), messages(list));
	}

	@Test
	public void theMessageCenterStopsListeningWhenTheScreenCloses() throws Exception {
		loggedIn("13800000089", "secret89");
		app.deviceId = "8009";
		// Runs the whole lifecycle through to destroy; afterwards no receiver is left for
		// refreshNewMessage.
		Robolectric.buildActivity(TakeCareDaily.class).setup().pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent("refreshNewMessage")).isEmpty());
	}

	/** Opens the message center's page, the screen drawing its frames until the pager has settled. */
	private void showMessageCenter(TakeCareDaily daily) {
		daily.findViewById(R.id.rb_message_center).performClick();
		View pager = daily.findViewById(R.id.viewPager);
		// A bitmap the size of the pager; 60 draws, each followed by 16 ms of looper time, give
		// about 960 ms for the page change to settle.
		Canvas canvas = new Canvas(Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 60; frame++) {
			pager.getRootView().draw(canvas);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
	}

	/** The watch's fix for an event of its own, as gps_loc answers it; returns the event's token. */
	private int fix(String device, long ts, double lat, double lng) {
		// The range of 300 is the radius the detail map's circle is expected to take.
		return server.store.report(device, "gps_loc", "{\"from\":2,\"timestamp\":" + ts + ",\"range\":300,\"latitude\":"
				+ lat + ",\"longitude\":" + lng + ",\"battery\":80,\"addr\":\"上海\"}");
	}

	/** A fix of the watch as the remote care screen keeps it; a null address is not looked up yet. */
	private void located(int tk, long ts, String address, double lat, double lng) throws Exception {
		JSONArray gps = new JSONArray().put(new JSONObject().put("latitude", lat).put("longitude", lng)
				.put("from", 2).put("range", 30).put("timestamp", ts));
		StoreMonitorLog.getInstance(app).storeLocationDataToRemoteMonitor(null, tk, ts, address, null, null, null,
				true, false, gps, CMD_TYPE.NORMAL_LOC);
	}

	/** Pulls the list down as far as the refresh starts. */
	private void pull(Activity activity, int id) throws Exception {
		SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(id);
		// Asserts the layout is visible first, so pulling a hidden list fails the test instead of
		// refreshing.
		assertEquals(View.VISIBLE, layout.getVisibility());
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
	}

	private List<String> stored(String device) {
		List<String> messages = new ArrayList<String>();
		Cursor cursor = SQLiteDBHelper.getInstance(app).rawQuery(
				"select message from pushmsg_table where did = ? order by dateTime desc", new String[] { device });
		while (cursor.moveToNext()) {
			messages.add(cursor.getString(0));
		}
		cursor.close();
		return messages;
	}
}
