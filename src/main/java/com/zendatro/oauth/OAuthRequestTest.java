/*
 * Checks OAuthRequest's accessors against a request that setUp builds for a GET to a URL with an
 * explicit port 80. testAppendTo and testGetCompleteUrl only load oauth_ parameters, and
 * testGetVerb prints the verb rather than asserting it.
 */
package com.zendatro.oauth;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class OAuthRequestTest extends TestCase {

	private OAuthRequest oauthRequest;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
	}

	@Override
	@Before
	public void setUp() throws Exception {
		oauthRequest = new OAuthRequest("GET", "http://www.baidu.com:80");
	}

	@Override
	@After
	public void tearDown() throws Exception {
	}

	@Test
	public final void testAppendTo() {
		String apiKey = "YOUR_API_KEY";
		oauthRequest.addOAuthParameter("oauth_callback", "www.google.com/request");
		oauthRequest.addOAuthParameter("oauth_version", "1.0");
		oauthRequest.addOAuthParameter("oauth_signature_method", "HMAC-SHA1");
		oauthRequest.addOAuthParameter("oauth_timestamp", "123445124");
		oauthRequest.addOAuthParameter("oauth_nonce", "132312");
		oauthRequest.addOAuthParameter("oauth_consumer_key", apiKey);
	}

	@Test
	public final void testGetCompleteUrl() {
		// Reuses testAppendTo to load the same six oauth_ parameters into this test's own request.
		testAppendTo();
	}

	@Test
	public final void testGetUrl() {
		Assert.assertEquals("http://www.baidu.com:80", oauthRequest.getUrl());
	}

	@Test
	public final void testGetSanitizedUrl() {
		// The sanitized form drops the :80 port that getUrl returns unchanged.
		Assert.assertEquals("http://www.baidu.com", oauthRequest.getSanitizedUrl());
	}

	@Test
	public final void testGetVerb() {
		System.out.println(oauthRequest.getVerb());
	}
}
