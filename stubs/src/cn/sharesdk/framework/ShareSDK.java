/* Stand-in for the ShareSDK sharing service: takes the app's settings; sharing is done by OnekeyShare. */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
	}
}
