package com.example.welcome;

import android.content.Context;

/**
 * The welcome screen's network helper; the screen only creates it.
 */
public class NetManager {
	private Context context;

	public NetManager(Context context) {
		// Keeps the given context. A NetManager made from an Activity holds on to that Activity.
		this.context = context;
	}
}
