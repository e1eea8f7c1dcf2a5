/*
 * Syncs one device's record, keyed by devID, between device_table and the server and reports it to
 * a Handler. run packs the local row into JSON, asks isDoneServer whether to sync, posts the JSON
 * through syncFromServer and uses the reply when one comes back. It then parses the JSON into
 * fields and builds a Device from them. Along the way it may fetch a missing SIM code and queue an
 * upload, stores the receipt and SIM code per device, and writes the row back. Finally it sends
 * message DOWNLOAD_DEV_INFO with flags and the server status.
 */
package com.belratro.runnable;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belratro.db.Device;
import com.belratro.db.SQLiteDBHelper;
import com.custom.util.EventHandlingPoolUtils;
import com.custom.util.FilePreferenceStoreUtil;
import com.custom.util.HttpUtils;
import com.custom.util.PT33Manager;
import com.example.push.DemoApplication;
import com.zendatro.API.CSSResult;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDevRunnable implements Runnable {
	public static final int DOWNLOAD_DEV_INFO = 5;
	private String admin;
	
	private static final boolean DEBUG = false;

	private Handler mHandler;
	private Context context;
	/**
	 * Set by getDataAccordingToDeviceid: true when device_table has no row for this devID.
	 */
	private boolean insert;

	private String deviceid;
	private String deviceID;
	private int modetype;
	private String httpdevicename;
	private String httpbirthday;
	private String grade;
	private String simCode;
	private String qr_code;
	private String receipt;

	private boolean dataLocal;
	/**
	 * Set while parsing when the SIM code had to be fetched from the IoT lookup; run then queues
	 * an upload of the device and clears it.
	 */
	private boolean isEmptySim;

	public DownloadDevRunnable(Context context, Handler mHandler, String deviceid) {
		this.context = context;
		this.mHandler = mHandler;
		this.deviceid = deviceid;
		Log.e("deviceid ", deviceid);
	}

	@Override
	public void run() {
		String file;
		String resp;

		// Must run before the sync, because it sets insert and supplies the JSON sent to the
		// server.
		file = selectDataFromDevTable();// 从数据表中提取数据
		showlog(file, "dev sql select ");
		resp = file;
		CSSResult<Integer, byte[]> devicerespResults = null;
		boolean doneServer = isDoneServer();
		if (doneServer) {// 先SYNC数据
			try {
				devicerespResults = HttpUtils.newInstance(context).syncFromServer(deviceid, deviceid,
						file.getBytes("UTF-8"), 1);
				byte[] respByte = null;
				if(devicerespResults != null) {
					respByte = devicerespResults.getResp();
				}
				// Only a non-null reply marks the device as synced for the whole app; otherwise
				// resp stays the local JSON.
				if (respByte != null) {// 表示同步完毕
					DemoApplication.getInstance().infoDownloadFlag.put(deviceid, true);
					resp = new String(respByte);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		// Fields absent from resp keep their previous values. With an empty resp nothing is
		// parsed, so on a fresh runnable the strings stay null and modetype stays 0.
		parseDevInfoJson(resp);

		Device device = new Device.Builder(context, deviceid).birthday(httpbirthday).admin(admin).grade(grade)
				.modeType(modetype).nameOfKid(httpdevicename).qrCode(qr_code).simCode(simCode).receipt(receipt).build();
		// simcode 为空时，上传根据 qr_code 获取的 simcode
		if (isEmptySim) {
			// Runs on the shared pool, so the upload proceeds separately from the rest of run.
			EventHandlingPoolUtils.newInstance().execute(new UploadDevInfoRunnable(context, device, insert, null));
			isEmptySim = false;
		}

		if (receipt != null) {
			FilePreferenceStoreUtil.getInstance(context).storeReceipt(deviceid, receipt);
		}
		showlog("DownloadDevRunnable ",
				insert + "   " + httpdevicename + " Dev " + device.toString());

		// The local row is written only when the rule allowed the sync above, as decided before the
		// sync marked this device as synced.
		if (doneServer) {
			// 存储下载的数据到数据库中
			if (insert) {
				device.insert();
			} else {
				device.update("devID = ?", new String[] {deviceid});
			}
		}

		Bundle bundle = new Bundle();
		bundle.putBoolean("insert", insert);
		bundle.putBoolean("dataLocal", dataLocal);
		bundle.putString("sim_code", simCode);
		// code is present only when a sync call returned a result, so receivers must allow for it
		// being absent.
		if(devicerespResults != null) {
			bundle.putInt("code", devicerespResults.getStatus());
		}
		Message message = new Message();
		message.what = DOWNLOAD_DEV_INFO;
		message.obj = device;
		message.setData(bundle);
		mHandler.sendMessage(message);
	}

	/**
	 * Returns false only when the device is already marked synced and dataLocal is true. For
	 * example: flag absent gives true; flag true with dataLocal false gives true; flag true with
	 * dataLocal true gives false.
	 */
	private boolean isDoneServer() {
		Boolean isDown = DemoApplication.getInstance().infoDownloadFlag.get(deviceid);
		if (isDown == null || isDown == false) {// 未去服务器SYNC数据
			return true;
		} else {
			if (dataLocal == false) { // 已拿到SYNC的数据
				return true;
			}
		}
		return false;
	}

	/**
	 * Keys are read in this order so that qr_code is already set when an empty sim_code triggers
	 * the IoT lookup, which reads that field.
	 */
	private void parseDevInfoJson(String resp) {
		if (resp != null && !resp.equals("")) {
			JSONObject result;
			try {
				result = new JSONObject(resp);

				if (result.has("birthday")) {
					httpbirthday = result.getString("birthday");
				}
				if (result.has("devName")) {
					httpdevicename = result.getString("devName");
				}
				if (result.has("grade")) {
					grade = result.getString("grade");
				}
				if (result.has("img_r")) {
					receipt = result.getString("img_r");
				}
				if (result.has("qr_code")) {
					qr_code = result.getString("qr_code");
				}
				if (result.has("sim_code")) {
					simCode = result.getString("sim_code");
					// Only for devices that PT33Manager.isAnHuiTel accepts is an empty sim_code
					// replaced from the IoT lookup; for other devices the empty value is kept.
					if (PT33Manager.isAnHuiTel(deviceid)) {
						if (simCode == null || "".equals(simCode)) {
							/**
							 * 如果文件中的simcode为空则说明对应的是云中没有simcode的设备，需要更新云中该设备的simcode信息
							 */
							isEmptySim = true;
							simCode = getIotSimCode(qr_code);
							Log.wtf("**SimCode in server file is null", "ReGet from iot, now is " + simCode);
						}
					}
					// Stored even when empty or when the lookup returned "".
					FilePreferenceStoreUtil.getInstance(context).StoreDeviceSimCode(deviceid, simCode);
				}
				if (result.has("mtype")) {
					modetype = result.getInt("mtype");
				}
				if (result.has("adminacc")) {
					admin = result.getString("adminacc");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showlog(String file, String tag) {
		if (DEBUG) {
			Log.e("Download Device ", file + " " + tag);
		}
	}

	/**
	 * With several matching rows the last one's JSON wins; with none the result is "", which
	 * parseDevInfoJson ignores.
	 */
	private String selectDataFromDevTable() {
		Cursor cursor = getDataAccordingToDeviceid();
		String file;
		file = "";
		if (cursor.moveToFirst()) {
			do {
				String devicename = cursor.getString(cursor.getColumnIndex("devName"));
				String birthday = cursor.getString(cursor.getColumnIndex("birthday"));
				String grade = cursor.getString(cursor.getColumnIndex("grade"));
				int modeType = cursor.getInt(cursor.getColumnIndex("mtype"));
				String admin = cursor.getString(cursor.getColumnIndex("adminacc"));
				String qr_code = cursor.getString(cursor.getColumnIndex("qr_code"));
				String simCode = cursor.getString(cursor.getColumnIndex("sim_code"));
				String receipt = cursor.getString(cursor.getColumnIndex("img_r"));
				cursor.getString(cursor.getColumnIndex("devID"));

				Device device = new Device.Builder(context, deviceid).nameOfKid(devicename).birthday(birthday)
						.grade(grade).modeType(modeType).admin(admin).qrCode(qr_code)
						.simCode(simCode).receipt(receipt).build();
				file = device.packDeviceFile();
			} while (cursor.moveToNext());
		}
		cursor.close();
		return file;
	}

	private Cursor getDataAccordingToDeviceid() {
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from device_table where devID = ?",
				new String[] {deviceid});
		if (cursor.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		return cursor;
	}

	public void setDataLocal(boolean dataLocal) {// SYNC
		this.dataLocal = dataLocal;// 为去服务器拿数据判断提供标志
	}

	/**
	 * Returns the "no" field of the IoT reply when the status is 200 and the body is JSON
	 * containing it; in every other case it returns "".
	 */
	private String getIotSimCode(String qrCode) {
		CSSResult<Integer, String> iotResult = HttpUtils.newInstance(context).judgeSettingIOT(qr_code);
		if (iotResult.getStatus() == 200) {
			String iotStr = iotResult.getResp();
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(iotStr);
				if (jsonObj.has("no")) {
					return jsonObj.getString("no");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

}
