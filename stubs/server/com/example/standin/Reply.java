package com.example.standin;

import java.nio.charset.StandardCharsets;

/**
 * An answer: an HTTP status and a body.
 */
public class Reply {
	public final int status;
	public final byte[] body;

	public Reply(int status, byte[] body) {
		this.status = status;
		this.body = body;
	}

	public Reply(int status, String body) {
		this(status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply ok(String json) {
		return new Reply(200, json);
	}
}
