/*
 * Asks the server, on a background thread, to update the white list for one device. It then
 * reports the outcome to a Handler on the UI thread as a message code.
 */
package com.custom.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zendatro.API.CSSResult;

import org.json.JSONException;
import org.json.JSONObject;

public class WhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {
	public static final int ORDER_SUCCESS = 200;
	public static final int ORDER_FAILER = -2;

	private Context mContext;
	private String deviceId;
    private Handler mHandler;
    
    public WhiteListTask( Context c, String devID, Handler handler ) {
		Log.wtf("**WhiteListTask", "Update WhiteList");
        mContext = c;
        deviceId = devID;
        mHandler = handler;
    }

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		// The execute arguments are ignored; only the device id from the constructor is sent.
		return HttpUtils.newInstance(mContext).updateWhiteList(deviceId);
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		if(mHandler!=null) {
			// Message.obtain starts with what at 0, so a 200 response whose op is not update_zone,
			// or whose body is not valid JSON, is sent with what 0.
			Message msg = Message.obtain(mHandler);
			if(result == null) {
				msg.what = ORDER_FAILER;
				msg.sendToTarget();
				return;
			}
			Log.e("WhiteListTask", "WhiteListTask" + result.getStatus() + "---" + result.getResp());
			switch (result.getStatus()) {
			// ORDER_SUCCESS, which is 200, doubles as the HTTP success status here; an empty JSON
			// body {} counts as failure.
			case ORDER_SUCCESS:
				if (!"{}".equals(result.getResp())) {
					try {
						if (new JSONObject(result.getResp()).getString("op").equals("update_zone")) {
							msg.what = ORDER_SUCCESS;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					msg.what = ORDER_FAILER;
				}
				break;
			default:
				Log.e("White -- result.getStatus()",result.getStatus()+"");
				msg.what = ORDER_FAILER;
				break;
			}
			msg.sendToTarget();
		}
	}
	
}
