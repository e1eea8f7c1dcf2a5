/*
 * Every request goes through open, which sets the verb, an 8-second connect and read timeout, and
 * the headers. request then writes an optional body and reads the answer as UTF-8 text, while the
 * file download reads the raw bytes. Parameters become a key-sorted, percent-encoded "k=v&k=v"
 * string, appended as a query for GET and sent as the body for POST.
 */
package com.zendatro.API;

import com.zendatro.oauth.MiscUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP for the CSS API. Requests answer {status, body}; a status of -1 means the network failed.
 */
public class CSSHttpUtil {
	private static final int TIMEOUT = 8000;

	public static String[] httpGet(String url, HashMap<String, String> params,
			HashMap<String, String> headers) {
		// With params {b=2, a=x y} the URL gets "?a=x%20y&b=2"; null params leave the URL bare.
		String query = MiscUtil.joinString(params, true);
		return request("GET", query == null ? url : url + "?" + query, headers, null);
	}

	public static String[] httpPost(String url, HashMap<String, String> params,
			HashMap<String, String> headers) {
		String body = MiscUtil.joinString(params, true);
		// Null params still send a POST with an empty body, because request skips output only when
		// body is null.
		return request("POST", url, headers, body == null ? new byte[0] : body.getBytes());
	}

	/** Uploads a file; the body of the answer holds its receipt. */
	public static String[] httpPost(String url, byte[] file) {
		return request("POST", url, null, file);
	}

	/** Downloads a file, or null when it can't be had. */
	public static byte[] httpGet(String url) {
		try {
			HttpURLConnection conn = open("GET", url, null);
			// Any status other than 200, other 2xx codes included, counts as no file.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return read(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String[] request(String verb, String url, HashMap<String, String> headers,
			byte[] body) {
		try {
			HttpURLConnection conn = open(verb, url, headers);
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int status = conn.getResponseCode();
			// For 4xx and 5xx the server's error body is read instead; getErrorStream may give
			// null, and the text is then null.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			String text = in == null ? null : new String(read(in), "UTF-8");
			return new String[] { String.valueOf(status), text };
		} catch (IOException e) {
			e.printStackTrace();
			// Timeouts and connection failures land here, which is where the -1 status comes from.
			return new String[] { "-1", null };
		}
	}

	private static HttpURLConnection open(String verb, String url, HashMap<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(verb);
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				conn.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		return conn;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
