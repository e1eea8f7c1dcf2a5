/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android;

public class PushGlobal {

	public static int iconResId;
}
