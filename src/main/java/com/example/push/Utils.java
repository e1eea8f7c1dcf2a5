package com.example.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Helpers of the push part: the manifest's meta-data and the log of received messages.
 */
public class Utils {
	/** The received push messages, one per line, as MyPushMessageReceiver appends them. */
	public static String logStringCache = "";

	/** The value of a meta-data entry of the application, or null. */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// An application with no meta-data at all also gives null.
			if (metaData != null) {
				Object value = metaData.get(metaKey);
				// Meta-data values come typed, so an all-digit value arrives as an Integer.
				// String.valueOf turns any type into text, where getString would give null.
				return value == null ? null : String.valueOf(value);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
