package com.zendatro.oauth;

import java.util.Map;
import java.util.TreeMap;

/**
 * A request to sign: its verb, its URL and its parameters.
 */
public class OAuthRequest {
	private String verb;
	private String url;
	/**
	 * A TreeMap lists the parameters sorted by key. A key added twice keeps its last value.
	 */
	private Map<String, String> oauthParameters = new TreeMap<String, String>();

	public OAuthRequest(String verb, String url) {
		this.verb = verb;
		this.url = url;
	}

	public void addOAuthParameter(String key, String value) {
		oauthParameters.put(key, value);
	}

	public String getVerb() {
		return verb;
	}

	public String getUrl() {
		return url;
	}

	/** The URL without its query and without the scheme's default port. */
	public String getSanitizedUrl() {
		String sanitized = url.replaceAll("\\?.*", "");
		if (sanitized.startsWith("http://")) {
			sanitized = sanitized.replaceFirst(":80(/|$)", "$1");
		} else if (sanitized.startsWith("https://")) {
			sanitized = sanitized.replaceFirst(":443(/|$)", "$1");
		}
		return sanitized;
	}

	/** The string that is signed: verb, URL and sorted parameters, each percent-encoded. */
	public String getBaseString() {
		// The joined string is encoded a second time. '=' and '&' become %3D and %26, and a
		// value's space, already %20, becomes %2520.
		return verb + "&" + MiscUtil.encodeURL(getSanitizedUrl()) + "&"
				+ MiscUtil.encodeURL(MiscUtil.joinString(oauthParameters, true));
	}
}
