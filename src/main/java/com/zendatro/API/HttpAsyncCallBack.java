package com.zendatro.API;

/**
 * Receives the results of asynchronous CSS requests, with the operation that asked for them.
 */
public interface HttpAsyncCallBack {
	/**
	 * op names the operation that asked, so one callback can serve several requests.
	 */
	void onGetResult(String op, CSSResult<Integer, String> result);

	void onGetSyncToResult(String op, CSSResult<Integer, Boolean> result);

	void onGetSyncFromResult(String op, CSSResult<Integer, byte[]> result);
}
