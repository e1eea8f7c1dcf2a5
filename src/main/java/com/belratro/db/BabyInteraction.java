/*
 * Maps one row of the interaction table to and from SQLite through the shared SQLiteDBHelper. The
 * row holds a text message, feedback, an audio path and length, a device id, a token, two
 * timestamps and a read flag. An instance is filled through the full constructor or the setters.
 * insert or update then writes only the fields that hold a set value, as packed by packDevData.
 * The static selectWithQuery methods return cursors that the caller must close.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BabyInteraction {
	//宝贝互动表
	public static final String TABLE_BABYINTERACTION="table_interaction";
	public static final String ID="id";
	public static final String DATETIME="dateTime";
	public static final String TEXTTODEV="text";//文字消息
	public static final String FEEDBACK="feedback";//反馈
	public static final String DID="did";
	public static final String TOKEN="token";
	public static final String AUDIO="audiopath";//语音的服务器路径
	
	public static final String AUDIO_LEN="len";//语音长度
	
	public static final String NATIVETIME1="nativeTime";//添加到本地数据库时 时间
	public static final String ISREAD="isread";

	/**
	 * These defaults mark a field as unset, and unset fields are left out of every write: 0 for
	 * the two times, -1 for len and isRead, null for strings. A real value equal to its marker can
	 * never be written.
	 */
	private long dateTime = 0;
	private String text;
	private String feedback;
	private String deviceid,token;
	private long nativeTime=0;
	private SQLiteDBHelper sqLiteDBHelper;
	private String audio_path;
	private int len = -1;
	private int isRead = -1;
	public BabyInteraction(Context context){
		sqLiteDBHelper=SQLiteDBHelper.getInstance(context);
	}
	public BabyInteraction(Context context,long time,String text,String fb,String path,int len,String did,String token,long nativeTime,int isRead){
		this.dateTime=time;
		this.text=text;
		this.audio_path = path;
		this.len = len;
		this.feedback=fb;
		this.deviceid=did;
		this.token=token;
		this.nativeTime=nativeTime;
		this.isRead = isRead;
		sqLiteDBHelper=SQLiteDBHelper.getInstance(context);
	}
	public void setDateTime(long time){
		this.dateTime=time;
	}
	public void setText(String text){
		this.text=text;
	}
	public void setFeedback(String fb){
		this.feedback=fb;
	}
	public void setDeviceid(String did){
		this.deviceid = did;
	}
	public void setToken(String token){
		this.token=token;
	}
	
	public void setAudio_path(String audio_path) {
		this.audio_path = audio_path;
	}
	
	public void setLen(int len) {
		this.len = len;
	}
	public long getNativeTime(){
		return nativeTime;
	}
	public void setNativeTime(long time){
		this.nativeTime=time;
	}
	/**
	 * Builds the column map from set fields only. For example, an object with just text="hi" and
	 * isRead=0 yields {text: "hi", isread: 0}, so an update with it changes only those two
	 * columns.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		
		if (dateTime != 0)
			cv.put(DATETIME, dateTime);
		if (text != null)
			cv.put(TEXTTODEV, text);
		if (audio_path != null)
			cv.put(AUDIO, audio_path);
		if (len != -1)
			cv.put(AUDIO_LEN,len);
		if (feedback != null)
			cv.put(FEEDBACK, feedback);
		if(deviceid!=null)
			cv.put(DID,deviceid);
		if(token!=null)
			cv.put(TOKEN,token);
		if(nativeTime!=0)
			cv.put(NATIVETIME1,nativeTime);
		if(isRead != -1)
			cv.put(ISREAD, isRead);
		
		return cv;
	}
	/**
	 * Returns the new row id, or -1 if SQLiteDatabase.insert fails.
	 */
	public long insert(){
		ContentValues cv=packDevData();
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase(); 
		return db.insert(TABLE_BABYINTERACTION,null,cv);
	}
	public int getIsRead() {
		return isRead;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	/**
	 * Returns the number of rows changed. A null where clause applies the set fields to every row.
	 */
	public int update(String where, String[] whereArgs) {
		int code= -1;
		ContentValues cv = packDevData();
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
		code = db.update(TABLE_BABYINTERACTION, cv, where, whereArgs);
		return code;
	}
	/**
	 * Returns the number of rows removed. A null where clause removes every row in the table.
	 */
	public int delete(String where, String[] whereArgs){
		int code=-1;
		SQLiteDatabase db = sqLiteDBHelper.getWritableDatabase();
		code=db.delete(TABLE_BABYINTERACTION, where, whereArgs);
		return  code;
	}
	public static Cursor selectWithQuery(Context context, String[] columns,
			String selection, String[] selectionArgs, String orderby) {
		SQLiteDatabase db = SQLiteDBHelper.getInstance(context)
				.getReadableDatabase();
		return db.query(TABLE_BABYINTERACTION, columns, selection,
				selectionArgs, null, null, orderby);
	}

	/**
	 * Runs the statement exactly as given; no selection arguments are bound.
	 */
	public static Cursor selectWithQuery(Context context, String sql) {
		SQLiteDatabase db = SQLiteDBHelper.getInstance(context)
				.getReadableDatabase();
		return db.rawQuery(sql, null);
	}
	
}
