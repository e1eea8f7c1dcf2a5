/*
 * Creates and migrates the app's SQLite database through one shared SQLiteOpenHelper obtained with
 * getInstance. On first open, onCreate fills the SQL string fields and runs every table and index
 * statement in one transaction. When the stored version is older, onUpgrade chains the per-version
 * steps instead. Record classes such as SafeZone get the helper from getInstance and read or write
 * its tables, and rawQuery and execSQL let other callers run statements directly.
 */
package com.belratro.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDBHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "bracelet.db";
	/**
	 * Raising this makes the framework call onUpgrade with the stored version, so each new value
	 * needs a matching case there.
	 */
	private static final int DB_VERSION = 6;
	private static SQLiteDBHelper mSQLiteDBHelper = null;

	// CREATE TABLE
	private String CREATE_DEVICE_ACCOUNT_TABLE_SQL;
	/**
	 * These strings stay null until initTables, initTableIndexes or createBabyRunTableSQL fills
	 * them, so they can only be run after one of those.
	 */
	private String CREATE_DEVICE_TABLE_SQL;
	private String CREATE_LOC_HIS_TABLE_SQL;
	private String CREATE_PUSHMSG_TABLE_SQL;
	private String CREATE_REMOTE_MONITOR_MSG_TABLE_SQL;
	private String CREATE_SAFE_ZONE_TABLE_SQL;
	private String CREATE_USER_TABLE_SQL;
	private String CREATE_BABYINTERACTION_TABLE;
	private String CREATE_HISSTOREFLAG_TABLE_SQL;
	private String CREATE_BABYRUNNER_TABLE_SQL;

	// CREATE INDEX
	private String CREATE_BABYINTERACTION_INDEX;
	private String CREATE_LOC_HIS_INDEX;
	private String CREATE_PUSHMSG_INDEX;
	private String CREATE_REMOTE_MONITOR_MSG_INDEX;
	private String CREATE_SAFE_ZONE_INDEX;

	private SQLiteDBHelper(Context context) {
		super(context, SQLiteDBHelper.DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that two threads cannot each create a helper; the first caller's context is
	 * kept, and later context arguments are ignored.
	 */
	public static synchronized SQLiteDBHelper getInstance(Context context) {
		if (mSQLiteDBHelper == null)
			mSQLiteDBHelper = new SQLiteDBHelper(context);
		return mSQLiteDBHelper;
	}

	/**
	 * Closes the helper's open database but leaves the singleton reference set, so a later
	 * getInstance returns this same helper, which opens the database again on its next
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public static synchronized void destoryInstance() {
		if (mSQLiteDBHelper != null)
			mSQLiteDBHelper.close();
	}

	private void initTables() {
		CREATE_DEVICE_TABLE_SQL = "CREATE TABLE device_table("
				+ "id_device INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "devID TEXT NOT NULL,birthday TEXT,adminacc TEXT,grade NTEXT,"
				+ "head_image TEXT,mtype INTEGER,qr_code TEXT,devName NTEXT,"
				+ "img_r NTEXT,sim_code TEXT);";

		CREATE_DEVICE_ACCOUNT_TABLE_SQL = "CREATE TABLE device_account_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "device_id_server TEXT NOT NULL,"
				+ "accountname TEXT NOT NULL);";

		CREATE_USER_TABLE_SQL = "CREATE TABLE user_table("
				+ "id_account INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "accID NTEXT NOT NULL,devs NTEXT,switch_notific INTEGER,"
				+ "switch_sound INTEGER,switch_gclock INTEGER,switch_vibrate INTEGER,"
				+ "gpword INTEGER);";

		CREATE_LOC_HIS_TABLE_SQL = "CREATE TABLE loc_his_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did INTEGER,address TEXT,latitude REAL,longitude REAL,"
				+ "audiopath TEXT,audiolen INTEGER,start INTEGER,end INTEGER,"
				+ "range INTEGER,battery INTEGER,signal INTEGER);";

		CREATE_PUSHMSG_TABLE_SQL = "CREATE TABLE pushmsg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did INTEGER,address TEXT,latitude REAL,longitude REAL,"
				+ "dateTime INTEGER,battery TEXT,type INTEGER,isRead INTEGER,"
				+ "title TEXT,message TEXT,range INTEGER,signal INTEGER,logid INTEGER);";

		CREATE_REMOTE_MONITOR_MSG_TABLE_SQL = "CREATE TABLE remote_monitor_msg_table("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did INTEGER,logid INTEGER,address TEXT,isAudio INTEGER,"
				+ "dateTime INTEGER,gpsArray TEXT,latitude REAL,longitude REAL,"
				+ "len INTEGER,signal INTEGER,receipt TEXT,title TEXT,tk INTEGER,"
				+ "audioFile TEXT);";

		// Column names come from SafeZone's constants, so the schema matches the keys that
		// SafeZone.packData writes.
		CREATE_SAFE_ZONE_TABLE_SQL = "CREATE TABLE safe_zone_table("
				+ SafeZone.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ SafeZone.DID + " INTEGER," + SafeZone.SAFEZONEID
				+ " INTEGER," + SafeZone.SAFELEVEL + " INTEGER,"
				+ SafeZone.ADDRESS + " TEXT," + SafeZone.NAME + " NTEXT,"
				+ SafeZone.TIMEENTER + " INTEGER," + SafeZone.TIMELEAVE
				+ " INTEGER," + SafeZone.LATITUDE + " REAL," + SafeZone.LONGTITUDE
				+ " REAL," + SafeZone.RADIUS + " INTEGER,"
				+ SafeZone.VALIDDAYSOFWEEK + " INTEGER);";

		CREATE_BABYINTERACTION_TABLE = "CREATE TABLE table_interaction("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did TEXT,dateTime INTEGER,text NTEXT,audiopath NTEXT,"
				+ "feedback TEXT,len INTEGER,token TEXT,nativeTime INTEGER,"
				+ "isread INTEGER);";

		CREATE_HISSTOREFLAG_TABLE_SQL = "CREATE TABLE table_store("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "did  TEXT,  storeDate TEXT,"
				+ "istore INTEGER);";

		// This statement has its own method because the upgrade steps to versions 5 and 6 need it
		// without onCreate having run.
		createBabyRunTableSQL();
	}

	private void createBabyRunTableSQL() {
		CREATE_BABYRUNNER_TABLE_SQL = "CREATE TABLE table_dailysteps("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "pid TEXT,date TEXT,steps INTEGER,rank INTEGER,isupdate INTEGER);";
	}

	private void initTableIndexes() {
		CREATE_BABYINTERACTION_INDEX = "CREATE INDEX IF NOT EXISTS babyinteraction_index ON table_interaction(dateTime)";
		CREATE_LOC_HIS_INDEX = "CREATE INDEX IF NOT EXISTS location_his_index ON loc_his_table(end)";
		CREATE_PUSHMSG_INDEX = "CREATE INDEX IF NOT EXISTS pushmsg_index ON pushmsg_table(did,dateTime)";
		CREATE_REMOTE_MONITOR_MSG_INDEX = "CREATE INDEX IF NOT EXISTS remotemonitor_index ON remote_monitor_msg_table(did,dateTime)";
		CREATE_SAFE_ZONE_INDEX = "CREATE INDEX IF NOT EXISTS safezone_index ON safe_zone_table(id_device,latitude,longitude)";
	}

	/**
	 * Runs only when no database exists yet. If any statement throws, setTransactionSuccessful is
	 * skipped and endTransaction rolls back every table and index. The exception is then only
	 * printed.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		initTables();
		initTableIndexes();

		db.beginTransaction();

		try {
			excuteTableCreate(db);
			excuteIndexCreate(db);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	private void excuteTableCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_DEVICE_ACCOUNT_TABLE_SQL);
		db.execSQL(CREATE_DEVICE_TABLE_SQL);
		db.execSQL(CREATE_LOC_HIS_TABLE_SQL);
		db.execSQL(CREATE_PUSHMSG_TABLE_SQL);
		db.execSQL(CREATE_REMOTE_MONITOR_MSG_TABLE_SQL);
		db.execSQL(CREATE_SAFE_ZONE_TABLE_SQL);
		db.execSQL(CREATE_USER_TABLE_SQL);
		db.execSQL(CREATE_BABYINTERACTION_TABLE);
		db.execSQL(CREATE_HISSTOREFLAG_TABLE_SQL);
		db.execSQL(CREATE_BABYRUNNER_TABLE_SQL);
	}

	private void excuteIndexCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_BABYINTERACTION_INDEX);
		db.execSQL(CREATE_LOC_HIS_INDEX);
		db.execSQL(CREATE_PUSHMSG_INDEX);
		db.execSQL(CREATE_REMOTE_MONITOR_MSG_INDEX);
		db.execSQL(CREATE_SAFE_ZONE_INDEX);
	}

	/**
	 * Example: a database at version 3 runs upgradeTo4V, upgradeTo5V and upgradeTo6V in that
	 * order. Versions 1 and 2 start one step earlier, at upgradeTo3V. Any other old version
	 * matches default and changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// each step falls through to the next to reach the current version
		switch (oldVersion) {
			case 1:
			case 2:
				upgradeTo3V(db);
			case 3:
				upgradeTo4V(db);
			case 4:
				upgradeTo5V(db);
			case 5:
				upgradeTo6V(db);
				break;
			default:
				break;
		}
	}

	/**
	 * Drops and recreates table_dailysteps, so every stored step row is lost. The SQL string is
	 * rebuilt first because onCreate never ran on the upgrade path, so the field may still be
	 * null.
	 */
	private void upgradeTo6V(SQLiteDatabase db) {
		db.execSQL("DROP TABLE table_dailysteps");
		createBabyRunTableSQL();
		db.execSQL(CREATE_BABYRUNNER_TABLE_SQL);
	}

	/**
	 * Adds table_dailysteps, which databases before version 5 lack. A version-4 database gets it
	 * here, and upgradeTo6V then drops and recreates it.
	 */
	private void upgradeTo5V(SQLiteDatabase db) {
		createBabyRunTableSQL();
		db.execSQL(CREATE_BABYRUNNER_TABLE_SQL);
	}

	private void upgradeTo4V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE table_store ADD did TEXT;");
	}

	/**
	 * Adds tk, isread and nativeTime, the columns that the current CREATE statements for these two
	 * tables already include.
	 */
	private void upgradeTo3V(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE remote_monitor_msg_table ADD tk INTEGER;");
		db.execSQL("ALTER TABLE table_interaction ADD isread INTEGER;");
		db.execSQL("ALTER TABLE table_interaction ADD nativeTime INTEGER;");
	}

	/**
	 * Writes each table name in sqlite_master to the error log with an empty tag, and returns
	 * early when there are none.
	 */
	public void checkDb() {
		SQLiteDatabase db = getWritableDatabase();
		Cursor mCursor = db.query("sqlite_master", new String[] { "name" },"type=?", new String[] { "table" }, null, null,null);

		if (mCursor.getCount() == 0)return;
		mCursor.moveToFirst();
		for (int i = 0; i < mCursor.getCount(); i++) {
			Log.e("", mCursor.getString(0) + "");
			mCursor.moveToNext();
		}
	}

	/**
	 * Returns a live cursor on the readable database, which the caller must close. The lock covers
	 * only opening the database and starting the query.
	 */
	public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, selectionArgs);
	}

	public void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(sql);
	}

}
