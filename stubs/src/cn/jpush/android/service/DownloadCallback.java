/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.service;

class DownloadCallback {

	DownloadCallback(DownloadService service, boolean timeLimited, int notificationId) {
	}
}
