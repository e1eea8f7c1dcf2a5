/*
 * Maps rows of the location history table. A Builder gathers values on top of sentinel defaults,
 * and build() freezes them into an immutable LocationHistory. insert and update then turn the
 * object into ContentValues through packData, which leaves out every field still at its sentinel,
 * so an update rewrites only the columns that were set. Reads skip the object entirely: the static
 * selectWithQuery needs only a Context and returns a Cursor over the same table.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 位置历史信息表
 * 
 */
public class LocationHistory {
	/**
	 * Taken from the builder, which obtains it from the Context; insert, update and delete each
	 * open the writable database through it.
	 */
	private final SQLiteDBHelper sqliteDBHelper;

	/**
	 * Each String constant is both a column name and the ContentValues key packData uses, so
	 * renaming one changes which column is written and queried.
	 */
	public static final String TABLE_LOC_HIS = "loc_his_table";
	public static final String ID = "id";
	public static final int id_index = 0;
	public static final String DID = "did";
	public static final int devid_index = 1;
	public static final String ADDRESS = "address";
	public static final int address_index = 2;
	public static final String ADDREID = "addressid";
	public static final String LATITUDE = "latitude";
	public static final int latitude_index = 3;
	public static final String LONGTITUDE = "longitude";
	public static final int longitude_index = 4;
	public static final String AUDIO_PATH = "audiopath";
	public static final int audio_path_index = 5;
	public static final String AUDIO_LEN = "audiolen";
	public static final int audio_len_index = 6;
	public static final String STARTTIME = "start";
	public static final String ENDTIME = "end";
	public static final int datetime_index = 7;
	public static final String BATTERY = "battery";
	public static final int battery_index = 8;
	public static final String SIGNAL = "signal";
	public static final int signal_index = 9;
	public static final String RANGE = "range";

	/**
	 * Unset fields keep their builder sentinels: 0.0 for coordinates, -1 for the numeric fields
	 * and null for the strings.
	 */
	private final double longitude;
	private final double latitude;
	private final long start;
	private final long end;
	private final int battery;
	private final String address;
	private final String device_id;
	private final String audiopath;
	private final int audiolen;

	private final int range;

	private final int signal;

	private LocationHistory(Builder builder) {
		this.sqliteDBHelper = builder.sqliteDBHelper;

		this.longitude = builder.longitude;
		this.latitude = builder.latitude;
		this.start = builder.start;
		this.end = builder.end;
		this.battery = builder.battery;
		this.signal = builder.signal;
		this.address = builder.address;
		this.device_id = builder.device_id;
		this.audiopath = builder.audiopath;
		this.audiolen = builder.audiolen;
		
		this.range = builder.range;
	}
	
	/**
	 * 封装数据
	 */
	private ContentValues packData() {
		// Only non-sentinel fields are added. For example, new Builder(ctx,
		// "d1").battery(80).build() packs just did="d1" and battery=80. As a result, a coordinate
		// of exactly 0.0 or a numeric value of -1 can never be stored.
		ContentValues values = new ContentValues();
		if (longitude != 0) {
			values.put(LONGTITUDE, longitude);
		}
		if (latitude != 0) {
			values.put(LATITUDE, latitude);
		}
		if (end != -1) {
			values.put(ENDTIME, end);
		}
		if (start != -1) {
			values.put(STARTTIME, start);
		}

		if (battery != -1) {
			values.put(BATTERY, battery);
		}
		if (signal != -1) {
			values.put(SIGNAL, signal);
		}
		if (address != null) {
			values.put(ADDRESS, address);
		}
		if (device_id != null){
			values.put(DID, device_id);
		}
		if(audiolen != -1){
			values.put(AUDIO_LEN, audiolen);
		}
		if(audiopath != null){
			values.put(AUDIO_PATH, audiopath);
		}
		if (range != -1){
			values.put(RANGE, range);
		}
		return values;
	}

	/**
	 * The row id returned by SQLiteDatabase.insert is dropped here, so callers cannot tell whether
	 * a row was added.
	 */
	public void insert() {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(TABLE_LOC_HIS, null, values);
	}

	/**
	 * Changes only the columns packData includes, in rows matching selection; a null selection
	 * applies the change to every row in the table.
	 */
	public void update(String selection, String[] selectionArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase()
				.update(TABLE_LOC_HIS, values, selection, selectionArgs);
	}

	/**
	 * No field values are used; rows are chosen solely by selection, and a null selection deletes
	 * every row.
	 */
	public void delete(String selection, String[] selectionArgs) {
		sqliteDBHelper.getWritableDatabase()
				.delete(TABLE_LOC_HIS, selection, selectionArgs);
	}

	/**
	 * Passes null for groupBy and having; null columns returns all columns. The caller owns the
	 * returned Cursor and must close it.
	 */
	public static Cursor selectWithQuery(Context context, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		return sqliteDBHelper.getReadableDatabase().query(TABLE_LOC_HIS, columns, selection,
				selectionArgs, null, null, orderBy);
	}

	/**
	 * The device id is fixed when the builder is created; every other field is optional, and any
	 * setter left uncalled keeps a sentinel that packData skips.
	 */
	public static class Builder {
		private final SQLiteDBHelper sqliteDBHelper;
		private double longitude = 0.0;
		private double latitude = 0.0;
		private long start = -1;
		private long end = -1;
		private int battery = -1;
		private int signal = -1;

		private final String device_id;
		private String address;
		private String audiopath;
		private int audiolen = -1;
		private int range = -1;

		public Builder(Context context, String deviceid) {
			this.sqliteDBHelper = SQLiteDBHelper.getInstance(context);
			this.device_id = deviceid;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder start(long starttime) {
			this.start = starttime;
			return this;
		}

		public Builder end(long endtime) {
			this.end = endtime;
			return this;
		}

		public Builder battery(int battery) {
			this.battery = battery;
			return this;
		}

		public Builder signal(int signal) {
			this.signal = signal;
			return this;
		}

		public Builder audiopath(String audiopath) {
			this.audiopath = audiopath;
			return this;
		}
		
		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder audiolen(int audiolen) {
			this.audiolen = audiolen;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		/**
		 * Copies the current values into a new object, so later setter calls do not change objects
		 * already built.
		 */
		public LocationHistory build() {
			return new LocationHistory(this);
		}
	}
}
