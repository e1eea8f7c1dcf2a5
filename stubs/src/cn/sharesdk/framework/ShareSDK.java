/* Stand-in for the ShareSDK sharing service: keeps the settings it is given; sharing is done by OnekeyShare. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	/** Developer settings per platform name, as the app set them. */
	public static final HashMap<String, HashMap<String, Object>> devInfo = new HashMap<String, HashMap<String, Object>>();

	public static void initSDK(Context context) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
		devInfo.put(platform, info);
	}
}
