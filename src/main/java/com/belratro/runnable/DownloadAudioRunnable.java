/*
 * Downloads one audio file by id on a background thread, hands the bytes to AudioUtils and reports
 * the outcome to the Handler as message what 8. All four setters should be called before run,
 * since their values feed both the download and the message.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.custom.util.AudioUtils;
import com.custom.util.HttpUtils;

public class DownloadAudioRunnable implements Runnable {
	
	private Handler handler;
	private Context context;
	
	private String fileid;
	private String deviceId;
	private String receipt;
	private int flag;
	
	public DownloadAudioRunnable(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		byte[] bytes = HttpUtils.newInstance(context).downloadFile(deviceId, receipt, fileid, "1");
		
		Message msg = new Message();
		if (bytes != null) {
			Log.e("", "audio yes");
			
			AudioUtils.newIntance().downloadAudioFile(fileid, bytes);
			msg.what = 8;
			// arg1 is 1 on success and 2 when no bytes came back; arg2 carries the push flag in
			// both cases.
			msg.arg1 = 1;
			msg.arg2 = flag;
			msg.obj = fileid + "b" + AudioUtils.newIntance().downSuc();
		} else {
			msg.what = 8;
			msg.arg1 = 2;
			msg.arg2 = flag;
			Log.e("", "audio no");
		}
		handler.sendMessage(msg);
	}
	
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	
	public void setDeviceid(String deviceid) {
		this.deviceId = deviceid;
	}
	
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	
	public void setPushFlag(int flag) {
		this.flag = flag;
	}
}
