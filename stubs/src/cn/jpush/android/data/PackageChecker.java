/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.data;

import android.content.Context;

public class PackageChecker {

	public static boolean isInstalled(String packageName, int version, Context context) {
		return false;
	}
}
