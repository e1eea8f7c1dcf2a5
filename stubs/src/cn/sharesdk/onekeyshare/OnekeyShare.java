/* Stand-in for ShareSDK's one-key share: no page is shown and nothing is sent; each share is kept in
 * OnekeyShare.shares (one map per show(), keyed by the setter's name) and its result goes to the callback. */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OnekeyShare {

	/** Every share shown, oldest first. */
	public static final List<HashMap<String, Object>> shares = new ArrayList<HashMap<String, Object>>();

	private static final int ACTION_SHARE = 1;

	private final HashMap<String, Object> params = new HashMap<String, Object>();
	private PlatformActionListener callback;

	public void setNotification(int icon, String title) {
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setImagePath(String imagePath) {
		params.put("imagePath", imagePath);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setSilent(boolean silent) {
		params.put("silent", silent);
	}

	public void setPlatform(String platform) {
		params.put("platform", platform);
	}

	public void setDialogMode() {
		params.put("dialogMode", true);
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** Records the share; a named platform then reports it, failing when the image to upload is missing. */
	public void show(Context context) {
		shares.add(new HashMap<String, Object>(params));
		String name = (String) params.get("platform");
		if (callback == null || name == null) {
			return;
		}
		Platform platform = new Platform(name);
		String imagePath = (String) params.get("imagePath");
		if (imagePath != null && !new File(imagePath).isFile()) {
			callback.onError(platform, ACTION_SHARE, new FileNotFoundException(imagePath));
		} else {
			callback.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
		}
	}
}
