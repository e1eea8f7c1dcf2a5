/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;

class DownloadHandler extends Handler {

	DownloadHandler(DownloadService service, Context context) {
	}
}
