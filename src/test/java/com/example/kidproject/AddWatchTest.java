/*
 * Drives the app's watch-binding flows end to end against the test server, then checks what the
 * server stored. Each test starts with one watch registered under the QR text, along with its pid
 * and ak, and a freshly logged-in account. The paths covered are: scanning the QR through the
 * camera, typing the pid and ak, a watch whose number must be entered first, a watch that already
 * has an admin so that this account must type a code the server generated, and a code that is
 * refused. The static bound helper is reused by ManageBabyTest to read an account's device list on
 * the server.
 */
package com.example.kidproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;

import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.ActiveDeviceByIdActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AddWatchTest extends AppTestCase {
	/**
	 * WATCH is the device id and QR the scanned text. Setup stores the watch under QR, so a scan
	 * or a typed result must match that text exactly.
	 */
	static final String WATCH = "861000000000101", QR = "PT33|861000000000101|7F3A";

	private String account;

	@Before
	public void aWatchExists() throws Exception {
		server.store.area("watches", new HashMap<String, JSONObject>()).put(QR,
				new JSONObject().put("id", WATCH).put("pid", "10000101").put("ak", "55667788"));
		account = loggedIn("13800000101", "pw101");
	}

	/** The account's device object for the watch on the server, or null. */
	static JSONObject bound(AppTestCase test, String account) throws Exception {
		// Devices are kept per account as a list of JSON objects. An account with no list is
		// treated as empty, so the result is null rather than an exception.
		Map<String, List<JSONObject>> all = test.server.store.area("devices", new HashMap<String, List<JSONObject>>());
		for (JSONObject device : all.containsKey(account) ? all.get(account) : new ArrayList<JSONObject>()) {
			// Only the test watch's id matches. In these tests the p field of the match is 1 when
			// the account binds the watch first and 0 when it follows a watch that already has an
			// admin.
			if (device.getString("id").equals(WATCH)) {
				return device;
			}
		}
		return null;
	}

	/** A camera preview frame (NV21, 640x480) showing the text as a QR code. */
	private static byte[] frame(String text) throws Exception {
		// A 400x400 QR matrix placed at x 120..519 and y 40..439, so it sits centred in the
		// 640x480 frame with a white margin around it.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
		// NV21 holds a full luminance plane (640*480 = 307200 bytes) followed by half as many
		// chroma bytes, 460800 in all. Only the luminance plane is written; the chroma bytes stay
		// 0.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++) {
			for (int x = 0; x < 640; x++) {
				boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && code.get(x - 120, y - 40);
				// Dark modules get luminance 0 and everything else 255, giving the scanner full
				// contrast.
				frame[y * 640 + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	private Dialog waitForDialog(final int id) throws Exception {
		// Requires the latest dialog to be showing and to contain the given view, so a different
		// dialog that happens to be up at the time does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aScannedQrCodeBindsTheWatchWhichThenLists() throws Exception {
		StartAddNewDevice add = launch(StartAddNewDevice.class, null);
		add.findViewById(R.id.rl_addNewDevice).performClick();
		// The click starts the scanner. Its intent is used both to build CaptureActivity and,
		// later, to deliver the result back.
		Intent scan = nextStarted(add);
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The camera field is private to CaptureActivity. Reflection reads it so that a frame can
		// be handed to Robolectric's shadow camera as if the preview had delivered it.
		Field camera = CaptureActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		shadowOf((Camera) camera.get(capture)).invokePreviewCallback(frame(QR));
		// Decoding the frame must finish the scanner inside the callback, before any looper time
		// passes.
		assertTrue(capture.isFinishing());
		// Robolectric does not route results between activities, so the scanner's result code and
		// intent are handed to the starting screen by hand.
		shadowOf(add).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());

		Intent relation = waitForStart(add);
		assertEquals(Activity_baby_RelationShip.class.getName(), relation.getComponent().getClassName());
		assertEquals(QR, relation.getStringExtra("qrcode"));
		// The scan alone has already bound the watch on the server with p 1, before any relation
		// is chosen.
		assertEquals(1, bound(this, account).getInt("p"));
		assertEquals(WATCH, DemoApplication.getInstance().deviceId);

		final Activity_baby_RelationShip rs = launch(Activity_baby_RelationShip.class, relation);
		rs.findViewById(R.id.btn_baby_father).performClick();
		waitFor(() -> rs.isFinishing());
		assertEquals("爸爸", bound(this, account).getString("alias"));
		// The watch's shared JSON file on the server records the QR text and, as adminacc, the
		// account that bound the watch.
		JSONObject file = new JSONObject(new String(server.store.repos.get("shared/" + WATCH), "UTF-8"));
		assertEquals(QR, file.getString("qr_code"));
		assertEquals(account, file.getString("adminacc"));
		// The app's own device-list request must now return the watch too, not only the server's
		// store.
		assertTrue(HttpUtils.newInstance(app).deviceListSync().getResp().contains(WATCH));
	}

	@Test
	public void aWatchWhoseNumberIsUnknownAsksForItFirst() throws Exception {
		// Flags the stored watch with iot before the scan. With this flag, the app asks for the
		// watch's number in a dialog before going on.
		server.store.<Map<String, JSONObject>> area("watches", null).get(QR).put("iot", true);
		StartAddNewDevice add = launch(StartAddNewDevice.class, null);
		add.findViewById(R.id.rl_addNewDevice).performClick();
		// The camera is skipped here: the QR text is returned directly as the scanner's result
		// extra.
		shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("result", QR));
		Dialog number = waitForDialog(R.id.et_watch_num);
		((EditText) number.findViewById(R.id.et_watch_num)).setText("13900000101");
		number.findViewById(R.id.rl_pos).performClick();
		Intent relation = waitForStart(add);
		assertEquals("13900000101", relation.getStringExtra("simcode"));
		// The typed number is passed to the relation screen as simcode and also saved on the
		// server in the watch's no field.
		assertEquals("13900000101", server.store.<Map<String, JSONObject>> area("watches", null).get(QR).getString("no"));
		assertEquals(1, bound(this, account).getInt("p"));
	}

	@Test
	public void aTypedIdAndSecurityCodeBindTheWatch() throws Exception {
		ActiveDeviceByIdActivity byId = launch(ActiveDeviceByIdActivity.class, null);
		((EditText) byId.findViewById(R.id.edit_pid)).setText("10000101");
		((EditText) byId.findViewById(R.id.edit_akey)).setText("55667788");
		// The pid and ak typed above are the ones stored for the watch in setup; they identify the
		// watch without a scan.
		byId.findViewById(R.id.btn_nr_ms).performClick();
		Intent relation = waitForStart(byId);
		assertEquals(Activity_baby_RelationShip.class.getName(), relation.getComponent().getClassName());
		assertEquals(1, bound(this, account).getInt("p"));
		assertEquals(WATCH, DemoApplication.getInstance().deviceId);
	}

	@Test
	public void aWatchWithAnAdminIsFollowedWithTheAdminsCodeOnly() throws Exception {
		String admin = "13800000102@zendatro.com.cn";
		// Gives the watch an admin account first, so this account can only follow it.
		server.store.area("devices", new HashMap<String, List<JSONObject>>()).put(admin,
				new ArrayList<JSONObject>(Arrays.asList(new JSONObject().put("id", WATCH).put("p", 1))));

		StartAddNewDevice add = launch(StartAddNewDevice.class, null);
		add.findViewById(R.id.rl_addNewDevice).performClick();
		shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().putExtra("result", QR));
		// Confirms the follow dialog, which starts the code-entry screen addressed to the admin
		// account.
		waitForDialog(R.id.rl_pos).findViewById(R.id.rl_pos).performClick();
		Intent verify = waitForStart(add);
		assertEquals(admin, verify.getStringExtra("account"));
		// Reads the code the server generated for this watch and account from its follow area, so
		// it can be typed in below.
		String code = server.store.<Map<String, String>> area("follow", null).get(WATCH + "/" + account);

		final Activity_InputVerifyNumber input = launch(Activity_InputVerifyNumber.class, verify);
		EditText field = (EditText) input.findViewById(R.id.editText1);
		// Builds a wrong code from the right one: adding 1 modulo 10000 and padding to four digits
		// turns 0042 into 0043 and 9999 into 0000, so it always differs.
		field.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		input.findViewById(R.id.button1).performClick();
		waitFor(() -> "验证码输入错误".equals(lastToast()));
		// A wrong code must also close the progress dialog and bind nothing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, bound(this, account));

		field.setText(code);
		input.findViewById(R.id.button1).performClick();
		Intent relation = waitForStart(input);
		// The right code starts the relation screen marked with hadBond, follows the watch with p
		// 0, and finishes the add screen as well.
		assertEquals("hadBond", relation.getStringExtra("hadBond"));
		assertEquals(0, bound(this, account).getInt("p"));
		assertTrue(add.isFinishing());
	}

	@Test
	public void aCodeRefusedForAnotherReasonClosesTheProgress() throws Exception {
		// Built by hand: the server has generated no follow code for this account and watch, so
		// the typed code is refused.
		Intent verify = new Intent().putExtra("id", WATCH).putExtra("account", "13800000102@zendatro.com.cn")
				.putExtra("code", QR);
		Activity_InputVerifyNumber input = launch(Activity_InputVerifyNumber.class, verify);
		((EditText) input.findViewById(R.id.editText1)).setText("1234");
		input.findViewById(R.id.button1).performClick();
		// The progress dialog must be up right after the click, before the looper runs, and must
		// close once the refusal arrives.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, bound(this, account));
	}
}
