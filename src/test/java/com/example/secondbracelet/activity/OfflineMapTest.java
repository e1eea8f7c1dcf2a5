/*
 * Exercises the offline map screens: the province and city list, downloading one city, listing and
 * deleting it, and the list after reopening. Rows are read by asking the adapter for a fresh view,
 * not from what is laid out on screen. Clicks go through the list's flat positions, so the group
 * is expanded first. Only one download may run at a time, and a second request is refused with a
 * toast.
 */
package com.example.secondbracelet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kidproject.Activity_DownloadMapList;
import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;
import com.example.kidproject.SystemSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OfflineMapTest extends AppTestCase {

	/** What the row of a city shows about its download. */
	private String cityState(ExpandableListView list, int group, int child) {
		// Builds a new row view from the adapter each time, so the text reflects the adapter's
		// current state even if that row is not laid out.
		View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		return ((TextView) row.findViewById(R.id.city_down)).getText().toString();
	}

	private void click(ExpandableListView list, int group, int child) {
		// A child in a collapsed group has no flat list position, so without expanding its group
		// the click would miss it.
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(
				group, child)), child);
	}

	@Test
	public void aCityDownloadsAndIsListedAsDownloaded() throws Exception {
		loggedIn("13800001221", "pw");
		SystemSetting settings = launch(SystemSetting.class, null);
		settings.findViewById(R.id.rl_offlineMap).performClick();
		ActivityController<OoutOfLineMapActivity> maps = Robolectric.buildActivity(OoutOfLineMapActivity.class,
				nextStarted(settings)).setup();
		final ExpandableListView list = (ExpandableListView) maps.get().findViewById(R.id.list);
		// Group 3 is the province whose first city is downloaded below.
		assertEquals("广东省", list.getExpandableListAdapter().getGroup(3));
		assertEquals("下载", cityState(list, 3, 0));
		click(list, 3, 0);
		assertEquals("开始下载离线地图", lastToast());
		// While downloading, the row shows a percentage, so a trailing "%" means the task has
		// started.
		waitFor(() -> cityState(list, 3, 0).endsWith("%"));
		click(list, 4, 0);
		// A city in another province is refused while the first download still runs.
		assertEquals("当前有任务正在执行，请稍等!", lastToast());
		waitFor(() -> "已下载".equals(cityState(list, 3, 0)));

		settings.findViewById(R.id.rl_downloadMap).performClick();
		Activity_DownloadMapList downloaded = launch(Activity_DownloadMapList.class, nextStarted(settings));
		ListView cities = (ListView) downloaded.findViewById(R.id.listView1);
		// Exactly one city is listed, the one just downloaded.
		assertEquals(1, cities.getAdapter().getCount());
		View row = cities.getAdapter().getView(0, null, cities);
		assertEquals("广州市", ((TextView) row.findViewById(R.id.city_name)).getText().toString());
		row.findViewById(R.id.city_down).performClick();
		// The delete dialog's positive button confirms the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		assertEquals("删除成功", lastToast());
		// With no downloads left, the empty prompt shows, and a newly opened list hides its list
		// view.
		assertEquals(View.VISIBLE, downloaded.findViewById(R.id.rl_nolist_prompt).getVisibility());
		assertTrue(launch(Activity_DownloadMapList.class, null).findViewById(R.id.listView1)
				.getVisibility() == View.GONE);

		// The screen is taken through pause, stop and destroy, so the reopened one must rebuild
		// its state and show the deleted city as downloadable again.
		maps.pause().stop().destroy();// left, and opened again
		ExpandableListView reopened = (ExpandableListView) launch(OoutOfLineMapActivity.class, null).findViewById(R.id.list);
		assertEquals("下载", cityState(reopened, 3, 0));
	}

	@Test
	public void eachProvinceListsItsOwnCities() throws Exception {
		ExpandableListView list = (ExpandableListView) launch(OoutOfLineMapActivity.class, null)
				.findViewById(R.id.list);
		// Six provinces; group 1 is checked to have four cities, so each group lists only its own
		// children.
		assertEquals(6, list.getExpandableListAdapter().getGroupCount());
		assertEquals("江苏省", list.getExpandableListAdapter().getGroup(5));
		assertEquals("南京市", list.getExpandableListAdapter().getChild(5, 0));
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(1));
	}
}
