/*
 * Records the stack trace of any uncaught exception in the preferences given to init, then passes
 * the exception on to the default handler that init replaced.
 */
package com.zendatro.API;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Keeps the last uncaught exception under "exceptions" in the CSS preferences, then hands it on
 * to the handler that was there before.
 */
public class CSSCrashHandler implements Thread.UncaughtExceptionHandler {
	private static CSSCrashHandler instance = new CSSCrashHandler();
	private SharedPreferences preferences;
	private Thread.UncaughtExceptionHandler previous;

	private CSSCrashHandler() {
	}

	public static CSSCrashHandler getInstance() {
		return instance;
	}

	public void init(Context context, SharedPreferences preferences) {
		this.preferences = preferences;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Installing only once keeps previous from pointing at this handler, which would make
		// uncaughtException call itself without end.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		// commit writes synchronously, so the trace is saved before the earlier handler runs; each
		// crash overwrites the last one.
		preferences.edit().putString("exceptions", trace.toString()).commit();
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
