/*
 * Keeps a lazily created shared instance whose methods work on a JSON array of device entries,
 * each holding a deviceid and a username. One method finds the username for a device, one adds or
 * overwrites the entry for the app's current device, and a third checks the local device table for
 * a device id.
 */
package com.custom.util;

import android.content.Context;
import android.database.Cursor;

import com.belratro.db.SQLiteDBHelper;
import com.example.push.DemoApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageBabyUtil {
	private static ManageBabyUtil manageBabyUtil;
	
	private ManageBabyUtil()
	{
		
	}
	
	public static ManageBabyUtil newIntance()
	{
		if (manageBabyUtil==null) {
			manageBabyUtil = new ManageBabyUtil();
		}
		return manageBabyUtil;
	}
	
	/**
	 * Returns the username of the first entry whose deviceid matches, or null when none matches or
	 * devices is not a valid JSON array.
	 */
	public String findRelationShip(String devices,String deviceid) {
		String relation = null;
		try {
			JSONArray array = new JSONArray(devices);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = new JSONObject(array.getString(i));
				if (deviceid.equals(jsonObject.getString("deviceid"))) {
					relation = jsonObject.getString("username");
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return relation;
	}

	/**
	 * With index -1, nothing is parsed and the result is a one-element array holding a new entry.
	 * Otherwise deviceid and username are set on the entry at that position of the parsed devices,
	 * and that entry is not appended again. If parsing fails the result is an empty array; if only
	 * the lookup fails, the parsed array comes back unchanged.
	 */
	public JSONArray addRelation(String devices,String relation,int index) {
		JSONObject jsonObject = new JSONObject();
		JSONArray array = new JSONArray();
		if (index!=-1) {
			try {
				array = new JSONArray(devices);
				jsonObject = array.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// The device id comes from the application's current device, not from the devices
			// argument.
			jsonObject.put("deviceid", DemoApplication.getInstance().deviceId);
			jsonObject.put("username", relation);
			if (index==-1) {
				array.put(jsonObject);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return array;
	}
	
	/**
	 * Returns true when device_table has no row with this devID, that is, when the device is not
	 * yet stored locally; the cursor is closed on both paths.
	 */
	public boolean findDevice(Context context,String deviceid) {
		boolean isNew = false;
		Cursor cursor = SQLiteDBHelper.getInstance(context).rawQuery("select * from device_table where devID=?", new String[]{deviceid});
		if (cursor.getCount()>0) {
			cursor.close();
		}else {
			cursor.close();
			isNew = true;
		}
		return isNew;
		
	}
}
