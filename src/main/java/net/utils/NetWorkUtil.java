/*
 * Answers questions about the device's network connection by querying the system
 * ConnectivityManager on each call. Nothing is cached, so each answer reflects the state at that
 * moment.
 */
package net.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	private static final int NO_NETWORK = -1;
	private static final int WIFI = 1;
	private static final int WAP = 2;
	private static final int NET = 3;

	/**
	 * Type of the active network: WIFI, WAP (mobile through a wap APN), NET (any other network),
	 * or NO_NETWORK when there is none.
	 */
	public static int getAPNType(Context context) {
		NetworkInfo info = manager(context).getActiveNetworkInfo();
		if (info == null) {
			return NO_NETWORK;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return WIFI;
		}
		// For a mobile network, the extra info carries the APN name. The match is
		// case-insensitive, so an APN whose name contains WAP in upper case is also counted as
		// WAP.
		String apn = info.getExtraInfo();
		if (info.getType() == ConnectivityManager.TYPE_MOBILE && apn != null
				&& apn.toLowerCase().contains("wap")) {
			return WAP;
		}
		// A mobile network without a wap APN, and any other active network type, fall through to
		// NET.
		return NET;
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = manager(context).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		// Asks about the Wi-Fi network itself rather than the active one, so the answer does not
		// depend on which network is active.
		NetworkInfo info = manager(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = manager(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager manager(Context context) {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
