package com.zendatro.oauth;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** Runs the JUnit 3 cases that the first commit keeps in src/main (OAuthUtilTest fails on purpose). */
@RunWith(Suite.class)
@Suite.SuiteClasses({ MiscUtilTest.class, OAuthRequestTest.class })
public class OAuthSuiteTest {
}
