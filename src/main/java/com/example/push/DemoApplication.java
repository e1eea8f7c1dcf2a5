package com.example.push;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The application: holds the state that the screens share and starts the push service.
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;

	/** The selected watch; empty until one is chosen. */
	public String deviceId = "";
	public String simCode;
	public boolean constantlymonitorAct;
	public HashMap<String, Boolean> infoDownloadFlag = new HashMap<String, Boolean>();
	public HashMap<String, Boolean> headImgDownloadFlag = new HashMap<String, Boolean>();
	public List<Activity> activities = new ArrayList<Activity>();
	/** Fixes that pushes brought while the map was not showing. */
	public List<LocBean> locBeans = new ArrayList<LocBean>();
	/** The CSS API key and secret, from the manifest's meta-data. */
	public String appKey;
	public String appSecret;

	public static DemoApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line runs, for example in a ContentProvider, which
		// is created before onCreate.
		instance = this;
		appKey = Utils.getMetaValue(this, "CSS_API_KEY");
		appSecret = Utils.getMetaValue(this, "CSS_API_SECRET");
		JPushInterface.init(this);
	}

	/**
	 * Finishes every tracked activity that is not already finishing. Null entries are skipped.
	 */
	public void finishActivities() {
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop, not during it, since removing from the list inside the for-each
		// would throw.
		activities.clear();
	}
}
