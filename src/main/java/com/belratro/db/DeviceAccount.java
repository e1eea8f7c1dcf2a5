/*
 * Names the device-account link table and its columns. packData puts one device id and account
 * name into ContentValues for a row of it.
 */
package com.belratro.db;

import android.content.ContentValues;

public class DeviceAccount {
	
	public static final String TABLE_DEVICE_ACCOUNT="device_account_table";
	public static final String ID="id";
	public static final String DEVICE_ID_SERVER="device_id_server";
	public static final String USERNAME="accountname";
	
	public static ContentValues packData(String dev_id,String name){
		ContentValues cv=new ContentValues();
		cv.put(DEVICE_ID_SERVER,dev_id);
		cv.put(USERNAME, name);
		return cv;
	}
}
