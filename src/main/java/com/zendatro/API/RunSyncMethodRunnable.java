/*
 * A job built through its Builder: the constructor takes over the builder's values, and run calls
 * syncToServer or syncFromServer of the given CSSApi on whichever thread executes it, then hands
 * the result and the method name to the callback. Values not set on the builder stay null, and
 * share stays 0.
 */
package com.zendatro.API;

/**
 * Runs a file sync ("syncTo" or "syncFrom") off the caller's thread and reports its result to
 * the callback under that name.
 */
public class RunSyncMethodRunnable implements Runnable {
	private CSSApi api;
	private HttpAsyncCallBack callBack;
	private String method;
	private String deviceType;
	private String deviceId;
	private String alias;
	private String fileId;
	private byte[] rawFile;
	private int share;

	private RunSyncMethodRunnable(Builder builder) {
		api = builder.api;
		callBack = builder.callBack;
		method = builder.method;
		deviceType = builder.deviceType;
		deviceId = builder.deviceId;
		alias = builder.alias;
		fileId = builder.fileId;
		rawFile = builder.rawFile;
		share = builder.share;
	}

	@Override
	public void run() {
		// Any method other than "syncTo", null included, runs syncFromServer; alias is passed only
		// to syncToServer.
		if ("syncTo".equals(method)) {
			// The callback runs on the executing thread, not on the thread that built the job.
			callBack.onGetSyncToResult(method,
					api.syncToServer(deviceType, deviceId, fileId, alias, rawFile, share, true));
		} else {
			callBack.onGetSyncFromResult(method,
					api.syncFromServer(deviceType, deviceId, fileId, rawFile, share, true));
		}
	}

	public static class Builder {
		private CSSApi api;
		private HttpAsyncCallBack callBack;
		private String method;
		private String deviceType;
		private String deviceId;
		private String alias;
		private String fileId;
		private byte[] rawFile;
		private int share;

		public Builder(CSSApi api, HttpAsyncCallBack callBack, String method) {
			this.api = api;
			this.callBack = callBack;
			this.method = method;
		}

		public Builder device(String deviceType, String deviceId) {
			this.deviceType = deviceType;
			this.deviceId = deviceId;
			return this;
		}

		public Builder alias(String alias) {
			this.alias = alias;
			return this;
		}

		public Builder fileId(String fileId) {
			this.fileId = fileId;
			return this;
		}

		/**
		 * Only the array reference is kept, so changes made to the array before run are seen by
		 * the sync.
		 */
		public Builder rawFile(byte[] rawFile) {
			this.rawFile = rawFile;
			return this;
		}

		public Builder share(int share) {
			this.share = share;
			return this;
		}

		public RunSyncMethodRunnable build() {
			return new RunSyncMethodRunnable(this);
		}
	}
}
