package com.zendatro.API;

/**
 * The outcome of a CSS request: the HTTP status (-1 when the network failed, 0 for a request
 * that went out asynchronously) and the response.
 */
public class CSSResult<S, R> {
	/**
	 * Usually an Integer HTTP status; -1 and 0 mean what the class comment says.
	 */
	private S status;
	private R resp;

	public void set(S status, R resp) {
		this.status = status;
		this.resp = resp;
	}

	public S getStatus() {
		return status;
	}

	public R getResp() {
		return resp;
	}
}
