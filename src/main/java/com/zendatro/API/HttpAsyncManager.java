package com.zendatro.API;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the asynchronous CSS requests on a small pool of worker threads.
 */
public class HttpAsyncManager {
	private static HttpAsyncManager manager = new HttpAsyncManager();
	/**
	 * At most three requests run at once. Further ones wait in the executor's queue in the order
	 * they came.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(3);

	private HttpAsyncManager() {
	}

	public static HttpAsyncManager getInstance() {
		return manager;
	}

	public void excuteAsyncAction(Runnable runnable) {
		executor.execute(runnable);
	}
}
