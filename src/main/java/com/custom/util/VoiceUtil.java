package com.custom.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.example.kidproject.R;

public class VoiceUtil {

	/**
	 * Plays the alert sound once; the player is released when it completes.
	 */
	public static void voice(Context context) {
		// Each call makes its own player. The completion listener below is the only place that
		// releases it.
		MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
		// create returns null when the sound cannot be prepared.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}
}
