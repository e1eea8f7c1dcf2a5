/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.service;

import android.os.Handler;

class ServiceHandler extends Handler {

	ServiceHandler(DownloadService service) {
	}
}
