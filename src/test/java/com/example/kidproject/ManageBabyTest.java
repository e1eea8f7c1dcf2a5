/*
 * Checks the screens that show and change a bound watch's profile, family, relation and binding
 * against the test server. Setup stores the watch from AddWatchTest under its QR text, gives it an
 * admin account with p 1 and a follower with p 0, and makes it the app's current device; most
 * tests then log in as one of these two. Most tests wait for the screen's loading dialog to close
 * before acting. Results are then read back from the watch's shared file on the server, the
 * server's device lists and recorded commands, or the app's local database and preferences.
 */
package com.example.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belratro.db.SQLiteDBHelper;
import com.custom.util.ConstantParams;
import com.custom.util.FilePreferenceStoreUtil;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.BabyInfoActivity;
import com.example.secondbracelet.activity.FamilymemberActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class ManageBabyTest extends AppTestCase {
	/**
	 * Reuses AddWatchTest's watch id and QR text, so its static bound helper finds the same device
	 * here.
	 */
	private static final String WATCH = AddWatchTest.WATCH, QR = AddWatchTest.QR,
			ADMIN = "13800000111@zendatro.com.cn", FOLLOWER = "13800000112@zendatro.com.cn";

	@Before
	public void aWatchWithItsAdminAndAFollower() throws Exception {
		// Unlike AddWatchTest's setup, the watch is stored with only its id, since these tests
		// start from a watch that is already bound.
		server.store.area("watches", new HashMap<String, JSONObject>()).put(QR, new JSONObject().put("id", WATCH));
		HashMap<String, List<JSONObject>> devices = server.store.area("devices", new HashMap<String, List<JSONObject>>());
		devices.put(ADMIN, new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("id", WATCH).put("p", 1).put("alias", "爸爸"))));
		devices.put(FOLLOWER, new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("id", WATCH).put("p", 0).put("alias", "妈妈"))));
		DemoApplication.getInstance().deviceId = WATCH;
	}

	private Dialog dialogAfterClick(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns the latest dialog straight after the click, with no looper time, so the click
		// must show its dialog synchronously.
		return ShadowDialog.getLatestDialog();
	}

	private void waitForData() throws Exception {
		// Loading counts as done once a dialog exists and is no longer showing. This relies on the
		// screen having opened a dialog before it loads.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aProfileChangeIsKeptOnTheServerAndComesBackAfterAReinstall() throws Exception {
		loggedIn("13800000111", "pw111");
		final BabyInfoActivity info = launch(BabyInfoActivity.class, null);
		waitForData();
		// Each profile field is edited through its own dialog and confirmed; nothing reaches the
		// server until the save button below is pressed.
		Dialog nickname = dialogAfterClick(info, R.id.babyinfo_nicknamelayout);
		((EditText) nickname.findViewById(R.id.baby_nickname_edt)).setText("小明");
		nickname.findViewById(R.id.baby_nickname_btn_sure).performClick();
		Calendar now = Calendar.getInstance();
		// Calendar months are 0-based, hence the +1. No zero padding is added, so the third day of
		// the third month gives year-3-3.
		String today = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
		Dialog birthday = dialogAfterClick(info, R.id.babyinfo_birthdaylayout);
		// The birthday dialog is confirmed unchanged, so its preset date, today's, must be the one
		// saved.
		birthday.findViewById(R.id.baby_birthday_button).performClick();
		// Position 5 of the grade spinner is the grade asserted below after saving.
		Dialog grade = dialogAfterClick(info, R.id.babyinfo_gradelayout);
		((Spinner) grade.findViewById(R.id.baby_grade_edt)).setSelection(5);
		waitFor(() -> true); // the spinner tells its choice once laid out
		grade.findViewById(R.id.baby_grade_btn_sure).performClick();
		// Choosing a photo takes two results: first the picked image's URI, then a second started
		// activity whose result carries the bitmap under the data extra.
		dialogAfterClick(info, R.id.babyinfo_headimagelayout).findViewById(R.id.babyhead_btn_choosephoto).performClick();
		Intent pick = nextStarted(info);
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		info.findViewById(R.id.babyinfo_btn_save).performClick();
		waitFor(() -> info.isFinishing());
		assertEquals("宝贝资料保存成功", lastToast());

		// The profile lands in the watch's shared JSON file on the server, and img_r must name a
		// file uploaded to the server's file store.
		JSONObject file = new JSONObject(new String(server.store.repos.get("shared/" + WATCH), "UTF-8"));
		assertEquals("小明", file.getString("devName"));
		assertEquals(today, file.getString("birthday"));
		assertEquals("一年级", file.getString("grade"));
		assertTrue(server.store.files.containsKey(file.getString("img_r")));

		// Wipes every local copy (cached image file, device row, preference entry and download
		// flags), so the next screen can get the profile only from the server.
		File image = new File(ConstantParams.imagePath + WATCH);
		assertTrue(image.delete());
		SQLiteDBHelper.getInstance(app).getWritableDatabase().delete("device_table", null, null);
		app.getSharedPreferences("Kid_Project_Pref", 0).edit().remove(WATCH).commit();
		app.infoDownloadFlag.clear();
		app.headImgDownloadFlag.clear();
		final BabyInfoActivity again = launch(BabyInfoActivity.class, null);
		// The reappearing image file shows that the download from the server has finished.
		waitFor(() -> image.exists());
		assertEquals("小明", text(again, R.id.babyinfo_tv_nickname));
		assertEquals(today, text(again, R.id.babyinfo_tv_birthday));
		assertEquals("一年级", text(again, R.id.babyinfo_tv_grade));
	}

	@Test
	public void aNicknameSavedBeforeTheImageCameKeepsTheImage() throws Exception {
		loggedIn("13800000111", "pw111");
		// The server already holds a profile with image reference r1 that the app has not fetched
		// yet.
		server.store.repos.put("shared/" + WATCH, "{\"devName\":\"小明\",\"img_r\":\"r1\"}".getBytes("UTF-8"));
		final BabyInfoActivity info = launch(BabyInfoActivity.class, null);
		waitForData();
		Dialog nickname = dialogAfterClick(info, R.id.babyinfo_nicknamelayout);
		((EditText) nickname.findViewById(R.id.baby_nickname_edt)).setText("明明");
		nickname.findViewById(R.id.baby_nickname_btn_sure).performClick();
		info.findViewById(R.id.babyinfo_btn_save).performClick();
		waitFor(() -> info.isFinishing());
		JSONObject file = new JSONObject(new String(server.store.repos.get("shared/" + WATCH), "UTF-8"));
		assertEquals("明明", file.getString("devName"));
		// Saving only a new nickname must carry the server's img_r over rather than drop it.
		assertEquals("r1", file.getString("img_r"));
	}

	@Test
	public void aNicknameWithQuotesIsKeptAsItIs() throws Exception {
		loggedIn("13800000111", "pw111");
		final BabyInfoActivity info = launch(BabyInfoActivity.class, null);
		waitForData();
		// Quotes inside the nickname check that the saved JSON keeps the exact text.
		Dialog nickname = dialogAfterClick(info, R.id.babyinfo_nicknamelayout);
		((EditText) nickname.findViewById(R.id.baby_nickname_edt)).setText("小明\"豆豆\"");
		nickname.findViewById(R.id.baby_nickname_btn_sure).performClick();
		info.findViewById(R.id.babyinfo_btn_save).performClick();
		waitFor(() -> info.isFinishing());
		JSONObject file = new JSONObject(new String(server.store.repos.get("shared/" + WATCH), "UTF-8"));
		assertEquals("小明\"豆豆\"", file.getString("devName"));
	}

	@Test
	public void infoFetchedOnAResumeAfterTheMapClosedIsStored() throws Exception {
		loggedIn("13800000111", "pw111");
		server.store.repos.put("shared/" + WATCH, "{\"devName\":\"小明\"}".getBytes("UTF-8"));
		// Built through a controller so the same screen can be paused and resumed later in the
		// test.
		ActivityController<ManageBabyActivity> manage = Robolectric.buildActivity(ManageBabyActivity.class).setup();
		waitForData();
		app.infoDownloadFlag.clear(); // as the map screen leaves it when it is destroyed
		// The server copy changes while the screen is up. The resume must fetch it again and write
		// the new name into device_table.
		server.store.repos.put("shared/" + WATCH, "{\"devName\":\"小红\"}".getBytes("UTF-8"));
		manage.pause().resume();
		waitFor(() -> "小红".equals(DatabaseUtils.stringForQuery(SQLiteDBHelper.getInstance(app).getReadableDatabase(),
				"select devName from device_table where devID = ?", new String[] { WATCH })));
	}

	@Test
	public void cancelOnTheFirstLoginSavesAndLeaves() throws Exception {
		loggedIn("13800000111", "pw111");
		final BabyInfoActivity info = launch(BabyInfoActivity.class,
				new Intent(app, BabyInfoActivity.class).putExtra("firstLogin", true));
		waitForData();
		info.findViewById(R.id.cancel).performClick();
		waitFor(() -> info.isFinishing());
		// Cancel must show the default-info string and leave no loading dialog up.
		assertEquals(app.getString(R.string.use_default_info), lastToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aSimNumberFoundBeforeAnySaveIsKept() throws Exception {
		final String watch = "86c700000000102";
		loggedIn("13800000111", "pw111");
		// A second watch whose number is known only in the server's watch entry; its shared file
		// points to that entry through qr_code.
		server.store.area("watches", new HashMap<String, JSONObject>()).put("QR102",
				new JSONObject().put("id", watch).put("no", "13900000102"));
		server.store.repos.put("shared/" + watch, "{\"devName\":\"小明\",\"qr_code\":\"QR102\"}".getBytes("UTF-8"));
		DemoApplication.getInstance().deviceId = watch;
		DemoApplication.getInstance().simCode = ""; // as the main page leaves it with no number stored
		launch(BabyInfoActivity.class, null);
		// The number must reach local storage without any earlier save having stored it.
		waitFor(() -> "13900000102".equals(FilePreferenceStoreUtil.getInstance(app).getCurrentDeviceSimCode(watch)));
		// After background work stops, the exceptions entry of the oauth preferences must still be
		// empty.
		settle();
		assertEquals("", app.getSharedPreferences("oauth", 0).getString("exceptions", ""));
	}

	@Test
	public void theFamilyGridShowsItsMemberAndTheAddCell() throws Exception {
		// Launched without a login: the grid is expected to show one member cell followed by the
		// add cell.
		FamilymemberActivity family = launch(FamilymemberActivity.class, null);
		GridView grid = (GridView) family.findViewById(R.id.gridView_family);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("父亲", text(grid.getAdapter().getView(0, null, grid), R.id.tv_familymemberdetail));
		assertEquals("添加成员", text(grid.getAdapter().getView(1, null, grid), R.id.tv_familymemberdetail));
	}

	@Test
	public void theFamilyMembersList() throws Exception {
		loggedIn("13800000112", "pw112");
		Member member = launch(Member.class, null);
		ListView list = (ListView) member.findViewById(R.id.listView1);
		// Both accounts bound to the watch come from the server, so the list fills asynchronously.
		waitFor(() -> list.getAdapter().getCount() == 2);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textView2)).getText());
		}
		// Rows are matched in any order. Each row joins textView1 and textView2 with a space, one
		// row for the admin and one for this follower.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("主帐号(爸爸) 13800000111", "我(妈妈) 13800000112")));
	}

	@Test
	public void theQrCodeToShareIsTheWatchs() throws Exception {
		loggedIn("13800000111", "pw111");
		// The share dialog's content comes from the qr_code and devName of the server's shared
		// file.
		server.store.repos.put("shared/" + WATCH, ("{\"qr_code\":\"" + QR + "\",\"devName\":\"小明\"}").getBytes("UTF-8"));
		ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		// The admin's alias from setup is shown as the monitoring person.
		assertEquals("爸爸", text(manage, R.id.managebaby_tv_monitorpepole));
		Dialog share = dialogAfterClick(manage, R.id.managebaby_erweima);
		Bitmap code = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.barcode_image)).getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels);
		assertEquals("扫描此二维码来关注小明的手表", text(share, R.id.textView2));
		// The shown bitmap is decoded back with ZXing, so the check holds whatever size or density
		// the image has.
		assertEquals(QR, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	@Config(qualifiers = "ldpi")
	public void theQrCodeShowsOnALowDensityScreen() throws Exception {
		loggedIn("13800000111", "pw111");
		server.store.repos.put("shared/" + WATCH, ("{\"qr_code\":\"" + QR + "\",\"devName\":\"小明\"}").getBytes("UTF-8"));
		ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		Dialog share = dialogAfterClick(manage, R.id.managebaby_erweima);
		// On an ldpi screen, the code is still drawn 400 pixels wide instead of being scaled down
		// with density.
		assertEquals(400, ((BitmapDrawable) ((ImageView) share.findViewById(R.id.barcode_image)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void anEmptySimCodeIsLookedUpByTheQrCode() throws Exception {
		// A third watch whose shared file has an empty sim_code but whose server entry, found by
		// its QR text, holds a number.
		final String watch = "86c700000000113", qr = "PT33|" + watch + "|7F3C";
		server.store.<HashMap<String, JSONObject>> area("watches", null).put(qr,
				new JSONObject().put("id", watch).put("no", "13900000113"));
		// Added to the admin's device list so that this account manages the watch.
		server.store.<HashMap<String, List<JSONObject>>> area("devices", null).get(ADMIN)
				.add(new JSONObject().put("id", watch).put("p", 1));
		server.store.repos.put("shared/" + watch, ("{\"devName\":\"小红\",\"qr_code\":\"" + qr + "\",\"sim_code\":\"\"}")
				.getBytes("UTF-8"));
		DemoApplication.getInstance().deviceId = watch;
		loggedIn("13800000111", "pw111");
		launch(ManageBabyActivity.class, null);
		// The number found by the QR lookup must be written back into the shared file on the
		// server, and then stored locally as the watch's SIM number.
		waitFor(() -> new String(server.store.repos.get("shared/" + watch), "UTF-8").contains("13900000113"));
		assertEquals("13900000113", FilePreferenceStoreUtil.getInstance(app).getCurrentDeviceSimCode(watch));
	}

	@Test
	public void theRelationIsChangedOnTheServer() throws Exception {
		loggedIn("13800000111", "pw111");
		ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		manage.findViewById(R.id.managebaby_monitor_layout).performClick();
		// The relation screen is launched from the intent that the manage screen started.
		final Activity_ManageBaby_RelationShip relation = launch(Activity_ManageBaby_RelationShip.class, nextStarted(manage));
		// The admin's stored alias is the father one from setup, so that box starts checked.
		assertTrue(((CheckBox) relation.findViewById(R.id.cb_relation_father)).isChecked());
		relation.findViewById(R.id.baby_mother_btn).performClick();
		waitFor(() -> relation.isFinishing());
		// Choosing mother must update the admin's alias on the server and uncheck the father box.
		assertEquals("妈妈", AddWatchTest.bound(this, ADMIN).getString("alias"));
		assertFalse(((CheckBox) relation.findViewById(R.id.cb_relation_father)).isChecked());
	}

	@Test
	public void theAdminUnbindsTheWatch() throws Exception {
		loggedIn("13800000111", "pw111");
		final ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		Dialog unbind = dialogAfterClick(manage, R.id.managebaby_btn_unbind);
		assertEquals("解除绑定", text(unbind, R.id.babyunbind_tv));
		unbind.findViewById(R.id.unbind_btn_sure).performClick();
		waitFor(() -> manage.isFinishing());
		assertEquals("解除绑定成功", lastToast());
		// Unbinding as admin sends a deactive command for the watch, removes the watch from the
		// admin's list and clears the current device id.
		assertEquals(WATCH, server.store.commands("deactive").get(0).device);
		assertNull(AddWatchTest.bound(this, ADMIN));
		assertEquals("", DemoApplication.getInstance().deviceId);
	}

	@Test
	public void aFollowerOnlyUnfollows() throws Exception {
		loggedIn("13800000112", "pw112");
		// Marks this phone as a follower of the watch locally; with that, the dialog offers to
		// unfollow instead of to unbind.
		FilePreferenceStoreUtil.getInstance(app).setIsAdmin(WATCH, false);
		final ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		Dialog unbind = dialogAfterClick(manage, R.id.managebaby_btn_unbind);
		assertEquals("取消关注", text(unbind, R.id.babyunbind_tv));
		unbind.findViewById(R.id.unbind_btn_sure).performClick();
		waitFor(() -> manage.isFinishing());
		// A follower leaving sends no deactive command and leaves the admin's binding, with p 1,
		// in place.
		assertTrue(server.store.commands("deactive").isEmpty());
		assertNull(AddWatchTest.bound(this, FOLLOWER));
		assertEquals(1, AddWatchTest.bound(this, ADMIN).getInt("p"));
	}

	@Test
	public void powerOffSendsShutdownToTheWatch() throws Exception {
		loggedIn("13800000111", "pw111");
		ManageBabyActivity manage = launch(ManageBabyActivity.class, null);
		waitForData();
		dialogAfterClick(manage, R.id.remote_poweroff).findViewById(R.id.remoteOff_btn_sure).performClick();
		waitFor(() -> "命令下发成功".equals(lastToast()));
		// Powering off records one shutdown command for the watch, and that command must carry a
		// non-empty ok_until parameter.
		assertEquals(WATCH, server.store.commands("shutdown").get(0).device);
		assertFalse(server.store.commands("shutdown").get(0).params.get("ok_until").isEmpty());
	}
}
