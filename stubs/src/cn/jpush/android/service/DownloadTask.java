/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.Entity;

class DownloadTask {

	DownloadTask(DownloadService service, Entity entity, Bundle bundle, DownloadCallback callback, int timeout) {
	}

	static boolean isRetryable(int result) {
		return false;
	}
}
