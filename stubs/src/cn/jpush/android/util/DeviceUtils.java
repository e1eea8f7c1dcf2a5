/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.Entity;

public class DeviceUtils {

	public static Intent buildOpenIntent(Context context, Entity entity, boolean newTask) {
		return new Intent();
	}

	public static void openEntity(Context context, Entity entity) {
	}

	public static void installApk(Context context, String filePath) {
	}
}
