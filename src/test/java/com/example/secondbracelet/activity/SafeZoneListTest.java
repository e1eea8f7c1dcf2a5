/*
 * Drives the safe zone screens end to end: the list, the map where a point is picked, the update
 * form, the detail view and the place search. Each screen is launched separately from the intent
 * the previous one started, and `returnTo` hands results back up the chain. Afterwards the zones
 * are read back from the server through `HttpUtils`, or from the `seczone` commands it recorded.
 * `@Before` logs in and picks the device first, so every test works on that device's zones.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.LatLng;
import com.belratro.db.SafeZone;
import com.custom.util.HttpUtils;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.kidproject.SafeZoneDetail;
import com.example.kidproject.SafeZoneMapShow;
import com.example.kidproject.SafeZonePoiSerach;
import com.example.kidproject.SafeZoneUpdate;
import com.example.push.DemoApplication;
import com.example.standin.Store;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SafeZoneListTest extends AppTestCase {
	/**
	 * Used both as the app's chosen device and as the key for reading and writing zones on the
	 * server.
	 */
	private static final String DEVICE = "860001";

	@Before
	public void childChosen() {
		loggedIn("13800000007", "secret7");
		DemoApplication.getInstance().deviceId = DEVICE;
	}

	@Test
	public void aZoneAddedOnTheMapWithNameAndTimesIsListed() throws Exception {
		SafeZoneList list = launch(SafeZoneList.class, null);
		// With no zones the list has a single row, and clicking it starts the map in ADD mode.
		ListView rows = waitForRows(list, 0);
		rows.performItemClick(null, 0, 0);
		Intent toMap = nextStarted(list);
		assertEquals("ADD", toMap.getStringExtra("STARTFROM"));
		SafeZoneMapShow map = launch(SafeZoneMapShow.class, toMap);
		map(map).clickMap(new LatLng(31.2, 121.5));
		// The picked point is shown as latitude and longitude with five decimals, so 31.2, 121.5
		// becomes "31.20000,121.50000".
		waitForText(map, R.id.add_safe_guard_address, "31.20000,121.50000");
		map.findViewById(R.id.rl_set_safe_ground).performClick();
		Intent toUpdate = nextStarted(map);
		SafeZoneUpdate update = launch(SafeZoneUpdate.class, toUpdate);
		name(update, "学校");
		update.findViewById(R.id.rl_into_ground_time).performClick();
		TimePicker time = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1);
		time.setCurrentHour(7);
		time.setCurrentMinute(5);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		// The picked hour and minute show as zero-padded "07:05".
		assertEquals("07:05", text(update, R.id.into_time));
		update.findViewById(R.id.rl_ok).performClick();
		returnTo(map, toUpdate, update);
		returnTo(list, toMap, map);

		waitForRows(list, 1);
		assertEquals("学校", row(rows, 0, R.id.textView1));
		assertEquals("31.20000,121.50000", row(rows, 0, R.id.textView2));
		JSONObject zone = new JSONObject(HttpUtils.newInstance(app).getSafeZone(DEVICE).getResp()).getJSONObject("1")
				.getJSONObject("p");
		// Times are stored as hour times 100 plus minutes: 07:05 gives 705. The end time 1700,
		// days 31 and radius 500 are what the form saves when they are left untouched.
		assertEquals(705, zone.getInt("in_ts"));
		assertEquals(1700, zone.getInt("out_ts"));
		assertEquals(31, zone.getInt("days"));
		assertEquals(500, zone.getInt("radius"));
		assertEquals(121.5, zone.getDouble("longitude"), 1e-9);
	}

	@Test
	public void editingAZoneChangesIt() throws Exception {
		// Both zones use the values in `addZone`, so the detail shows 08:00 and 16:00 from in_ts
		// 800 and out_ts 1600, and days 31 shows as Monday to Friday.
		addZone("家", 31.1, 121.1);
		addZone("学校", 31.3, 121.3);
		SafeZoneList list = launch(SafeZoneList.class, null);
		ListView rows = waitForRows(list, 2);
		rows.performItemClick(null, 0, 0);
		Intent toMap = nextStarted(list);
		SafeZoneMapShow map = launch(SafeZoneMapShow.class, toMap);
		map.findViewById(R.id.rl_set_safe_ground).performClick();
		SafeZoneDetail detail = launch(SafeZoneDetail.class, nextStarted(map));
		assertEquals("家 08:00 16:00 星期一二三四五", text(detail, R.id.ground_name) + " " + text(detail, R.id.into_time)
				+ " " + text(detail, R.id.out_time) + " " + text(detail, R.id.avail_time));
		// Edit mode lets a new map click move the zone.
		map.findViewById(R.id.iv_edit).performClick();
		map(map).clickMap(new LatLng(31.15, 121.15));
		waitForText(map, R.id.add_safe_guard_address, "31.15000,121.15000");
		map.findViewById(R.id.rl_set_safe_ground).performClick();
		Intent toUpdate = nextStarted(map);
		// The update form learns it is editing rather than adding from this extra, and it is
		// prefilled with the old name.
		assertEquals("update_info", toUpdate.getStringExtra("edit_from"));
		SafeZoneUpdate update = launch(SafeZoneUpdate.class, toUpdate);
		assertEquals("家", text(update, R.id.ground_name));
		name(update, "奶奶家");
		update.findViewById(R.id.rl_ok).performClick();
		returnTo(map, toUpdate, update);
		returnTo(list, toMap, map);

		waitForRows(list, 2);
		assertEquals("奶奶家", row(rows, 0, R.id.textView1));
		assertEquals("31.15000,121.15000", row(rows, 0, R.id.textView2));
		// The second zone keeps its place and name, so the edit changed only the first.
		assertEquals("学校", row(rows, 1, R.id.textView1));
	}

	@Test
	public void deletingAZoneRemovesThatOneOnly() throws Exception {
		addZone("家", 31.1, 121.1);
		addZone("学校", 31.3, 121.3);
		SafeZoneList list = launch(SafeZoneList.class, null);
		ListView rows = waitForRows(list, 2);
		// The long-click listener is called directly, as on a long press of row 0.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		waitForRows(list, 1);
		assertEquals("学校", row(rows, 0, R.id.textView1));
		assertEquals("删除成功", lastToast());
		List<Store.Command> deletes = server.store.commands("seczone");
		Store.Command delete = deletes.get(deletes.size() - 1);
		// The last `seczone` command is the delete: action "1" with the zone's id and no alias.
		assertEquals("1", delete.params.get("action"));
		assertEquals("1", delete.params.get("id"));
		assertEquals(null, delete.params.get("alias"));
		JSONObject left = new JSONObject(HttpUtils.newInstance(app).getSafeZone(DEVICE).getResp());
		// Zones are keyed by id from 1, so after deleting the first only "2" remains.
		assertEquals("[\"2\"]", String.valueOf(left.names()));

		// reopened, the list comes from the phone's copy
		ListView again = waitForRows(launch(SafeZoneList.class, null), 1);
		assertEquals("学校", row(again, 0, R.id.textView1));
	}

	@Test
	public void aZoneWithoutNameIsRefused() throws Exception {
		// The extras an add from the map would carry, with no existing zone names.
		Intent intent = new Intent().putExtra("edit_from", "add_info").putExtra("latitude", 31.2)
				.putExtra("longitude", 121.5).putExtra("radius", 500).putExtra("addr", "31.20000,121.50000")
				.putStringArrayListExtra("zonename", new ArrayList<String>());
		SafeZoneUpdate update = launch(SafeZoneUpdate.class, intent);
		update.findViewById(R.id.rl_ok).performClick();
		// Saving with no name is refused with a toast.
		assertEquals(app.getString(R.string.safezone_not_null), lastToast());
		// An empty name in the dialog is also refused, and the dialog stays open.
		name(update, "");
		assertEquals(app.getString(R.string.safezone_update_input_illegal_dialog), lastToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// No zone command reached the server and the form is still open.
		assertTrue(server.store.commands("seczone").isEmpty());
		assertFalse(update.isFinishing());
	}

	@Test
	public void aSearchFindsTheAddressTyped() throws Exception {
		// The extras the list gives the map in ADD mode with no zones.
		Intent intent = new Intent().putExtra("STARTFROM", "ADD").putExtra("ITEMINDEX", 0)
				.putStringArrayListExtra("SAFEADDRESS", new ArrayList<String>())
				.putStringArrayListExtra("zonename", new ArrayList<String>());
		SafeZoneMapShow map = launch(SafeZoneMapShow.class, intent);
		map.findViewById(R.id.ll_search).performClick();
		Intent toSearch = nextStarted(map);
		SafeZonePoiSerach search = launch(SafeZonePoiSerach.class, toSearch);
		((TextView) search.findViewById(R.id.poiserach_keyWord)).setText("人民广场");
		final ListView tips = (ListView) search.findViewById(R.id.listView1);
		// Typing the keyword is enough to load the tips; the wait holds until exactly one matches.
		waitFor(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
		assertEquals("人民广场", row(tips, 0, R.id.textView1));
		tips.performItemClick(null, 0, 0);
		returnTo(map, toSearch, search);

		// The search screen's result carries the chosen point as "lat" and "lng".
		Intent picked = shadowOf(search).getResultIntent();
		LatLng point = new LatLng(picked.getDoubleExtra("lat", 0), picked.getDoubleExtra("lng", 0));
		waitForText(map, R.id.add_safe_guard_address,
				String.format(java.util.Locale.US, "%.5f,%.5f", point.latitude, point.longitude));
		// The marker and the circle are both placed on the chosen point.
		assertEquals(point.latitude, map(map).getMarkers().get(0).getPosition().latitude, 1e-9);
		assertEquals(point.longitude, map(map).getCircles().get(0).getCenter().longitude, 1e-9);
	}

	@Test
	public void clearingTheDaysThenCancellingKeepsTheZonesDays() throws Exception {
		addZone("家", 31.1, 121.1);
		// Extras for editing zone 1 as `addZone` stored it, with days 31.
		Intent intent = new Intent().putExtra("edit_from", "update_info").putExtra("latitude", 31.1)
				.putExtra("longitude", 121.1).putExtra("radius", 300).putExtra("addr", "31.1,121.1").putExtra("alias", "家")
				.putExtra("in_ts", 800).putExtra("out_ts", 1600).putExtra("days", 31).putExtra("safezone_id", 1)
				.putExtra("ITEMINDEX", 0).putStringArrayListExtra("zonename", new ArrayList<String>(Arrays.asList("家")));
		final SafeZoneUpdate update = launch(SafeZoneUpdate.class, intent);
		update.findViewById(R.id.rl_available_time).performClick();
		Dialog days = ShadowDialog.getLatestDialog();
		// Clicking the workday box clears the days picked so far.
		days.findViewById(R.id.cb_workday).performClick();
		days.findViewById(R.id.rl_pos).performClick();
		// After the positive button, the negative one cancels, so the cleared days must not stick.
		days.findViewById(R.id.rl_nag).performClick();
		assertEquals("星期一二三四五", text(update, R.id.avail_time));
		update.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> update.isFinishing());
		JSONObject zone = new JSONObject(HttpUtils.newInstance(app).getSafeZone(DEVICE).getResp()).getJSONObject("1")
				.getJSONObject("p");
		// The saved zone keeps days 31, so cancelling discarded the cleared choice.
		assertEquals(31, zone.getInt("days"));
	}

	@Test
	public void leavingTheAddScreenBeforeAFixStopsLocating() throws Exception {
		Intent intent = new Intent().putExtra("STARTFROM", "ADD").putExtra("ITEMINDEX", 0)
				.putStringArrayListExtra("SAFEADDRESS", new ArrayList<String>())
				.putStringArrayListExtra("zonename", new ArrayList<String>());
		// The screen starts locating on creation and is destroyed before any fix arrives.
		Robolectric.buildActivity(SafeZoneMapShow.class, intent).setup().pause().stop().destroy();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// A fix delivered after the screen is gone, and 12 seconds of main-thread time, must
		// produce no dialog and no toast.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(lastToast());
	}

	/** A zone set earlier, as the app sends it. */
	private void addZone(String alias, double lat, double lng) {
		// Sends the zone through the same builder and packing the app uses; status 200 means the
		// server stored it. Each call adds a zone, and the first gets id 1.
		assertEquals(200, (int) HttpUtils.newInstance(app).setSafeZone(DEVICE, new SafeZone.Builder(app, DEVICE)
				.alias(alias).addr(lat + "," + lng).latitude(lat).longitude(lng).radius(300).in_ts(800)
				.out_ts(1600).days(31).safe_level(6).build().packHashMapData(0)).getStatus());
	}

	private ListView waitForRows(Activity list, final int zones) throws Exception {
		final ListView rows = (ListView) list.findViewById(R.id.listView1);
		// The list always has one more row than there are zones, so two zones mean three rows.
		waitFor(() -> rows.getAdapter().getCount() == zones + 1);
		// the list starts two downloads: the last one is shown too before a row is acted on
		settle();
		waitFor(() -> rows.getAdapter().getCount() == zones + 1);
		return rows;
	}

	private void name(SafeZoneUpdate update, String name) {
		update.findViewById(R.id.rl_groundname).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.customer_edit)).setText(name);
		dialog.findViewById(R.id.rl_pos).performClick();
	}

	/** Hands the finished screen's result to the one that started it. */
	private void returnTo(Activity parent, Intent started, final Activity child) throws Exception {
		// Separately launched activities are not linked, so after the child finishes, its result
		// code and intent are passed to the parent by hand.
		waitFor(() -> child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private AMap map(SafeZoneMapShow map) {
		// The map comes from the fragment the screen adds under the "map" tag.
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentByTag("map")).getMap();
	}

	private void waitForText(final Activity activity, final int id, final String text) throws Exception {
		waitFor(() -> text.equals(text(activity, id)));
	}

	private static String row(ListView rows, int position, int id) {
		// Asks the adapter for a new row view, so rows can be read without layout.
		return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(id)).getText().toString();
	}
}
