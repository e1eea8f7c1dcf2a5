/*
 * Uploads a device's packed data to the server and mirrors it into the local device_table,
 * reporting the result to a Handler. run() first queries device_table by device ID to choose
 * between insert and update. It then sends the UTF-8 bytes of packDeviceFile() with type 1,
 * passing the device ID as all three identifying arguments. A 200 status saves locally and sends
 * what 1; any other status sends what 2.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.custom.util.HttpUtils;
import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

/**
 * 上传设备信息
 */
public class UploadDevInfoRunnable implements Runnable{
	private Device device;
	private boolean insert;
	private Handler handler = null;
	private Context context;
	public UploadDevInfoRunnable(Context context,Device device,boolean insert,Handler handler){
		this.context = context;
		this.device = device;
		this.insert = insert;
		this.handler = handler;
	}
	@Override
	public void run() {
		// This lookup overwrites the insert flag given to the constructor, so the row count
		// decides between insert and update.
		getDataAccordingToDeviceid();
		try {
			CSSResult<Integer, Boolean> result=  HttpUtils.newInstance(context).syncToServer(
					device.getDevice_id(),
					device.getDevice_id(),
					device.getDevice_id(), 
					device.packDeviceFile().getBytes("UTF-8"), 1);
			
			Message msg = new Message();
			Log.e("UploadDevInfoRunnable", insert+"*******************"+result.getStatus() + " "+device.packDeviceFile());
			if (result.getStatus() == 200) {
				if (insert) {
					device.insert();
					
				}else {
					device.update("devID=?", new String[]{device.getDevice_id()});
					
				}
				msg.what = 1;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}else {
				msg.what = 2;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	// 本地已有该设备的记录则更新，否则插入
	private Cursor getDataAccordingToDeviceid(){  
        

                // A count above zero means the device is already stored, so a successful upload
                // updates the row matching devID instead of inserting a new one.
                Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID = ?",   
                                new String[]{device.getDevice_id()});  
                if (cur.getCount() > 0) {
                	insert = false;
				}else {
					insert = true;
				}
                Log.e(cur.getCount()+"", " 312321");
                cur.close();  
               
                
          return cur;      
    
}
}
