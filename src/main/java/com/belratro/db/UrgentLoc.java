/*
 * Writes emergency location records for a device into table_urgent_loc through the shared
 * SQLiteDBHelper. Callers fill the fields with the setters, and insert then packs the set ones
 * into a row. delete removes rows by a clause the caller gives.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;

public class UrgentLoc {

	public static final String TABLE_URGENT = "table_urgent_loc";
	public static final String ID = "id";
	public static final String DID = "did";
	public static final String LONGTITUDE = "longitude";
	public static final String LATITUDE = "latitude";
	public static final String DATETIME = "dateTime";
	public static final String FROM = "from";
	public static final String RANGE = "range";
	public static final String LOGID = "logid";

	private double longitude = 0;
	private double latitude = 0;
	private long dateTime;
	private int from;
	private int range;
	private int logid = -1;
	private String did;

	private SQLiteDBHelper sqliteDBHelper;

	public UrgentLoc(Context context) {
		sqliteDBHelper = SQLiteDBHelper.getInstance(context);
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public int getLogid() {
		return logid;
	}

	public void setLogid(int logid) {
		this.logid = logid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	/**
	 * Zero means unset for the coordinates, from and range, and -1 means unset for logid, so a
	 * real 0 in those fields is never stored. dateTime defaults to 0, which is not -1, so it is
	 * written unless it is set to -1.
	 */
	private ContentValues packData() {
		ContentValues values = new ContentValues();

		if (longitude != 0)
			values.put(LONGTITUDE, longitude);
		if (latitude != 0)
			values.put(LATITUDE, latitude);
		if (dateTime != -1)
			values.put(DATETIME, dateTime);
		if (did != null)
			values.put(DID, did);
		// The column name is wrapped in double quotes because FROM is an SQL keyword and would
		// otherwise break the generated INSERT.
		if (from != 0)
			values.put("\"" + FROM + "\"", from);
		if (range != 0)
			values.put(RANGE, range);
		if (logid != -1)
			values.put(LOGID, logid);

		return values;
	}

	public void insert() {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(TABLE_URGENT, null,
				values);
	}

	/**
	 * Rows to remove come only from the arguments; this object's fields are not used.
	 */
	public void delete(String whereClause, String[] whereArgs) {
		sqliteDBHelper.getWritableDatabase().delete(TABLE_URGENT,
				whereClause, whereArgs);
	}

}
