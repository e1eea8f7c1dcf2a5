/* Stand-in for a JPush SDK internal, only so that DownloadService compiles (that service can't run). */
package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.Entity;

import java.util.HashMap;

public class NotificationHelper {

	public static int getNotificationId(Entity entity, int kind) {
		return entity.hashCode() + kind;
	}

	public static Notification buildNotification(Context context, int id, Intent intent, Entity entity,
			boolean ongoing, boolean flag) {
		return null;
	}

	public static HashMap<String, Integer> getResourceIds(String type, String[] names) {
		return new HashMap<String, Integer>();
	}
}
