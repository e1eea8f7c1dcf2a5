/*
 * Exercises HttpUtils, built for the test app, against the local server held in the inherited
 * `server` field, checking both the reply each call gets and what the server's store holds
 * afterwards. Each test first logs in with its own number, then drives one feature: fetching a
 * signed token, renewing a token, refusing a missing device, uploading and downloading a file, and
 * syncing a file. The last test stops the server and restarts it before returning.
 */
package com.zendatro.API;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.custom.util.HttpUtils;
import com.example.kidproject.AppTestCase;
import com.example.standin.StandIn;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

public class CSSApiTest extends AppTestCase {

	@Test
	public void aSignedRequestIsAnsweredAndABadSignatureIsNot() throws Exception {
		loggedIn("13800000002", "pw");
		CSSResult<Integer, String> token = HttpUtils.newInstance(app).getToken();
		assertEquals(200, (int) token.getStatus());
		// The body must contain the token now in the store; taking the first key relies on the
		// store holding exactly one token at this point.
		assertTrue(token.getResp().contains(server.store.tokens.keySet().iterator().next()));

		// Sent directly rather than through HttpUtils, so the wrong _sign reaches the server,
		// which must answer 401.
		HttpURLConnection unsigned = (HttpURLConnection) new URL(
				"http://localhost:8100/account/token?_tk=x&_sign=wrong").openConnection();
		assertEquals(401, unsigned.getResponseCode());
	}

	@Test
	public void aRevokedTokenIsReplaced() throws Exception {
		loggedIn("13800000003", "pw");
		HttpUtils http = HttpUtils.newInstance(app);
		http.getToken();
		String first = server.store.tokens.keySet().iterator().next();
		// Once the server forgets every token, the device request can only succeed if HttpUtils
		// obtains a new token, which the last assertion checks differs from the first.
		server.store.tokens.clear();
		server.store.report("dev1", "info", "{\"n\":1}");
		CSSResult<Integer, String> info = http.getDeviceInfo("dev1");
		assertEquals(200, (int) info.getStatus());
		assertEquals("{\"n\":1}", info.getResp());
		assertNotEquals(first, server.store.tokens.keySet().iterator().next());
	}

	@Test
	public void aMissingDeviceIsRefusedWithoutARequest() throws Exception {
		loggedIn("13800000004", "pw");
		assertEquals(400, (int) HttpUtils.newInstance(app).shutdownDevice(null).getStatus());
		// An empty store shows the 400 came from the client: no command was queued and no token
		// was fetched.
		assertTrue(server.store.commands.isEmpty() && server.store.tokens.isEmpty());
	}

	@Test
	public void anUploadComesBackByDownload() throws Exception {
		loggedIn("13800000005", "pw");
		HttpUtils http = HttpUtils.newInstance(app);
		// The 0 byte checks that binary content survives the round trip unchanged.
		byte[] voice = { 1, 2, 3, 0, 5 };
		String[] up = http.uploadFile("dev1", "hello.amr", "1", voice);
		assertEquals("200", up[0]);
		String receipt = new org.json.JSONObject(up[1]).getString("r");
		assertArrayEquals(voice, http.downloadFile("dev1", receipt, "hello.amr", "1"));
	}

	@Test
	public void aSyncedFileComesBackWhateverTheLocalCopy() throws Exception {
		loggedIn("13800000006", "pw");
		HttpUtils http = HttpUtils.newInstance(app);
		byte[] first = "{\"name\":\"Lily\",\"grade\":\"2\",\"birthday\":\"2019-01-02\"}".getBytes();
		assertTrue(http.syncToServer("dev1", "dev1info", "dev1", first, 1).getResp());
		// Syncing from an empty local copy must bring back the whole file.
		assertArrayEquals(first, http.syncFromServer("dev1", "dev1info", new byte[0], 1).getResp());

		byte[] second = "{\"name\":\"Lily\",\"grade\":\"3\",\"birthday\":\"2019-01-02\"}".getBytes();
		assertTrue(http.syncToServer("dev1", "dev1info", "dev1", second, 1).getResp());
		assertArrayEquals(second, http.syncFromServer("dev1", "dev1info", first, 1).getResp());
		// Syncing up an empty file empties the server's copy, so the next sync down gives zero
		// bytes.
		assertTrue(http.syncToServer("dev1", "dev1info", "dev1", new byte[0], 1).getResp());
		assertEquals(0, http.syncFromServer("dev1", "dev1info", second, 1).getResp().length);
	}

	@Test
	public void aStoppedServerGivesMinusOne() throws Exception {
		loggedIn("13800000007", "pw");
		StandIn.stop();
		try {
			// With nothing listening, a status of -1 reports the failed connection, since it is
			// not an HTTP code.
			assertEquals(-1, (int) HttpUtils.newInstance(app).getToken().getStatus());
		} finally {
			// Restarting in finally keeps later tests supplied with a server even if the assertion
			// fails; `server` is reassigned because start returns the new instance.
			server = StandIn.start(app.appKey, app.appSecret);
		}
	}
}
