/*
 * Declares JUnit 4 tests for OAuthUtil's constructor, token retrieval and signing; each calls
 * Assert.fail.
 */
package com.zendatro.oauth;

import org.junit.Assert;
import org.junit.Test;

public class OAuthUtilTest {

	@Test
	public final void testOAuthUtil() {

		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetToken() {
		Assert.fail("Not yet implemented");
	}

	@Test
	public final void testGetSignature() {
		Assert.fail("Not yet implemented");
	}

}
