/*
 * Holds push messages in the push message table, using the same builder pattern. A Builder
 * collects values, build() copies them into an immutable PushMessage, and packData converts the
 * set fields into ContentValues for insert and update. Unlike the other tables, it exposes getters
 * and a toString for the built values, and insert returns the new row id. selectWithQuery reads
 * the table straight from a Context without needing an instance.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 推送消息表
 * 
 */
public class PushMessage {
	private final SQLiteDBHelper sqliteDBHelper;

	public static final String TABLE_PUSHMSG = "pushmsg_table";
	public static final String ID = "id";
	public static final String DID = "did";
	public static final String ADDRESS = "address";
	public static final String ADDREID = "addressid";
	public static final String LATITUDE = "latitude";
	public static final String LONGTITUDE = "longitude";
	public static final String TYPE = "type";
	public static final String ISREAD = "isRead";
	public static final String DATETIME = "dateTime";
	public static final String BATTERY = "battery";
	public static final String MESSAGE = "message";
	public static final String TITLE = "title";
	
	public static final String RANGE = "range";

	/**
	 * The from value is stored in the column named "signal", not in a column called "from".
	 */
	public static final String FROM = "signal";
	public static final String LOGID = "logid";

	private final double longitude;
	private final double latitude;
	private final int isRead;
	private final long dateTime;
	private final String type;
	private final String address;
	private final String device_id;
	private final String battery;
	private final String message;
	private final String title;
	
	private final int range;
	
	private final int from;
	
	private final int logid;
	
	/**
	 * Each getter returns the value as built, sentinels included; for example, getDateTime is -1
	 * and getAddress is null when those fields were never set.
	 */
	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public int getIsRead() {
		return isRead;
	}

	public int getRange() {
		return range;
	}

	public int getFrom() {
		return from;
	}

	public int getLogid() {
		return logid;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getAddress() {
		return address;
	}

	public String getType() {
		return type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getBattery() {
		return battery;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	private PushMessage(Builder builder) {
		this.sqliteDBHelper = builder.sqliteDBHelper;

		this.longitude = builder.longitude;
		this.latitude = builder.latitude;
		this.isRead = builder.isRead;
		this.dateTime = builder.dateTime;
		this.type = builder.type;
		this.address = builder.address;
		this.device_id = builder.device_id;
		this.battery = builder.battery;
		this.message = builder.message;
		this.title = builder.title;
		
		this.range = builder.range;
		this.from = builder.from;
		this.logid = builder.logid;
	}

	public ContentValues packData() {
		ContentValues values = new ContentValues();
		// A field is written only if it differs from its sentinel, so isRead 0 is stored but -1 is
		// not. logid is a special case: because its builder default is 0, it is written as 0 even
		// when logid() was never called.
		if (longitude != 0) {
			values.put(LONGTITUDE, longitude);
		}
		if (latitude != 0) {
			values.put(LATITUDE, latitude);
		}
		if (dateTime != -1) {
			values.put(DATETIME, dateTime);
		}
		if(type != null){
			values.put(TYPE, type);
		}

		if (isRead != -1) {
			values.put(ISREAD, isRead);
		}
		if (address != null) {
			values.put(ADDRESS, address);
		}
		if (device_id != null){
			values.put(DID, device_id);
		}
		if (battery != null) {
			values.put(BATTERY, battery);
		}
		if (message != null) {
			values.put(MESSAGE, message);
		}
		if (title != null) {
			values.put(TITLE, title);
		}
		if (range != -1) {
			values.put(RANGE, range);
		}
		if (from != -1) {
			values.put(FROM, from);
		}
		if (logid != -1) {
			values.put(LOGID, logid);
		}
		return values;
	}

	/**
	 * Returns the id of the new row, or -1 if SQLiteDatabase could not insert it.
	 */
	public long insert() {
		ContentValues values = packData();
		return sqliteDBHelper.getWritableDatabase().insert(TABLE_PUSHMSG, null, values);
	}

	/**
	 * Rewrites only the fields packData includes, in rows matching selection. Because logid
	 * defaults to 0, an update from a builder that never called logid() also sets logid to 0.
	 */
	public void update(String selection, String[] selectionArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase()
				.update(TABLE_PUSHMSG, values, selection, selectionArgs);
	}

	public void delete(String selection, String[] selectionArgs) {
		sqliteDBHelper.getWritableDatabase()
				.delete(TABLE_PUSHMSG, selection, selectionArgs);
	}

	/**
	 * The caller owns the returned Cursor and must close it; null columns selects every column.
	 */
	public static Cursor selectWithQuery(Context context, String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		SQLiteDBHelper sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		return sqliteDBHelper.getReadableDatabase().query(TABLE_PUSHMSG, columns, selection,
				selectionArgs, null, null, orderBy);
	}

	public static class Builder {
		private final SQLiteDBHelper sqliteDBHelper;
		private double longitude = 0.0;
		private double latitude = 0.0;
		/**
		 * -1 marks the field as unset, so isRead(0) and isRead(1) are both written.
		 */
		private int isRead = -1;
		private long dateTime = -1;
		private String type;

		private final String device_id;
		private String address;
		private String battery;
		private String message;
		private String title;
		
		private int range = -1;
		
		private int from = -1;
		
		/**
		 * Unlike the other int fields, this starts at 0, not -1, so packData does not treat it as
		 * unset.
		 */
		private int logid;//推送消息的id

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

		public Builder isRead(int isread) {
			this.isRead = isread;
			return this;
		}

		public Builder dateTime(long datetime) {
			this.dateTime = datetime;
			return this;
		}

		public Builder type(String type) {
			this.type = type;
			return this;
		}

		public Builder address(String address) {
			this.address = address;
			return this;
		}

		public Builder battery(String battery) {
			this.battery = battery;
			return this;
		}

		public Builder message(String message) {
			this.message = message;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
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
		
		public Builder logid(int logid) {
			this.logid = logid;
			return this;
		}
		
		public PushMessage build() {
			return new PushMessage(this);
		}
	}

	/**
	 * Prints the raw field values, including sentinels such as -1 and null; the device id and
	 * helper are not hidden or checked.
	 */
	@Override
	public String toString() {
		return "PushMessage [longitude=" + longitude + ", latitude=" + latitude + ", isRead="
				+ isRead + ", range=" + range + ", from=" + from + ", logid=" + logid
				+ ", dateTime=" + dateTime + ", address=" + address + ", type=" + type
				+ ", device_id=" + device_id + ", battery=" + battery + ", message=" + message
				+ ", title=" + title + "]";
	}
	
	
}
