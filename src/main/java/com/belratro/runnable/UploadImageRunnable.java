/*
 * Compresses a bitmap and uploads it under a fixed prefix plus this app's device ID. On a 200
 * response it stores the server's receipt and caches the image bytes. The result goes to an
 * optional Handler as what 3, with the receipt in obj, or as what 4.
 */
package com.belratro.runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.custom.util.ConstantParams;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传图片线程
 */
public class UploadImageRunnable implements Runnable{
	private Bitmap rcbBitmap;
	private Context context;
	private Handler handler = null;
	public UploadImageRunnable(Context context,Bitmap bitmap,Handler handler){
		this.rcbBitmap = bitmap;
		this.context = context;
		this.handler = handler;
	}
	@Override
	public void run() {
		
		//上传图片
		byte[] bmpBuffer = EventHandlingPoolUtils.newInstance().decodeImage(rcbBitmap,100);
		Log.e("bmpBuffer ", bmpBuffer.length+"");
		//上传图片
		String imgName  = ConstantParams.imagePrefix+DemoApplication.getInstance().deviceId;
		

		String[] uploadFile = HttpUtils.newInstance(context).uploadFile(DemoApplication.getInstance().deviceId, imgName, "1", bmpBuffer);
		Message msg = new Message();
		// Index 0 holds the status and index 1 the response body; a null array, a null status or a
		// non-200 status counts as failure.
		if (uploadFile != null&&uploadFile[0] != null&&Integer.valueOf(uploadFile[0]) == 200) {
			
			String receipt  =null;
			try {
				JSONObject jsonObj = new JSONObject(uploadFile[1]);
				 receipt = jsonObj.getString("r");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If the body is not JSON or has no "r" key, receipt stays null. Nothing is stored,
			// but the image is still cached and what 3 is still sent, with a null obj.
			if (receipt != null) {
				FilePreferenceStoreUtil.getInstance(context).storeReceipt(DemoApplication.getInstance().deviceId, receipt);
			}
			
			EventHandlingPoolUtils.newInstance().cacheImage(DemoApplication.getInstance().deviceId, bmpBuffer);
			
			msg.what = 3;
			msg.obj = receipt;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			
		}else {
			msg.what = 4;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
		
	}

}
