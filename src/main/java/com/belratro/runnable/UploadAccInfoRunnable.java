/*
 * Uploads an account's packed data to the server on a background thread, then saves it locally and
 * reports the result to a Handler. run() sends the UTF-8 bytes of packAccountFile() with type 0.
 * Only a 200 status leads to a local insert or update, followed by what 3; any other status sends
 * what 4.
 */
package com.belratro.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.UserAccount;
import com.custom.util.HttpUtils;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;
import com.zendatro.oauth.MiscUtil;

import java.io.UnsupportedEncodingException;

/**
 * 上传用户信息
 */
public class UploadAccInfoRunnable implements Runnable{
	private Context context;
	private UserAccount account;
	private boolean insert;
	private Handler handler = null;
	/**
	 * insert chooses whether a successful upload creates the local record or updates the row whose
	 * accID equals the account name; the Handler may be null.
	 */
	public UploadAccInfoRunnable(Context context,UserAccount account,boolean insert,Handler mHandler){
		this.context = context;
		this.account = account;
		this.insert = insert;
		this.handler = mHandler;
	}
	@Override
	public void run() {
		Message msg = new Message();
		try {
			CSSResult<Integer, Boolean> result=  HttpUtils.newInstance(context).syncToServer(
					DemoApplication.getInstance().deviceId, 
					MiscUtil.getNumber(account.getAccountname()),
					account.getAccountname(),
					account.packAccountFile().getBytes("UTF-8"), 
					0);
			Log.e("syncToServer2 " , "*******************"+String.valueOf(result.getStatus()));
			// Local storage is written only after a 200 status, so a failed upload leaves the
			// local row unchanged.
			if (result.getStatus() == 200) {
				Log.e(""+String.valueOf(result.getStatus()), ""+String.valueOf(result.getResp()));
				if (insert) {
					account.insert();
				}else {
					account.update("accID=?", new String[]{account.getAccountname()})   ;
				}
				msg.what = 3;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}else {
				msg.what = 4;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
}
