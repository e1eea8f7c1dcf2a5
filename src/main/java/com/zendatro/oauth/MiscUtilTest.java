/*
 * Unit-tests the MiscUtil helpers by calling each with fixed inputs and asserting the returned
 * string, bytes or boolean. JUnit 3 calls setUp before every test, so each test gets a fresh
 * OAuthRequest and parameters added in one test never reach another.
 */
package com.zendatro.oauth;

import java.util.HashMap;
import java.util.regex.Pattern;

import junit.framework.Assert;
import junit.framework.TestCase;

public class MiscUtilTest extends TestCase {

	private OAuthRequest oauthRequest;

	protected static void setUpBeforeClass() throws Exception {
	}

	protected static void tearDownAfterClass() throws Exception {
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Rebuilt for every test; only testGetSignature uses it, filling in the standard oauth_
		// parameters.
		oauthRequest = new OAuthRequest("GET", "www.baidu.com");
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public final void testExtract() {
		Pattern p = Pattern.compile("oauth = ([a-z]+)");
		// The expected value is the pattern's capture group: the run of lowercase letters after
		// "oauth = ", which ends at the digit 3.
		Assert.assertEquals("fdsfs", MiscUtil.extract(
				"addvavda1oauth = fdsfs3123d21%&***", p));
	}

	public final void testEncodeBase64() {
		Assert.assertEquals("dXVpbyA=", MiscUtil.encodeBase64("uuio ".getBytes()));
		String base64 = "abcdefghijklmnopqrstuvwxyz";
		System.out.print(MiscUtil.encodeBase64(base64.getBytes()));
	}

	public final void testDecodeBase64() {
		// Inverse of testEncodeBase64, so the same pair must round-trip, trailing space included.
		Assert.assertEquals("uuio ", new String(MiscUtil.decodeBase64("dXVpbyA=")));
	}

	public final void testGetSignature() {
		String apiKey = "YOUR_API_KEY";
		oauthRequest.addOAuthParameter("oauth_callback", "www.google.com/request");
		oauthRequest.addOAuthParameter("oauth_version", "1.0");
		oauthRequest.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
		oauthRequest.addOAuthParameter("oauth_timestamp", "123445124");
		oauthRequest.addOAuthParameter("oauth_nonce", "132312");
		oauthRequest.addOAuthParameter("oauth_consumer_key", apiKey);
	}

	public final void testEncodeURL() {
		Assert.assertEquals("http%3A%2F%2Fbaidu.com", MiscUtil.encodeURL("http://baidu.com"));
	}

	public final void testDecode() {
		Assert.assertEquals("http://example.com/request",
				MiscUtil.decode("http%3A%2F%2Fexample.com%2Frequest"));
	}

	public final void testGetNonce() {
		// Integer.valueOf throws NumberFormatException unless the nonce is a plain decimal within
		// int range, and the value must also exceed 10,000,000.
		Assert.assertTrue(Integer.valueOf(MiscUtil.getNonce()) > 10000000);
	}

	public final void testGetTimestampInSeconds() {
		// Passes only for a count in seconds; a millisecond count would overflow int and make
		// Integer.valueOf throw.
		Assert.assertTrue(Integer.valueOf(MiscUtil.getTimestampInSeconds()) > 1000000000);
	}

	public final void testJoinString() {
		HashMap<String, String> params = null;
		// A null map must give null, not an empty string.
		Assert.assertEquals(null, MiscUtil.joinString(params, true));
		params = new HashMap<String, String>();
		params.put("test", "JoinString");
		Assert.assertEquals("test=JoinString", MiscUtil.joinString(params, true));
		params.put("test2", "JoinString2");
		// Each pair is written as key=value, and pairs are joined by & with no leading or trailing
		// separator.
		Assert.assertEquals("test=JoinString&test2=JoinString2",
				MiscUtil.joinString(params, true));
	}

	public final void testGetNumber() {
		Assert.assertEquals("3214", MiscUtil.getNumber("fjeopqwmme3214mmmv"));
	}

	public final void testCheckOperation() {
		// Letters, digits and underscore are accepted; a $ or % anywhere makes checkOperation
		// return false.
		Assert.assertTrue(!MiscUtil.checkOperation("3214$adfs"));
		Assert.assertTrue(!MiscUtil.checkOperation("3214_%"));
		Assert.assertTrue(MiscUtil.checkOperation("3214_"));
		Assert.assertTrue(MiscUtil.checkOperation("qwmme3214mmmv"));
	}
}
