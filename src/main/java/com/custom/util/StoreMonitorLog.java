/*
 * Records location and recording results in remote_monitor_msg_table through a single shared
 * instance. storeLocationDataToRemoteMonitor decides whether to store and which title to use, and
 * storeToDB builds the row. checkLocalData then picks between inserting a new row and updating the
 * one already keyed by device id and token. After a store, PublicMember.refreshRemoteMonitor is
 * set.
 */
package com.custom.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.belratro.db.RemoteMonitorMessage;
import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;

import org.json.JSONArray;

public class StoreMonitorLog {

	private Context context ;
	private static StoreMonitorLog storeMonitorLog;
	public StoreMonitorLog(Context context) {
		this.context = context;
	}
	
	/**
	 * The first caller's context is kept for good; contexts passed later are ignored.
	 */
	public static  StoreMonitorLog getInstance(Context context) {
		if (storeMonitorLog== null) {
			storeMonitorLog = new StoreMonitorLog(context);
		}
		return storeMonitorLog;
	}

	public void storeLocationDataToRemoteMonitor(String deviceid,
			int server_token, long timestamp, String addr, String op, String fn,
			String receipt, boolean isstart, boolean isEmergency,
			JSONArray jsonArray,CMD_TYPE cmd_type) {
		// A null device id falls back to the application's current device.
		if (deviceid == null) {
			deviceid = DemoApplication.getInstance().deviceId;
		}

		// Nothing is stored unless this is a start, an emergency, or a requested refresh. The
		// refresh request is cleared as it is served, so it covers one call only.
		if (isstart || isEmergency || PublicMember.needToRefreshDB) {
			Log.e("storeLocationDataToRemoteMonitor ", isstart + " " + timestamp  + PublicMember.needToRefreshDB);
			PublicMember.needToRefreshDB =false;
			switch (cmd_type) {
			case EMERGENCY_LOC:
				storeToDB(deviceid, server_token, null, timestamp, addr,jsonArray,
						null, "紧急定位");
				break;
			case NORMAL_LOC:
				storeToDB(deviceid, server_token, null, timestamp, addr,jsonArray,
						null, "主动定位");
				
				break;

			case RECORD:
				// For RECORD, only a record_manifest op is stored; any other op returns before
				// refreshRemoteMonitor is set.
				if ("record_manifest".equals(op)) {
					storeToDB(deviceid, server_token, fn, timestamp, addr,jsonArray,
							receipt, "主动录音");
				}else {
					return;
				}
				break;

			}
			
			PublicMember.refreshRemoteMonitor  = true;
		}
	
	
		
	}
	private void storeToDB(String devid, int server_token, String fn, long ts,
			String addr, JSONArray jsonArray, String receipt, String title) {
		// A zero timestamp stores nothing; otherwise jsonArray must be non-null, since its text is
		// stored.
		if (ts != 0) {
			RemoteMonitorMessage monitorMessage = new RemoteMonitorMessage.Builder(
					context, devid).token(server_token).logid(0)
					.audioFile(fn)
					.dateTime(ts).address(addr).gpsArray(jsonArray.toString()).receipt(receipt)
					.title(title).build();
			// The device id and server token identify a message: an existing row with both is
			// overwritten, so repeated reports for one token leave one row.
			if (checkLocalData(context, devid, server_token)) {
				monitorMessage.insert();
			}else {
				monitorMessage.update("did = ? and tk=?", new String[] {devid, "" + server_token});
			}
		}
	}

	/**
	 * Returns true when no row exists yet for this device id and token.
	 */
	private boolean checkLocalData(Context context, String devid, int tk) {
		boolean insert;
		Cursor cur = SQLiteDBHelper.getInstance(context).rawQuery(
				"select * from remote_monitor_msg_table where did = ? and tk=?",
				new String[] {devid,tk+""});
		if (cur.getCount() > 0) {
			insert = false;
		} else {
			insert = true;
		}
		cur.close();
		Log.e("getDataRemote  ", " insert " + insert);
		return insert;
	}
	
}
