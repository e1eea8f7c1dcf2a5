/*
 * Supplies a device's head image to a Handler as message what 6, with the Bitmap under the "image"
 * key. run first decodes the cached file at ConstantParams.imagePath plus the device id. If the
 * image counts as local, it sends that bitmap. Otherwise it downloads the image using the device's
 * receipt and sends the downloaded one, falling back to the cached bitmap, which is null when no
 * file exists.
 */
package com.belratro.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DownloadImageRunnable implements Runnable {
	
	public static final String BROADCAST_LOAD_IMAGE_INDEX1 = "LOAD_IMAGE_1";
	public static final String BROADCAST_LOAD_IMAGE_INDEX2 = "LOAD_IMAGE_2";
	private Handler handler;
	private Context context;
	private String deviceId;
	private int actIndex;
	
	private String receipt;
	/**
	 * Guards against re-entry on the same instance. It is cleared only at the end of the download
	 * branch, so after a run that took the local branch, later runs of this instance return at
	 * once.
	 */
	private boolean running = false;
	
	private boolean dataLocal;
	
	public DownloadImageRunnable(Context context, Handler handler, String deviceId) {
		this.context = context;
		this.handler = handler;
		this.deviceId = deviceId;
	}
	
	@Override
	public void run() {
		Log.e("DownloadImageRunnable  ", "running ");
		if (running) {
			return;
		} else {
			running = true;
		}
		File mPhotoFile = new File(ConstantParams.imagePath + deviceId);
		Bitmap bitmap = null;
		try {
			if (mPhotoFile.exists()) {
				FileInputStream inputStream = new FileInputStream(mPhotoFile);
				bitmap = BitmapFactory.decodeStream(inputStream);
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if (dataLocal()) {
			if (handler != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("image", bitmap);
				Message message = new Message();
				message.what = 6;
				message.setData(bundle);
				handler.sendMessage(message);
			}
		} else {
			String imgName = ConstantParams.imagePrefix + deviceId;
			
			if (receipt == null) {
				// A receipt given through setReceipt takes precedence; otherwise the one stored
				// for the device is used. Without a non-empty receipt, no download is attempted.
				receipt = FilePreferenceStoreUtil.getInstance(context).getReceipt(deviceId);
			}
			byte[] imageBytes = null;
			if (receipt != null && !receipt.equals("")) {
				imageBytes = HttpUtils.newInstance(context).downloadFile(deviceId, receipt, imgName, "1");
			}
			if (imageBytes != null) {
				// Marks the image as downloaded app-wide, so later runs for this device take the
				// local branch.
				DemoApplication.getInstance().headImgDownloadFlag.put(deviceId, true);
				if (handler != null) {
					Bitmap bmp = EventHandlingPoolUtils.newInstance().parseByteArray(imageBytes);
					Bundle bundle = new Bundle();
					bundle.putParcelable("image", bmp);
					Message message = new Message();
					message.what = 6;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			} else {
				if (handler != null) {
					Bundle bundle = new Bundle();
					bundle.putParcelable("image", bitmap);
					Message message = new Message();
					message.what = 6;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			}
			running = false;
		}
	}
	
	/**
	 * True when setLocalData(true) was called or the app-wide flag for this device is true; an
	 * absent flag counts as false.
	 */
	private boolean dataLocal() {
		boolean dataFlag = DemoApplication.getInstance().headImgDownloadFlag.get(deviceId) != null ? DemoApplication
				.getInstance().headImgDownloadFlag.get(deviceId).booleanValue() : false;
		if (this.dataLocal || dataFlag) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setLocalData(boolean dataLocal) {
		this.dataLocal = dataLocal;
	}
	
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
}
