/*
 * Holds one safe zone for a device and turns it into a local safe_zone_table row or into server
 * request parameters. Builder collects the fields with defaults that mean unset, and build copies
 * them into an immutable SafeZone. packData and packHashMapData then emit only the fields that
 * were set. insert, update and delete write through the shared SQLiteDBHelper, and the two select
 * methods return cursors for the caller to close.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.HashMap;

public class SafeZone {
	public static final String TABLE_SAFE_ZONE = "safe_zone_table";
	/**
	 * 自动递增，不会重复 ,用于数据库标识，非安全区域ID
	 */
	public static final String ID = "id";
	public static final String DID = "id_device";

	/**
	 * Receives the Builder's id field, which is not the same as the autoincrement ID column.
	 */
	public static final String SAFEZONEID = "safezoneId";
	public static final String ADDREID = "addressid";
	public static final String SAFELEVEL = "safe_level";
	public static final String ADDRESS = "address";
	public static final String NAME = "section_name";
	public static final String TIMEENTER = "date_in";
	public static final String TIMELEAVE = "date_out";
	public static final String LATITUDE = "latitude";
	public static final String LONGTITUDE = "longitude";
	public static final String RADIUS = "radius";
	public static final String VALIDDAYSOFWEEK = "effactive_day";

	private final double longitude;
	private final double latitude;
	private final String section_name;
	private final String device_id;
	private final int radius;
	private final int effective_day;
	private final int id;
	private final int safe_level;
	private final int date_in;
	private final int date_out;
	private final String address;

	private final SQLiteDBHelper sqliteDBHelper;

	/**
	 * Unset markers are 0 for longitude, latitude and radius, -1 for the other int fields, and
	 * null for the strings. packData and packHashMapData skip any field still at its marker.
	 */
	public static class Builder {
		private double longitude = 0;
		private double latitude = 0;
		private int id = -1;
		private int radius = 0;
		private int effactive_day= -1;
		private int safe_level = -1;
		private int date_in = -1;
		private int date_out = -1;

		private SQLiteDBHelper sqliteDBHelper;
		private String section_name;
		private String address;
		private String device_id;

		/**
		 * The device id comes in here, not through a setter, and the shared helper is fetched once
		 * for every SafeZone this builder makes.
		 */
		public Builder(Context context, String device_id) {
			sqliteDBHelper = SQLiteDBHelper.getInstance(context);
			this.device_id = device_id;
		}

		public Builder longitude(double longtitude) {
			this.longitude = longtitude;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder safe_level(int safe_level) {
			this.safe_level = safe_level;
			return this;
		}

		public Builder alias(String section_name) {
			this.section_name = section_name;
			return this;
		}

		public Builder in_ts(int date_in) {
			this.date_in = date_in;
			return this;
		}

		public Builder out_ts(int date_out) {
			this.date_out = date_out;
			return this;
		}

		public Builder id(int id) {
			this.id = id;
			return this;
		}

		public Builder days(int effactive_day) {
			this.effactive_day = effactive_day;
			return this;
		}

		public Builder radius(int radius) {
			this.radius = radius;
			return this;
		}

		public Builder addr(String addr) {
			this.address = addr;
			return this;
		}

		public SafeZone build() {
			return new SafeZone(this);
		}
	}

	private SafeZone(Builder builder) {
		this.sqliteDBHelper = builder.sqliteDBHelper;
		this.section_name = builder.section_name;
		this.longitude = builder.longitude;
		this.latitude = builder.latitude;
		this.date_in = builder.date_in;
		this.date_out = builder.date_out;
		this.effective_day = builder.effactive_day;
		this.radius = builder.radius;
		this.address = builder.address;
		this.device_id = builder.device_id;
		this.safe_level = builder.safe_level;
		this.id = builder.id;
	}

	/**
	 * Unset fields are left out, so update overwrites only the columns that were set and leaves
	 * the rest of each matched row as stored. Coordinates go in only as a pair: latitude 0 with
	 * longitude 114.1 writes neither.
	 */
	private ContentValues packData() {
		ContentValues values = new ContentValues();

		if (section_name != null)
			values.put(NAME, section_name);
		if (id != -1)
			values.put(SAFEZONEID, id);
		if (longitude != 0 && latitude != 0) {
			values.put(LONGTITUDE, longitude);
			values.put(LATITUDE, latitude);
		}
		if (date_in != -1)
			values.put(TIMEENTER, date_in);
		if (date_out != -1)
			values.put(TIMELEAVE, date_out);
		if (effective_day != -1)
			values.put(VALIDDAYSOFWEEK, effective_day);
		if (radius != 0)
			values.put(RADIUS, radius);
		if (address != null)
			values.put(ADDRESS, address);
		if (device_id != null)
			values.put(DID, device_id);
		if (safe_level != -1)
			values.put(SAFELEVEL, safe_level);

		return values;
	}

	public void insert() {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(TABLE_SAFE_ZONE, null,
				values);
	}

	/**
	 * Applies packData's columns to every row the clause matches; a null whereClause updates the
	 * whole table.
	 */
	public void update(String whereClause, String[] whereArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().update(TABLE_SAFE_ZONE, values,
				whereClause, whereArgs);
	}

	/**
	 * Rows to remove come only from the arguments, and none of this object's fields narrow them.
	 */
	public void delete(String whereClause, String[] whereArgs) {
		sqliteDBHelper.getWritableDatabase().delete(TABLE_SAFE_ZONE,
				whereClause, whereArgs);
	}

	public Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
		return sqliteDBHelper.getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	public Cursor selectWithQuery(String[] columns, String selection,
			String[] selectionArgs, String orderby) {
		return sqliteDBHelper.getReadableDatabase().query(TABLE_SAFE_ZONE,
				columns, selection, selectionArgs, null, null, orderby);
	}

	/**
	 * Builds the request parameters for the given safe zone action.
	 */
	public HashMap<String, String> packHashMapData(int action) {
		// Keys differ from the column names (addr, days, in_ts, out_ts, alias), and device_id is
		// never included. action is always present. The same unset rules as packData apply, so
		// radius 0 sends no radius key.
		HashMap<String, String> map = new HashMap<String, String>();

		map.put("action", String.valueOf(action));
		if (safe_level != -1)
			map.put("safe_level", String.valueOf(safe_level));
		// Logs the id on every call, including -1 when it was never set.
		Log.e("id",id+" ");

		if (id != -1)
			map.put("id", String.valueOf(id));
		if (longitude != 0 && latitude != 0) {
			map.put("longitude", String.valueOf(longitude));
			map.put("latitude", String.valueOf(latitude));
		}
		if (radius != 0)
			map.put("radius", String.valueOf(radius));
		if (address != null)
			map.put("addr", address);
		if (effective_day != -1)
			map.put("days", String.valueOf(effective_day));
		if (date_in != -1)
			map.put("in_ts", String.valueOf(date_in));
		if (date_out != -1)
			map.put("out_ts", String.valueOf(date_out));

		if (section_name != null)
			map.put("alias", section_name);

		return map;
	}

}
