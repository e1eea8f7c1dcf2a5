/*
 * Maps one row of user_table to an immutable object and back. A Builder collects the account
 * fields and build() copies them in. packData turns them into ContentValues for SQLite, and
 * packAccountFile turns them into a JSON string. insert and update write that one object, while
 * the static delete and query methods reach the table through a helper kept in a static field.
 * Every constructor overwrites that field, so the static methods work only after some UserAccount
 * has been built.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.custom.util.ParseJsonData;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class UserAccount {
	
	public static final String TABLE_USER = "user_table";
	
	/**
	 * Column names shared by the SQLite table, the ContentValues keys and the JSON keys of
	 * packAccountFile, so a rename here changes all three together.
	 */
	public static final String ID = "id_account";
	public static final String ACCOUNTNAME = "accID";
	public static final String USERNAME = "username";
	public static final String DEVUCEID = "deviceid";
	public static final String HASGRAPHICLOCK = "switch_gclock";
	public static final String IFRECIEVENOTIFICATION = "switch_notific";
	public static final String SOUNDSWITCH = "switch_sound";
	public static final String VIBRATESWITCH = "switch_vibrate";
	public static final String DEVICES = "devs";
	public static final String GRAPHIC_PASSWORD = "gpword";
	public static final String RECEIPT = "receipt";
	
	private final String accountname;
	
	private final String devices;
	private final String graphic_password;
	/**
	 * The four switch ints use -1 as "not set": packData and packAccountFile leave out any switch
	 * equal to -1. The Builder starts them at 0, so they are written unless a caller passes -1.
	 */
	private final int hasgraphiclock;
	private final int ifrecievenotification;
	private final int soundswitch;
	private final int vibrateswitch;
	
	/**
	 * Static and replaced on every constructor call, so all UserAccount objects and the static
	 * methods share whichever helper the most recent Builder obtained.
	 */
	private static SQLiteDBHelper sqliteDBHelper;
	
	private UserAccount(Builder builder) {
		accountname = builder.accountname;
		devices = builder.devices;
		graphic_password = builder.graphic_password;
		hasgraphiclock = builder.hasgraphiclock;
		ifrecievenotification = builder.ifrecievenotification;
		soundswitch = builder.soundswitch;
		vibrateswitch = builder.vibrateswitch;
		
		sqliteDBHelper = builder.sqliteDBHelper;
	}
	
	public String getAccountname() {
		return accountname;
	}
	
	/**
	 * Returns the same field as getGraphic_password.
	 */
	public String getGraphicPassword() {
		return graphic_password;
	}
	
	public String getDevices() {
		return devices;
	}
	
	public String getGraphic_password() {
		return graphic_password;
	}
	
	public int getHasgraphiclock() {
		return hasgraphiclock;
	}
	
	public int getIfrecievenotification() {
		return ifrecievenotification;
	}
	
	public int getSoundswitch() {
		return soundswitch;
	}
	
	public int getVibrateswitch() {
		return vibrateswitch;
	}
	
	public static SQLiteDBHelper getSqliteDBHelper() {
		return sqliteDBHelper;
	}

	/**
	 * Only non-null strings and switches other than -1 become columns. update therefore changes
	 * just those columns and leaves the rest of the row as it is, and insert leaves the omitted
	 * columns to SQLite's column defaults.
	 */
	private ContentValues packData() {
		ContentValues values = new ContentValues();
		if (accountname != null) {
			values.put(UserAccount.ACCOUNTNAME, accountname);
		}
		if (devices != null) {
			values.put(UserAccount.DEVICES, devices);
		}
		if (graphic_password != null) {
			values.put(UserAccount.GRAPHIC_PASSWORD, graphic_password);
		}
		if(hasgraphiclock != -1){
			values.put(UserAccount.HASGRAPHICLOCK, hasgraphiclock);
		}
		if(ifrecievenotification != -1){
			values.put(UserAccount.IFRECIEVENOTIFICATION, ifrecievenotification);
		}
		if(soundswitch != -1){
			values.put(UserAccount.SOUNDSWITCH, soundswitch);
		}
		if(vibrateswitch != -1){
			values.put(UserAccount.VIBRATESWITCH, vibrateswitch);
		}
		
		Log.e("ContentValues ", values.keySet().toString());
		return values;
	}
	
	public void insert() {
		Log.e("", "insert");
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().insert(UserAccount.TABLE_USER, null, values);
	}
	
	/**
	 * whereClause uses ? placeholders filled in order from whereArgs; for example "accID = ?" with
	 * {name} updates only that account's row.
	 */
	public void update(String whereClause, String[] whereArgs) {
		ContentValues values = packData();
		sqliteDBHelper.getWritableDatabase().update(UserAccount.TABLE_USER, values, whereClause, whereArgs);
	}
	
	public static void delete(String whereClause, String[] whereArgs) {
		sqliteDBHelper.getWritableDatabase().delete(UserAccount.TABLE_USER, whereClause, whereArgs);
	}
	
	/**
	 * Runs whatever SQL is given, not limited to user_table; the caller owns the returned Cursor
	 * and must close it.
	 */
	public static Cursor selectWithRawQuery(String sql, String[] selectionArgs) {
		return sqliteDBHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Queries user_table with no grouping or having clause; passing null for columns returns every
	 * column.
	 */
	public static Cursor selectWithQuery(String[] columns, String selection, String[] selectionArgs, String orderby) {
		return sqliteDBHelper.getWritableDatabase().query(UserAccount.TABLE_USER, columns,
				selection, selectionArgs, null, null, orderby);
	}
	
	/**
	 * The constructor binds the database helper from the given Context, so any UserAccount built
	 * from it can read and write.
	 */
	public static class Builder {
		private String accountname;
		private String devices;
		private String graphic_password;
		private String username;
		private int hasgraphiclock = 0;
		private int ifrecievenotification = 0;
		private int soundswitch = 0;
		private int vibrateswitch = 0;
		
		private SQLiteDBHelper sqliteDBHelper;
		
		public Builder(Context context) {
			super();
			sqliteDBHelper = SQLiteDBHelper.getInstance(context);
		}
		
		public Builder accountname(String accountname) {
			this.accountname = accountname;
			return this;
		}
		
		public Builder username(String username) {
			this.username = username;
			return this;
		}
		
		public Builder devices(String devices) {
			this.devices = devices;
			return this;
		}
		
		public Builder graphic_password(String graphic_password) {
			this.graphic_password = graphic_password;
			return this;
		}
		
		public Builder hasgraphiclock(int hasgraphiclock) {
			this.hasgraphiclock = hasgraphiclock;
			return this;
		}
		
		public Builder ifrecievenotification(int ifrecievenotification) {
			this.ifrecievenotification = ifrecievenotification;
			return this;
		}
		
		public Builder soundswitch(int soundswitch) {
			this.soundswitch = soundswitch;
			return this;
		}
		
		public Builder vibrateswitch(int vibrateswitch) {
			this.vibrateswitch = vibrateswitch;
			return this;
		}
		
		public UserAccount build(){
			return new UserAccount(this);
		}
	}
	
	/**
	 * devices is parsed as a JSON array so it nests as an array rather than a quoted string. If it
	 * is not valid JSON, the exception is printed and the devs key is left out. The LinkedHashMap
	 * keeps the keys in the order they are put.
	 */
	public String packAccountFile(){
		LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
		JSONArray jsonArray = null;
		if(devices != null){
			try {
				jsonArray = new JSONArray(devices);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.e("jsonArray", jsonArray+"");
		if (accountname != null) {
			map.put(UserAccount.ACCOUNTNAME, accountname);
		}
		if (jsonArray != null) {
			map.put(UserAccount.DEVICES, jsonArray);
		}
		if (graphic_password != null) {
			map.put(UserAccount.GRAPHIC_PASSWORD, graphic_password);
		}
		if(hasgraphiclock != -1){
			map.put(UserAccount.HASGRAPHICLOCK, hasgraphiclock);
		}
		if(ifrecievenotification != -1){
			map.put(UserAccount.IFRECIEVENOTIFICATION, ifrecievenotification);
		}
		if(soundswitch != -1){
			map.put(UserAccount.SOUNDSWITCH, soundswitch);
		}
		if(vibrateswitch != -1){
			map.put(UserAccount.VIBRATESWITCH, vibrateswitch);
		}
		
		Log.e("jsonArray", map.keySet()+"");
		return ParseJsonData.makeJsonString(map);
	}
}
