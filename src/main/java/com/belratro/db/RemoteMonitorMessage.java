/*
 * Stores remote monitoring records in their own table, using the same builder pattern. A Builder
 * collects values over sentinel defaults, build() copies them into an immutable object, and
 * packData turns the non-sentinel fields into ContentValues for insert and update. insert also
 * logs the row id that SQLite returns. selectWithQuery reads the table statically from a Context.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

/**
 * 远程监视表
 * 
 * 
 */
public class RemoteMonitorMessage {
	private final SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_REMOTE_MONITOR_MSG = "remote_monitor_msg_table";
	public static final String ID = "id";
	public static final String DID = "did";// 设备号
	/**
	 * Column for the tk field, which Builder.token sets.
	 */
	public static final String TOKEN = "tk";
	public static final String ADDREID = "addressid";
	public static final String ADDRESS = "address";
	public static final String AUDIOLEN = "len";
	/**
	 * The range value is stored in the column named "signal".
	 */
	public static final String RANGE = "signal";
	public static final String AUDIOFILE = "audioFile";
	public static final String DATETIME = "dateTime";
	public static final String LATITUDE = "latitude";
	public static final String LONGTITUDE = "longitude";
	public static final String FROM = "from";
	public static final String TITLE = "title";
	public static final String RECEIPT = "receipt";
	public static final String GPSARRAY = "gpsArray";
	public static final String ISAUDIO = "isAudio"; // 声音
	public static final String LOGID = "logid";

	private final double longitude;
	private final double latitude;
	private final int isAudio;
	private final String address;
	private final String audioFile;

	private final String device_id;
	private final long dateTime;
	private final int range;
	private final int len;
	private final String receipt;
	/**
	 * Set through Builder.logid and written to the LOGID column, not the ID column.
	 */
	private final int id;
	private final String title;
	private final int tk;
	private final int from;
	private final String gpsArray;

	private RemoteMonitorMessage(Builder builder) {
		this.sqliteDBHelper = builder.sqliteDBHelper;

		this.longitude = builder.longitude;
		this.latitude = builder.latitude;
		this.isAudio = builder.isAudio;
		this.range = builder.range;
		this.dateTime = builder.dateTime;
		this.audioFile = builder.audioFile;
		this.address = builder.address;
		
		this.device_id = builder.device_id;
		
		this.gpsArray = builder.gpsArray;
		this.len = builder.len;
		this.id = builder.id;
		this.from = builder.from;
		this.receipt = builder.receipt;
		this.title = builder.title;
		this.tk = builder.tk;
	}

	public ContentValues packData() {
		ContentValues values = new ContentValues();
		// The skip rules match the other tables: 0.0 coordinates, -1 numbers and null strings are
		// left out. For example, a builder with only len(12) and audioFile("a.amr") packs did,
		// len=12 and audioFile.
		if (longitude != 0) {
			values.put(LONGTITUDE, longitude);
		}
		if (latitude != 0) {
			values.put(LATITUDE, latitude);
		}
		if (dateTime != -1) {
			values.put(DATETIME, dateTime);
		}
		if(isAudio != -1){
			values.put(ISAUDIO, isAudio);
		}
		if (range != -1) {
			values.put(RANGE, range);
		}
		if (title != null) {
			values.put(TITLE, title);
		}
		if (address != null) {
			values.put(ADDRESS, address);
		}
		if (audioFile != null) {
			values.put(AUDIOFILE, audioFile);
		}
		if (device_id != null) {
			values.put(DID, device_id);
		}
		if (gpsArray != null) {
			values.put(GPSARRAY, gpsArray);
		}
		if (len != -1) {
			values.put(AUDIOLEN, len);
		}
		// Maps the id field to the logid column; the ID column itself is never written here.
		if (id != -1) {
			values.put(LOGID, id);
		}
		if (receipt != null) {
			values.put(RECEIPT, receipt);
		}
		if (title != null) {
			values.put(TITLE, title);
		}
		if (tk != -1) {
			values.put(TOKEN, tk);
		}

		return values;
	}

	public void insert() {
		ContentValues values = packData();
		long result = sqliteDBHelper.getWritableDatabase().insert(TABLE_REMOTE_MONITOR_MSG,
				null, values);
		// Logs the result at error level: a positive row id means success, and -1 means the insert
		// failed.
		Log.e("  insert  ", result + " ");
	}

	/**
	 * Changes only the set columns in rows matching selection; a null selection updates every row.
	 */
	public void update(String selection, String[] selectionArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().update(TABLE_REMOTE_MONITOR_MSG, values, selection,
				selectionArgs);
	}

	public void delete(String selection, String[] selectionArgs) {
		sqliteDBHelper.getWritableDatabase().delete(TABLE_REMOTE_MONITOR_MSG, selection,
				selectionArgs);
	}

	/**
	 * Returns a Cursor the caller must close; orderBy may be null to leave the order up to SQLite.
	 */
	public static Cursor selectWithQuery(Context context, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		return sqliteDBHelper.getReadableDatabase().query(TABLE_REMOTE_MONITOR_MSG, columns,
				selection, selectionArgs, null, null, orderBy);
	}

	/**
	 * Every int field except those fixed at creation starts at -1, so a setter must be called for
	 * a value to reach the table.
	 */
	public static class Builder {
		private final SQLiteDBHelper sqliteDBHelper;
		private double longitude = 0.0;
		private double latitude = 0.0;
		private int isAudio = -1;
		private long dateTime = -1;
		private final String device_id;
		private String address;
		private String audioFile;
		private int len = -1;
		private int range = -1;
		private int id = -1;
		private String title;
		private String receipt;
		private String gpsArray;
		private int tk = -1;
		private int from = -1;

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
		
		public Builder gpsArray(String gpsArray) {
			this.gpsArray = gpsArray;
			return this;
		}

		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Sets the id field, which packData writes under the logid column.
		 */
		public Builder logid(int id) {
			this.id = id;
			return this;
		}

		public Builder isAudio(int isAudio) {
			this.isAudio = isAudio;
			return this;
		}

		public Builder range(int range) {
			this.range = range;
			return this;
		}

		public Builder from(int from) {
			this.from = from;
			return this;
		}
		public Builder len(int len) {
			this.len = len;
			return this;
		}

		/**
		 * Stores the value as tk; -1 leaves the token column out of the packed values.
		 */
		public Builder token(int token) {
			this.tk = token;
			return this;
		}

		public Builder dateTime(long datetime) {
			this.dateTime = datetime;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}
		
		public Builder audioFile(String audioFile) {
			this.audioFile = audioFile;
			return this;
		}

		/**
		 * Snapshots the builder; the new object keeps the builder's helper for later writes.
		 */
		public RemoteMonitorMessage build() {
			return new RemoteMonitorMessage(this);
		}
	}
}
