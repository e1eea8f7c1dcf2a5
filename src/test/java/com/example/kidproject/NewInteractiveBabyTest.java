package com.example.kidproject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belratro.db.BabyInteraction;
import com.belratro.db.Device;
import com.custom.util.AudioUtils;
import com.custom.util.ConstantParams;
import com.example.secondbracelet.activity.MainPage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class NewInteractiveBabyTest extends AppTestCase {
	/**
	 * The watch every test talks to; rowsInDatabase and sentEarlier both key their rows on it.
	 */
	private static final String DEV = "86000009";

	/** The chat of the watch DEV, once it has loaded what the phone keeps. */
	private NewInteractiveBaby open() throws Exception {
		loggedIn("13800000009", "secret9");
		app.deviceId = DEV;
		NewInteractiveBaby chat = launch(NewInteractiveBaby.class, null);
		// A one-element array, because the anonymous task and the waitFor lambda can only share a
		// final local.
		final boolean[] loaded = new boolean[1];
		new AsyncTask<Void, Void, Void>() {// runs after the chat's own load, on the same serial executor
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				loaded[0] = true;
			}
		}.execute();
		// Once onPostExecute has set the flag, the chat's own load, queued earlier on the same
		// serial executor, has finished as well.
		waitFor(() -> loaded[0]);
		return chat;
	}

	private ListView list(NewInteractiveBaby chat) {
		return (ListView) chat.findViewById(R.id.listView1);
	}

	/** The row the chat shows for a message, as its adapter makes it. */
	private View row(NewInteractiveBaby chat, int position) {
		ListView list = list(chat);
		// A null convertView makes the adapter build a fresh row for the position, whatever the
		// ListView itself has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private int rowsInDatabase() {
		// Counts every message kept for DEV, sent or received, and closes the cursor before
		// returning.
		Cursor cursor = BabyInteraction.selectWithQuery(app, null, "did=?", new String[] { DEV }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** A text sent earlier, as the chat keeps it. */
	private void sentEarlier(String text, long nativeTime) {
		// Goes straight into the table, so an open chat shows it only after a reload; nativeTime
		// sets its place, with earlier times coming first in the list.
		new BabyInteraction(app, 0, text, "发送成功", null, -1, DEV, "3", nativeTime, 0).insert();
	}

	@Test
	public void aTextReachesTheWatchAndShowsInTheChat() throws Exception {
		final NewInteractiveBaby chat = open();
		((EditText) chat.findViewById(R.id.editText1)).setText("晚上好");
		chat.findViewById(R.id.rl_send).performClick();
		// Sending is asynchronous, so the test waits for the success toast before reading any
		// results.
		waitFor(() -> "信息发送成功".equals(lastToast()));

		assertEquals("晚上好", server.store.commands("hello_lt").get(0).params.get("txt"));
		assertEquals(1, list(chat).getAdapter().getCount());
		View row = row(chat, 0);
		assertEquals("晚上好", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		assertEquals("发送成功", ((TextView) row.findViewById(R.id.textView3)).getText().toString());
		assertEquals(1, rowsInDatabase());
	}

	@Test
	public void anEmptyTextIsRefused() throws Exception {
		NewInteractiveBaby chat = open();
		((EditText) chat.findViewById(R.id.editText1)).setText("   ");
		chat.findViewById(R.id.rl_send).performClick();

		// No wait here: a blank text is refused at once on the click.
		assertEquals(chat.getString(R.string.sendMessageIllegalMessage), lastToast());
		assertEquals(0, list(chat).getAdapter().getCount());
		assertTrue(server.store.commands("hello_lt").isEmpty());
	}

	@Test
	public void anEmoticonGoesIntoTheText() throws Exception {
		NewInteractiveBaby chat = open();
		chat.findViewById(R.id.rl_show_normal_message).performClick();
		// Runs what the click posted to the main looper, so that the emoticon grid is shown.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) chat.findViewById(R.id.gridView1);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Clicks the third cell, position 2.
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		shadowOf(Looper.getMainLooper()).idle();

		Spanned text = ((EditText) chat.findViewById(R.id.editText1)).getText();
		assertEquals("\u2665", text.toString());
		// The plain text is that single character, with one ImageSpan over it drawing the
		// emoticon.
		assertEquals(1, text.getSpans(0, 1, ImageSpan.class).length);
	}

	@Test
	public void theWatchsMessagesAreDownloadedListedInOrderAndPlayed() throws Exception {
		byte[] newer = "newer recording".getBytes(), older = "older recording".getBytes();
		List<JSONObject> left = server.store.area("hello/" + DEV, new ArrayList<JSONObject>());
		// The later entry goes first in the server's list, so the row order asserted below shows
		// the chat sorting by ts: row 0 is a.amr (ts 1700000000, len 10) and row 1 is b.amr (ts
		// 1700000600, len 15).
		String first = String.valueOf(server.store.newToken()), second = String.valueOf(server.store.newToken());
		left.add(new JSONObject().put("tk", second).put("fn", "b.amr").put("r", server.store.putFile(newer))
				.put("len", "15").put("ts", 1700000600L));
		left.add(new JSONObject().put("tk", first).put("fn", "a.amr").put("r", server.store.putFile(older))
				.put("len", "10").put("ts", 1700000000L));
		final NewInteractiveBaby chat = open();
		chat.findViewById(R.id.iv_refresh).performClick();
		waitFor(() -> list(chat).getAdapter().getCount() == 2);

		// Each download lands under audioPath by its fn and holds the bytes kept under its
		// receipt.
		assertArrayEquals(older, Files.readAllBytes(new File(ConstantParams.audioPath + "a.amr").toPath()));
		assertArrayEquals(newer, Files.readAllBytes(new File(ConstantParams.audioPath + "b.amr").toPath()));
		assertEquals(2, rowsInDatabase());
		for (int i = 0; i < 2; i++) {
			View row = row(chat, i);
			assertEquals(i == 0 ? "10'" : "15'", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			DataSource source = DataSource.toDataSource(ConstantParams.audioPath + (i == 0 ? "a.amr" : "b.amr"));
			// ShadowMediaPlayer needs media info for a source before it can play it; here the clip
			// is 1000 ms long and ready after 0 ms.
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
			row.findViewById(R.id.ll_len).performClick();
			// The shared player now takes its source from the row just clicked.
			assertEquals(source, shadowOf(AudioUtils.mediaplayer()).getDataSource());
			assertTrue(AudioUtils.mediaplayer().isPlaying());
		}
	}

	@Test
	public void aPushedVoiceMessageShowsInTheOpenChat() throws Exception {
		byte[] voice = "pushed recording".getBytes();
		// The token that report returns names the kept answer; the push below carries it after the
		// 0:hello_record: prefix.
		int tk = server.store.report(DEV, "record_manifest", new JSONObject().put("fn", "c.amr")
				.put("r", server.store.putFile(voice)).put("len", "10").put("ts", 1700000000L).toString());
		new Device.Builder(app, DEV).nameOfKid("小明").build().insert();
		final NewInteractiveBaby chat = open();
		inFront(true);
		// With the app in front and tab 1 current, the push goes to the open chat; currentTab is
		// static, so the finally block puts it back for later tests.
		MainPage.currentTab = 1;
		try {
			push(DEV, "0:hello_record:" + tk, "");
			waitFor(() -> list(chat).getAdapter().getCount() == 1);
		} finally {
			MainPage.currentTab = 0;
		}
		assertEquals("10'", ((TextView) row(chat, 0).findViewById(R.id.textView1)).getText().toString());
		assertArrayEquals(voice, Files.readAllBytes(new File(ConstantParams.audioPath + "c.amr").toPath()));
	}

	@Test
	public void aRefreshRequestReloadsTheChat() throws Exception {
		final NewInteractiveBaby chat = open();
		// This message is kept after the chat has loaded, so the list stays empty until the
		// broadcast makes the chat reload.
		sentEarlier("from elsewhere", 1700000000L);
		app.sendBroadcast(new Intent("interactive_baby_refresh"));
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
	}

	@Test
	public void aPullAfterClearingTheChatLeavesItReloadable() throws Exception {
		for (int i = 0; i < 6; i++) {// more than the five the chat shows first
			sentEarlier("old " + i, 1700000000L + i);
		}
		final NewInteractiveBaby chat = open();
		chat.findViewById(R.id.iv_garbage).performClick();
		// Confirms the clearing in the dialog; rl_pos is its positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		waitFor(() -> list(chat).getAdapter().getCount() == 0);
		SwipeRefreshLayout refresh = (SwipeRefreshLayout) chat.findViewById(R.id.swipeRefreshLayout);
		// SwipeRefreshLayout keeps its listener in the private mListener, so reflection is used to
		// call onRefresh as a real pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		refresh.setRefreshing(true);// pulled down
		((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
		// The pull is over once the layout stops refreshing.
		waitFor(() -> !refresh.isRefreshing());

		sentEarlier("new", 1700000100L);
		app.sendBroadcast(new Intent("interactive_baby_refresh"));
		// A message kept after the clearing and the pull still shows on reload, so the pull on an
		// empty chat did not stop later loads.
		waitFor(() -> list(chat).getAdapter().getCount() == 1);
	}

	@Test
	public void aLongPressDeletesAMessageFromTheListAndTheDatabase() throws Exception {
		sentEarlier("first", 1700000000L);
		sentEarlier("second", 1700000100L);
		final NewInteractiveBaby chat = open();
		waitFor(() -> list(chat).getAdapter().getCount() == 2);

		// A long press on row 0, the earlier message, opens the confirm dialog.
		row(chat, 0).findViewById(R.id.textView1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_pos).performClick();
		// Deletion is synchronous: the list and the table change without a wait.
		assertEquals(1, list(chat).getAdapter().getCount());
		assertEquals("second", ((TextView) row(chat, 0).findViewById(R.id.textView1)).getText().toString());
		assertEquals(1, rowsInDatabase());
	}
}
