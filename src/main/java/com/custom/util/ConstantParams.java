/*
 * Holds the what codes shared by upload and download handlers, and the external-storage folders
 * for images and audio.
 */
package com.custom.util;

import android.os.Environment;

public class ConstantParams {
	static public final int UPLOAD_DEV_HANDLER_SUC = 1;
	static public final int UPLOAD_DEV_HANDLER_FAIL = 2;
	static public final int UPLOAD_IMG_HANDLER_SUC = 3;
	/**
	 * Reuses the value 3 of UPLOAD_IMG_HANDLER_SUC, just as the two fail codes share 4.
	 */
	static public final int UPLOAD_ACC_HANDLER_SUCC = 3;
	static public final int UPLOAD_IMG_HANDLER_FAIL = 4;
	static public final int UPLOAD_ACC_HANDLER_FAIL = 4;
	static public final int DOWNLOAD_ACCOUNT_HANDLER = 2;
	static public final int DOWNLOAD_DEV_HANDLER = 5;
	static public final int DOWNLOAD_IMG_HANDLER = 6;
	static public final int DOWNLOAD_AUDIO_HANDLER = 8;
	
	/**
	 * Both paths end in a slash because callers append a file name directly.
	 */
	static public String imagePath = Environment
			.getExternalStorageDirectory() + "/bangbangbear/image/";
	static public String audioPath = Environment
			.getExternalStorageDirectory() + "/bangbangbear/audio/";
	static public String imagePrefix = "img_";

}
