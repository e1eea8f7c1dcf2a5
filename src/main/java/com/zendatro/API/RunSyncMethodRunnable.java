package com.zendatro.API;

/**
 * Runs a file sync ("syncTo" or "syncFrom") off the caller's thread and reports its result to
 * the callback under that name.
 */
public class RunSyncMethodRunnable implements Runnable {
	private CSSApi api;
	private HttpAsyncCallBack callBack;
	private String method;
	private String fileId;
	private byte[] rawFile;
	private int share;

	private RunSyncMethodRunnable(Builder builder) {
		api = builder.api;
		callBack = builder.callBack;
		method = builder.method;
		fileId = builder.fileId;
		rawFile = builder.rawFile;
		share = builder.share;
	}

	@Override
	public void run() {
		if ("syncTo".equals(method)) {
			callBack.onGetSyncToResult(method,
					api.syncToServer(null, null, fileId, fileId, rawFile, share, true));
		} else {
			callBack.onGetSyncFromResult(method,
					api.syncFromServer(null, null, fileId, rawFile, share, true));
		}
	}

	public static class Builder {
		private CSSApi api;
		private HttpAsyncCallBack callBack;
		private String method;
		private String fileId;
		private byte[] rawFile;
		private int share;

		public Builder(CSSApi api, HttpAsyncCallBack callBack, String method) {
			this.api = api;
			this.callBack = callBack;
			this.method = method;
		}

		public Builder fileId(String fileId) {
			this.fileId = fileId;
			return this;
		}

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
