/*
 * Tests the step-count screen against the in-process server. Each test stores per-day counts in
 * the server's "steps" area, keyed by the device id and a yyyy-MM-dd date. It then opens the
 * activity, waits until today's count is shown, and reads the line chart's points by reflection.
 * The helpers share one device id and compute each day back from the current clock, so the stored
 * keys and the chart's MM-dd labels name the same calendar days. One test swaps the server's
 * stat_steps_with_date operation and puts the original back in a finally block.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.standin.Op;
import com.example.standin.Reply;
import com.ralvavia.view.LineChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class BabyRunnerActivityTest extends AppTestCase {
	private static final String DEV = "16000000021";
	/**
	 * The L makes the last multiplication long, so daysAgo * DAY in day() is also long; for
	 * example, 30 days is 2,592,000,000 ms, which is beyond the int range.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	/** The watch reports the steps of the day that many days ago. */
	private void watchReports(int daysAgo, int steps) {
		// A later call for the same day replaces the count, because Map.put overwrites the key;
		// the second test relies on this to change today's and yesterday's values.
		server.store.<Map<String, Integer>> area("steps", new HashMap<String, Integer>()).put(
				DEV + "/" + day(daysAgo, "yyyy-MM-dd"), steps);
	}

	private static String day(int daysAgo, String format) {
		// Subtracts whole 24-hour blocks from now: daysAgo 2 with "MM-dd" gives the chart label
		// for the day before yesterday, and with "yyyy-MM-dd" it gives the matching server key.
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() - daysAgo * DAY));
	}

	/** The chart's points: day label -> steps. */
	private static Map<String, Integer> chart(BabyRunnerActivity runner) {
		LineChart chart = (LineChart) runner.findViewById(R.id.lineChart);
		// Both lists are private fields of the chart, read by reflection; label i pairs with value
		// i of the first series.
		ArrayList<String> days = ReflectionHelpers.getField(chart, "bottomTextList");
		ArrayList<ArrayList<Integer>> data = ReflectionHelpers.getField(chart, "dataLists");
		Map<String, Integer> points = new HashMap<String, Integer>();
		for (int i = 0; i < days.size(); i++) {
			// Only the first series is read; if a label repeats, the later index wins in the map.
			points.put(days.get(i), data.get(0).get(i));
		}
		return points;
	}

	private BabyRunnerActivity open(final String steps) throws Exception {
		final BabyRunnerActivity runner = launch(BabyRunnerActivity.class, new Intent());
		// Waiting for the step text to equal the expected count ensures the fetch has finished
		// before the chart is read.
		waitFor(() -> ((TextView) runner.findViewById(R.id.tv_run_steps)).getText().toString().equals(steps));
		return runner;
	}

	@Test
	public void theWatchsStepsAreDrawnForTheirDays() throws Exception {
		loggedIn("13800000021", "pw21");
		app.deviceId = DEV;
		watchReports(0, 4200);
		watchReports(2, 3100);
		Map<String, Integer> chart = chart(open("4200"));
		// The chart has seven points although only two days were stored; a day without a report is
		// drawn as 0, as the check for yesterday shows.
		assertEquals(7, chart.size());
		assertEquals(Integer.valueOf(4200), chart.get(day(0, "MM-dd")));
		assertEquals(Integer.valueOf(3100), chart.get(day(2, "MM-dd")));
		assertEquals(Integer.valueOf(0), chart.get(day(1, "MM-dd")));
	}

	@Test
	public void pastDaysAreKeptAndOnlyTodayIsFetchedAgain() throws Exception {
		loggedIn("13800000022", "pw22");
		app.deviceId = DEV;
		watchReports(0, 4200);
		watchReports(1, 3100);
		// Finishing the first visit makes the second launch a new activity; yesterday's server
		// value then becomes 9999, but the chart must keep the 3100 it already had while today is
		// fetched again as 5000.
		open("4200").finish();
		watchReports(0, 5000);
		watchReports(1, 9999);
		Map<String, Integer> chart = chart(open("5000"));
		assertEquals(Integer.valueOf(5000), chart.get(day(0, "MM-dd")));
		assertEquals(Integer.valueOf(3100), chart.get(day(1, "MM-dd")));
	}

	@Test
	public void aReplyWithoutTheAskedDaysEndsTheLoadingWithAMessage() throws Exception {
		loggedIn("13800000024", "pw24");
		app.deviceId = DEV;
		Op steps = server.ops.get("res/stat_steps_with_date");
		// The reply has a seconds timestamp but an empty saved_steps object, so none of the asked
		// days are in it.
		server.ops.put("res/stat_steps_with_date", call -> Reply.ok("{\"ratio\":0,\"ts\":"
				+ System.currentTimeMillis() / 1000 + ",\"saved_steps\":{}}"));
		try {
			launch(BabyRunnerActivity.class, new Intent());
			waitFor(() -> "数据获取失败，请稍后重试！".equals(lastToast()));
			// The loading dialog must be closed, not left showing, once the failure toast appears.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.ops.put("res/stat_steps_with_date", steps);
		}
	}

	@Test
	public void shareHandsTheTextToTheShareService() throws Exception {
		loggedIn("13800000023", "pw23");
		app.deviceId = DEV;
		watchReports(0, 4200);
		// Cleared so that the size check below counts only this test's share.
		OnekeyShare.shares.clear();
		BabyRunnerActivity runner = open("4200");
		runner.findViewById(R.id.btn_run_share).performClick();
		// The first click opens the share choices; the second picks the Weibo entry, which should
		// record one share with the platform name and a text containing the link.
		runner.findViewById(R.id.share_sina_weibo).performClick();
		assertEquals(1, OnekeyShare.shares.size());
		assertEquals(SinaWeibo.NAME, OnekeyShare.shares.get(0).get("platform"));
		assertTrue(((String) OnekeyShare.shares.get(0).get("text")).contains("http://www.vendor.example"));
		waitFor(() -> runner.getString(R.string.share_completed).equals(lastToast()));
	}
}
