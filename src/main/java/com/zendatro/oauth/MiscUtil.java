package com.zendatro.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the CSS client: encodings, nonces, parameter strings.
 */
public class MiscUtil {
	private static final Pattern OPERATION = Pattern.compile("[A-Za-z0-9_]+");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The first group of the pattern's first match in the text, or null. */
	public static String extract(String text, Pattern pattern) {
		Matcher matcher = pattern.matcher(text);
		// Throws when the pattern has no group 1.
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String encodeBase64(byte[] data) {
		// NO_WRAP keeps the output on one line, with no newline inside a signature or parameter
		// value.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String text) {
		return text == null ? null : Base64.decode(text, Base64.NO_WRAP);
	}

	/** Percent-encodes as OAuth does: spaces as %20, '*' encoded, '~' kept. */
	public static String encodeURL(String text) {
		try {
			// URLEncoder does form encoding: space as '+', '*' kept, '~' as %7E. A literal '+' is
			// already %2B, so the first replace touches only spaces.
			return URLEncoder.encode(text, "UTF-8").replace("+", "%20").replace("*", "%2A")
					.replace("%7E", "~");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A random decimal nonce of eight or nine digits. */
	public static String getNonce() {
		// nextInt's bound is exclusive, so the result runs from 10000001 (eight digits) to
		// 999999998 (nine digits).
		return String.valueOf(10000001 + RANDOM.nextInt(999999999 - 10000001));
	}

	public static String getTimestampInSeconds() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** "k1=v1&k2=v2" in the order of the keys, values percent-encoded when encode is set. */
	public static String joinString(Map<String, String> params, boolean encode) {
		if (params == null) {
			return null;
		}
		StringBuilder joined = new StringBuilder();
		// The TreeMap sorts by key in String order, so the same map always joins the same way.
		for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
			// An empty map gives "".
			if (joined.length() > 0) {
				joined.append('&');
			}
			// A null value is sent as "key=".
			String value = param.getValue() == null ? "" : param.getValue();
			joined.append(param.getKey()).append('=').append(encode ? encodeURL(value) : value);
		}
		return joined.toString();
	}

	/** The digits of the text, in order. */
	public static String getNumber(String text) {
		return text.replaceAll("[^0-9]", "");
	}

	/** An operation name holds letters, digits and '_' only. */
	public static boolean checkOperation(String operation) {
		return operation != null && OPERATION.matcher(operation).matches();
	}
}
