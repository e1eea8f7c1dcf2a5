package com.example.welcome;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: "First" (first run), "UserI" (the logged-in user), and the per-user
 * flags that the screens keep under the user name.
 */
public class SharedConfig {
	private SharedPreferences shared;

	public SharedConfig(Context context) {
		// Every instance opens the same "config" file, so a change made through one instance is
		// seen by all of them.
		shared = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SharedPreferences GetConfig() {
		return shared;
	}
}
