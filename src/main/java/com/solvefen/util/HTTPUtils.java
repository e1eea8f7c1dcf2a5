package com.solvefen.util;

import com.zendatro.API.CSSHttpUtil;

import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP for the upgrade check.
 */
public class HTTPUtils {

	/** The text at params[0], or null when it can't be had. */
	public static String HTTPGet(String... params) {
		byte[] body = CSSHttpUtil.httpGet(params[0]);
		return body == null ? null : new String(body, StandardCharsets.UTF_8);
	}
}
