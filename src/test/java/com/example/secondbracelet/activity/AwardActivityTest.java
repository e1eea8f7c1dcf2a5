package com.example.secondbracelet.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kidproject.AppTestCase;
import com.example.kidproject.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AwardActivityTest extends AppTestCase {
	private static final String DEV = "16000000011";

	private Map<String, int[]> bonus() {
		return server.store.area("bonus", new HashMap<String, int[]>());
	}

	@Test
	public void aTargetSetInTheDialogsReachesTheStandIn() throws Exception {
		loggedIn("13800000011", "pw11");
		app.deviceId = DEV;
		final AwardActivity award = launch(AwardActivity.class, new Intent());
		waitFor(() -> text(award, R.id.addheart).equals(award.getString(R.string.set_award_target)));

		award.findViewById(R.id.addheart).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.edit_award)).setText("new bike");
		((SeekBar) editor.findViewById(R.id.seekBar1)).setProgress(10);
		editor.findViewById(R.id.unbind_btn_sure).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("new bike", ((TextView) confirm.findViewById(R.id.t_w_w)).getText().toString());
		confirm.findViewById(R.id.unbind_btn_sure).performClick();

		waitFor(() -> bonus().containsKey(DEV) && server.store.repos.containsKey("shared/aw_" + DEV)
				&& text(award, R.id.addheart).equals(award.getString(R.string.award_heart)));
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
		waitFor(() -> text(award, R.id.text_num).equals("3"));
		assertEquals("zoo trip", text(award, R.id.text_award));

		award.findViewById(R.id.addheart).performClick();
		award.findViewById(R.id.addheart).performClick();
		assertEquals("5", text(award, R.id.text_num));
		assertEquals("50%", text(award, R.id.text_r));
		waitFor(() -> bonus().get(DEV)[0] == 5);
		assertEquals(1, server.store.commands("bonus_incre").size());

		controller.pause().stop();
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
		assertTrue(!bonus().containsKey(DEV));
	}

	@Test
	public void anHuiPointsComeFromTheAwardFileAndAreTextedToTheWatch() throws Exception {
		loggedIn("13800000014", "pw14");
		app.deviceId = "17000000014";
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
		assertEquals("love:4", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals("13900000014",
				shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(4, new JSONObject(new String(server.store.repos.get("shared/aw_17000000014")))
				.getInt("count"));
	}
}
