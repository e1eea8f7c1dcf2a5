/*
 * Reads and writes rows of table_store through the shared SQLiteDBHelper; each row holds a store
 * date, a store flag and a device id. Fields are set with setters, then insert or update writes
 * only the ones that were set. selectWithQuery returns a cursor the caller must close.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class HistoryStoreFlag {
	
	
	public static final String TABLE_HISTORY_STORE="table_store";
	public static final String ID="id";
	public static final String DATE="storeDate";
	public static final String ISTOREFLAG="istore";
	public static final String DID="did";
	private String date;
	/**
	 * -1 marks the flag as unset, so it is left out of writes and -1 itself can never be stored.
	 */
	private int istore=-1;
	private String deviceID;
	private SQLiteDBHelper sqLiteDBHelper;
	public HistoryStoreFlag(Context context){
		sqLiteDBHelper= SQLiteDBHelper.getInstance(context);
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public int getIstore() {
		return istore;
	}
	public void setIstore(int istore) {
		this.istore = istore;
	}
	
	/**
	 * Only set fields go in. For example, istore=1 and deviceID="d1" with no date gives {istore:
	 * 1, did: "d1"}, so an update leaves storeDate as it is.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		if (istore != -1)
			cv.put(ISTOREFLAG, istore);
		if (date != null)
			cv.put(DATE, date);
		if (deviceID != null)
			cv.put(DID, deviceID);
		
		return cv;
	}
	public void insert(){
		ContentValues cv=packDevData();
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase(); 
		db.insert(TABLE_HISTORY_STORE,null,cv);
	}

	/**
	 * Returns the number of rows changed. A null where clause applies to every row.
	 */
	public int update(String where, String[] whereArgs) {
		int code= -1;
		ContentValues cv = packDevData();
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
		code = db.update(TABLE_HISTORY_STORE, cv, where, whereArgs);
		return code;
	}
	
	public void delete(String where, String[] whereArgs){
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
		db.delete(TABLE_HISTORY_STORE, where, whereArgs);
	}
	
	public static Cursor selectWithQuery(Context context, String[] columns,
			String selection, String[] selectionArgs, String orderby) {
		SQLiteDatabase db = SQLiteDBHelper.getInstance(context)
				.getReadableDatabase();
		return db.query(TABLE_HISTORY_STORE, columns, selection,
				selectionArgs, null, null, orderby);
	}

}
