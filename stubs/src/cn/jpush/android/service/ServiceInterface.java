/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.Entity;

public class ServiceInterface {

	public static void dispatchEntity(Context context, Entity entity) {
	}

	public static void reportAction(String messageId, int action, Context context) {
	}
}
