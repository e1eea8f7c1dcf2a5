/*
 * Tests the day-history map and the monitor-log map. Each test's device has a list of fix JSON
 * strings in the server's "fixes" area; fix() builds each one from a local yyyy-MM-dd HH:mm time
 * converted to epoch seconds. open() launches HistoryActivity with the device and the day to show,
 * and the assertions read the AMap found by its fragment tag. A day of n fixes (n of 2 or more)
 * draws 2n + 1 markers: each fix as a point, each again on the line, plus the playback marker that
 * player() finds by its icon. Clearing the fixes between visits shows whether a day came from the
 * local database or from the server again.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.belratro.serverdata.model.GPS;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HistoryActivityTest extends AppTestCase {
	private static final String DEVICE = "dev6";

	@Before
	public void watch() {
		loggedIn("13800000061", "pw");
		// Runs before each test, so every test uses this device with a logged-in account.
		app.deviceId = DEVICE;
	}

	@Test
	public void aDayWithFixesDrawsItsTrackAndPlaysItBack() throws Exception {
		fix("2024-03-05 08:00", 31.20, 121.40);
		fix("2024-03-05 09:00", 31.21, 121.41);
		fix("2024-03-05 10:00", 31.22, 121.42);
		fix("2024-03-06 08:00", 31.30, 121.50);
		HistoryActivity history = open("2024-03-05");
		final AMap map = map(history, "historymap");
		// each fix once as a point, once on the line, and the playback marker
		waitFor(() -> map.getMarkers().size() == 7);
		// The 03-06 fix lies outside the day and adds no marker: three fixes give 3 * 2 + 1 = 7.
		assertEquals(2, map.getPolylines().size());
		Marker player = player(map);
		// Playback starts at the day's first fix.
		assertEquals(new LatLng(31.20, 121.40), player.getPosition());

		Marker nine = null;
		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition().equals(new LatLng(31.21, 121.41))) {
				nine = marker;
			}
		}
		map.clickMarker(nine);
		assertEquals("03-05 09:00:00", text(map.getInfoWindowView(), R.id.info_time));
		assertEquals("WIFI定位", text(map.getInfoWindowView(), R.id.info_s_c));
		// The address arrives later; here it is the coordinates formatted to five places.
		waitFor(() -> "31.21000,121.41000".equals(text(map.getInfoWindowView(), R.id.info_address)));

		// After 13 seconds of looper time the playback marker has moved on to the third fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(new LatLng(31.22, 121.42), player.getPosition());
	}

	@Test
	public void aDayWithoutFixesSaysSoAndTheCalendarPicksAnother() throws Exception {
		// The first day of the current month, so the cell picked on the calendar, which opens on
		// this month, has fixes.
		String first = new SimpleDateFormat("yyyy-MM-").format(Calendar.getInstance().getTime()) + "01";
		fix(first + " 00:10", 31.20, 121.40);
		fix(first + " 00:20", 31.21, 121.41);
		HistoryActivity history = open("2024-03-04");
		waitFor(() -> "服务器与本地无当日数据".equals(lastToast()));
		View calendar = history.findViewById(R.id.cal);
		assertEquals(View.VISIBLE, calendar.getVisibility());

		// Picking day 1 loads that day: two fixes give 2 * 2 + 1 = 5 markers and one line, the
		// date text updates, and the calendar hides.
		day(calendar, 1).performClick();
		final AMap map = map(history, "historymap");
		waitFor(() -> map.getMarkers().size() == 5);
		assertEquals(1, map.getPolylines().size());
		assertEquals(first, text(history.getWindow().getDecorView(), R.id.date_text));
		assertEquals(View.GONE, calendar.getVisibility());
	}

	@Test
	public void twoQuickTapsGiveEachPointItsOwnAddress() throws Exception {
		fix("2024-03-08 08:00", 31.20, 121.40);
		fix("2024-03-08 09:00", 31.21, 121.41);
		final AMap map = map(open("2024-03-08"), "historymap");
		waitFor(() -> map.getMarkers().size() == 5);
		Map<LatLng, Marker> at = new HashMap<LatLng, Marker>();
		for (Marker marker : map.getMarkers()) {
			if (marker != player(map)) {
				at.put(marker.getPosition(), marker);
			}
		}
		map.clickMarker(at.get(new LatLng(31.20, 121.40)));
		map.clickMarker(at.get(new LatLng(31.21, 121.41)));// before the first address has come
		// Lets both address lookups complete before the first marker is clicked again.
		shadowOf(Looper.getMainLooper()).idle();
		map.clickMarker(at.get(new LatLng(31.20, 121.40)));
		// The first marker must show its own address, not the one fetched for the second tap.
		assertEquals("31.20000,121.40000", text(map.getInfoWindowView(), R.id.info_address));
	}

	@Test
	public void aDayWithoutFixesShowsItsMessageForASecond() throws Exception {
		open("2024-03-04");
		waitFor(() -> "服务器与本地无当日数据".equals(lastToast()));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Along with the toast, a progress dialog shows its no-data message.
		assertEquals("当日无可用数据", shadowOf(dialog).getMessage().toString());
		// One second of looper time is enough for the dialog to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aStoredDayIsReadFromTheDatabaseOnTheSecondVisit() throws Exception {
		fix("2024-03-07 08:00", 31.20, 121.40);
		fix("2024-03-07 09:00", 31.21, 121.41);
		final AMap first = map(open("2024-03-07"), "historymap");
		waitFor(() -> first.getMarkers().size() == 5);

		// With the server's list emptied, the second visit can only draw the day from what the
		// first visit stored locally.
		fixes().clear();
		final AMap second = map(open("2024-03-07"), "historymap");
		waitFor(() -> second.getMarkers().size() == 5);
		assertEquals(1, second.getPolylines().size());
	}

	@Test
	public void todayIsAskedOfTheServerOnEveryVisit() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		fix(today + " 00:00", 31.20, 121.40);
		final AMap first = map(open(today), "historymap");
		// A single fix draws one marker, not 2n + 1; the second visit's five markers show that the
		// added fix was fetched from the server again.
		waitFor(() -> first.getMarkers().size() == 1);

		fix(today + " 00:01", 31.21, 121.41);
		final AMap second = map(open(today), "historymap");
		waitFor(() -> second.getMarkers().size() == 5);
	}

	@Test
	public void aMonitorLogShowsItsPoint() throws Exception {
		GPS gps = new GPS();
		gps.setLatitude(31.25);
		gps.setLongitude(121.45);
		// Epoch seconds, as in the server's fix reports.
		gps.setTimeStamp(1709600000L);
		gps.setFrom(2);
		gps.setRange(35);
		gps.setAddr("学校门口");
		ArrayList<GPS> list = new ArrayList<GPS>();
		list.add(gps);
		LogMapActivity log = launch(LogMapActivity.class,
				new Intent(app, LogMapActivity.class).putParcelableArrayListExtra("GPS", list));
		AMap map = map(log, "map");
		assertEquals(1, map.getMarkers().size());
		assertEquals(new LatLng(31.25, 121.45), map.getMarkers().get(0).getPosition());
		assertEquals("学校门口", text(map.getInfoWindowView(), R.id.info_address));
		// The second info line combines the source (from 2) with the range as the accuracy in
		// metres.
		assertEquals("WIFI定位-精度:35米", text(map.getInfoWindowView(), R.id.info_s_s));
	}

	/** The watch reports a fix (local time yyyy-MM-dd HH:mm) by WiFi. */
	private void fix(String time, double lat, double lng) throws Exception {
		// Parsed in the default time zone and divided by 1000, because the reports carry seconds.
		long ts = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
		fixes().add("{\"latitude\":" + lat + ",\"longitude\":" + lng + ",\"timestamp\":" + ts
				+ ",\"from\":2,\"range\":40}");
	}

	private List<String> fixes() {
		Map<String, List<String>> all = server.store.area("fixes", new HashMap<String, List<String>>());
		// Creates the device's list the first time, so fix() and the clear in the database test
		// share one list.
		if (!all.containsKey(DEVICE)) {
			all.put(DEVICE, new ArrayList<String>());
		}
		return all.get(DEVICE);
	}

	private HistoryActivity open(String day) {
		return launch(HistoryActivity.class, new Intent(app, HistoryActivity.class)
				.putExtra("deviceID", DEVICE).putExtra("today", day));
	}

	private static AMap map(FragmentActivity activity, String tag) {
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getMap();
	}

	private static Marker player(AMap map) {
		for (Marker marker : map.getMarkers()) {
			// Returns the first marker with the playback icon, or null if none has been drawn yet.
			if (marker.getIcon().getResourceId() == R.drawable.ic_loc_mychildren) {
				return marker;
			}
		}
		return null;
	}

	/** The calendar's cell of a day of the shown month. */
	private static View day(View view, int day) {
		// Cells are matched by an Integer tag equal to the day number; the search is depth first
		// and returns the first match, or null if no cell matches.
		if (view instanceof TextView && Integer.valueOf(day).equals(view.getTag())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = day(((ViewGroup) view).getChildAt(i), day);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
