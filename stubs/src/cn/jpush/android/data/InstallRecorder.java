/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.data;

import android.content.Context;

public class InstallRecorder {

	public static void record(Context context, Entity entity, String packageName, String name) {
	}
}
