/*
 * Keeps one shared MediaPlayer for playing audio files by path, and writes downloaded audio bytes
 * into the audio folder under external storage. The player and the download flag are static, so
 * every caller sees the same ones. newIntance creates the player along with the single instance,
 * playAudio replaces it on each call, and MediaplayerRelease frees it until the next playAudio or
 * mediaplayer call.
 */
package com.custom.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioUtils {

	private static AudioUtils mAudioUtils;
	private static MediaPlayer mediaPlayer;
	private static boolean downsuc = false;

	private AudioUtils() {

	}

	public static AudioUtils newIntance() {
		if (mAudioUtils == null) {
			mAudioUtils = new AudioUtils();
			mediaPlayer = new MediaPlayer();
		}
		return mAudioUtils;
	}

	public void MediaplayerRelease() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

	}

	/**
	 * Prepares synchronously, so this blocks until the file is ready; any caught error is printed
	 * and leaves the new player unstarted.
	 */
	public void playAudio(final String filePath) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static MediaPlayer mediaplayer() {
		// Going through newIntance() creates the player on first use when none exists yet; one
		// released by MediaplayerRelease is replaced by a new player.
		newIntance();
		return mediaPlayer == null ? (mediaPlayer = new MediaPlayer()) : mediaPlayer;
	}

	public static void mediaReset() {
	}

	public boolean downSuc() {
		return downsuc;
	}

	public void downloadAudioFile(String filename, byte[] audioBuffer) {

		FileOutputStream fos = null;
		try {
			File f = new File(ConstantParams.audioPath + filename);
			if (!f.getParentFile().exists()) {
				f.getParentFile().mkdirs();
			}
			if (!f.exists()) {
				f.createNewFile();
			}
			// Opening the stream truncates an existing file, so a repeat download of the same name
			// replaces it.
			fos = new FileOutputStream(f);
			int len;
			len = audioBuffer.length;
			fos.write(audioBuffer, 0, len);
			fos.flush();
			Log.e("", "filecreated " + len);
			Log.e("", "filecreated " + len);
			// The flag reflects only the most recent write; a null buffer throws out of the method
			// and leaves the flag as it was.
			downsuc = true;
		} catch (IOException e) {
			e.printStackTrace();
			downsuc = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

	}
}
