/*
 * Singleton store for daily step records in table_dailysteps. The private constructor opens one
 * writable and one readable handle once, and every method shares them. getSteps, checkSqlDate,
 * update and delete all match rows on pid plus date. query reads every row in date order and keeps
 * the ones for a single pid. checkSqlDate reports whether a pid/date row exists and what its
 * update flag holds.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.custom.util.BabySteps;

import java.util.ArrayList;

public class BabyRunDBManager {

	public static final String TABLE_NAME = "table_dailysteps";
	public static final String ID = "id";
	public static final String PID = "pid";
	public static final String DATE = "date";
	public static final String DAILY_STEPS = "steps";
	public static final String RANK = "rank";
	public static final String INFO_UPDATE = "isupdate";

	/**
	 * These values live in the INFO_UPDATE column. DATE_NOT_EXIST and STEP_NEED_UPDATE are both 0,
	 * so a result of 0 from checkSqlDate comes back both when no row exists and when the row's
	 * flag is 0.
	 */
	public static final int STEP_NEED_UPDATE = 0;
	public static final int STEP_FAR_OUT = 1;

	public static final int DATE_NOT_EXIST = 0;
	public static final int DATE_EXIST = 1;

	private SQLiteDatabase mDBwrite;
	private SQLiteDatabase mDBRead;

	private static BabyRunDBManager mInstance;

	/**
	 * Reads the whole table sorted by date and filters by pid in Java. Rows with another or a null
	 * pid are skipped. currentPid must not be null, since equals is called on it. An empty table
	 * gives an empty list.
	 */
	public ArrayList<BabySteps> query(String currentPid) {
		Cursor cursor = mDBRead.query(TABLE_NAME, null, null, null, null, null, DATE);
		boolean hasNext = cursor.moveToFirst();
		ArrayList<BabySteps> mData = new ArrayList<BabySteps>();
		int columnIndex_pid = cursor.getColumnIndex(PID);
		int columnIndex_date = cursor.getColumnIndex(DATE);
		int columnIndex_steps = cursor.getColumnIndex(DAILY_STEPS);
		int columnIndex_rank = cursor.getColumnIndex(RANK);
		int columnIndex_update = cursor.getColumnIndex(INFO_UPDATE);
		while (hasNext) {
			String pid = cursor.getString(columnIndex_pid);
			if (currentPid.equals(pid)) {
				String date = cursor.getString(columnIndex_date);
				int steps = cursor.getInt(columnIndex_steps);
				int rank = cursor.getInt(columnIndex_rank);
				int infoUpdate = cursor.getInt(columnIndex_update);
				BabySteps runInfo = new BabySteps(date, steps, rank,infoUpdate);
				mData.add(runInfo);
			}
			hasNext = cursor.moveToNext();
		}
		cursor.close();
		return mData;
	}
	
	/**
	 * Returns the steps of the first row matching both date and pid, or -1 when none matches. A
	 * null argument becomes the text "null" through String.valueOf.
	 */
	public int getSteps(String pid,String date) {
		int sqlSteps = -1;
		String sqlQuery = "select * from " + TABLE_NAME + " where "+DATE+"=? and "
				+ PID + "=?";
		Cursor cursor = mDBRead.rawQuery(sqlQuery, new String[] { String.valueOf(date), String.valueOf(pid) });
		if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
			sqlSteps = cursor.getInt(cursor.getColumnIndex(DAILY_STEPS));
		}
		cursor.close();
		return sqlSteps;
	}
	

	/**
	 * Traced: with no row, the date stays "" and the state stays -1, giving 0. A row with flag 0
	 * gives 0 and flag 1 gives 1. A row with any other flag, such as 2, matches none of the checks
	 * and returns -1.
	 */
	public int checkSqlDate(String pid,String date) {
		int dateDbState = -1;
		String mSqlDate = "";
		int mSqlState = -1;
		String sqlQuery = "select * from " + TABLE_NAME + " where "+DATE+"=? and "
				+ PID + "=?";
		Cursor cursor = mDBRead.rawQuery(sqlQuery, new String[] { String.valueOf(date), String.valueOf(pid) });
		if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
			mSqlDate = cursor.getString(cursor.getColumnIndex(DATE));
			mSqlState = cursor.getInt(cursor.getColumnIndex(INFO_UPDATE));
		}
		if ("".equals(mSqlDate) && mSqlState == -1) {
			dateDbState = DATE_NOT_EXIST;
		}
		if (mSqlState == STEP_NEED_UPDATE) {
			dateDbState = STEP_NEED_UPDATE;
		}
		if (mSqlState == STEP_FAR_OUT) {
			dateDbState = STEP_FAR_OUT;
		}
		cursor.close();
		return dateDbState;
	}

	/**
	 * Adds a row without looking for an existing pid/date row; checkSqlDate is the lookup this
	 * class offers for that.
	 */
	public void insert(String pid, BabySteps data) {
		ContentValues mCV = new ContentValues();
		mCV.put(PID, pid);
		mCV.put(DATE, data.getDate());
		mCV.put(DAILY_STEPS, data.getSteps());
		mCV.put(RANK, data.getRank());
		mCV.put(INFO_UPDATE, data.getInfoUpdate());
		mDBwrite.insert(TABLE_NAME, null, mCV);
	}

	/**
	 * Steps and the update flag are always written. Rank is written only when mIsUpDateRank is
	 * true; otherwise the stored rank is kept. If no row matches the pid and the data's date,
	 * nothing changes.
	 */
	public void update(String pid, BabySteps data,boolean mIsUpDateRank) {
		ContentValues cv = new ContentValues();
		cv.put(DAILY_STEPS, data.getSteps());
		if(mIsUpDateRank){
			cv.put(RANK, data.getRank());
		}
		cv.put(INFO_UPDATE, data.getInfoUpdate());
		String where = PID + "=? and " + DATE + "=?";
		String[] args = { pid, data.getDate() };
		mDBwrite.update(TABLE_NAME, cv, where, args);
	}

	public void delete(String pid, BabySteps data) {
		String where = PID + "=? and " + DATE + "=?";
		String[] args = { pid, data.getDate() };
		mDBwrite.delete(TABLE_NAME, where, args);
	}

	/**
	 * Removes every day recorded for this pid.
	 */
	public void removeDbInfoByPid(String pid) {
		String where = PID + "=?";
		String[] args = { pid };
		mDBwrite.delete(TABLE_NAME, where, args);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance. The context is used only on
	 * the call that creates it; later contexts are ignored.
	 */
	public static synchronized BabyRunDBManager getInstance(Context context) {
		if (mInstance == null)
			mInstance = new BabyRunDBManager(context);
		return mInstance;
	}

	private BabyRunDBManager(Context context) {
		SQLiteDBHelper mHelper = SQLiteDBHelper.getInstance(context);
		// If no helper is returned, both handles stay null and every data method throws a
		// NullPointerException.
		if (mHelper != null) {
			mDBwrite = mHelper.getWritableDatabase();
			mDBRead = mHelper.getReadableDatabase();
		}
	}
}
