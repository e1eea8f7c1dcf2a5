package com.custom.util;

import android.app.Service;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

	/**
	 * pattern alternates off and on times in ms; isRepeat repeats it from the start until the
	 * vibrator is cancelled.
	 */
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat) {
		Vibrator vib = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
		// A repeat index of 0 restarts at the first entry; -1 plays the pattern once.
		vib.vibrate(pattern, isRepeat ? 0 : -1);
	}
}
