/*
 * Immutable description of a bound device, built with Device.Builder, which also takes the shared
 * SQLiteDBHelper. It holds the kid's nickname, birthday, grade, QR code, SIM number, mode type,
 * icon-upload flag, receipt and admin account. packDevData turns the set fields into ContentValues
 * for insert and update against device_table. packDeviceFile turns a subset of them into a JSON
 * string through ParseJsonData. Unset fields (null strings, -1 ints) are left out of both, so an
 * update touches only the columns the builder set.
 */
package com.belratro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.custom.util.ParseJsonData;

import java.util.LinkedHashMap;

public class Device {
	//绑定设备表
	public static final String TABLE_DEVICE="device_table";
	public static final String ID="id_device";
	public static final String DEVICE_ID_SERVER = "devID";
	public static final String NAMEOFKID = "devName";//昵称
	public static final String ADMIN="adminacc";  //带入该登录用户名
	public static final String RECEIPT="img_r";
	public static final String DATEOFBIRTH="birthday"; //生日
	public static final String GRADE="grade";	  //年级
	public static final String QR_CODE="qr_code"; //二维码
	public static final String SIMCARDNUM="sim_code"; // Sim卡编号
	public static final String MODETYPE="mtype";//运动模式
	public static final String IS_UPLOADED="head_image";//头像是否已上传
	
	/**
	 * Every field is final and filled once from the Builder.
	 */
	private final String device_id;
	private final String nameOfKid;
	private final String birthday;
	private final String grade;
	private final String qrCode;
	private final String simCode;
	private final String receipt;
	private final String admin;
	private final int modeType; 
	private final int isIconUploded;
	private SQLiteDBHelper sqliteDBHelper;
	
	public String getDevice_id() {
		return device_id;
	}

	public String getNameOfKid() {
		return nameOfKid;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGrade() {
		return grade;
	}

	public String getQrCode() {
		return qrCode;
	}

	public String getSimCode() {
		return simCode;
	}

	public String getAdmin() {
		return admin;
	}

	public int getModeType() {
		return modeType;
	}

	public int getIsIconUploded() {
		return isIconUploded;
	}
	
	public String getReceipt() {
		return receipt;
	}

	/**
	 * The device id comes through the constructor; every other field is optional, defaulting to
	 * null or -1. For example, new Builder(ctx, "d1").grade("3").build() gives a Device whose
	 * packDevData holds only devID and grade.
	 */
	public static class Builder{
		private String device_id;
		private String nameOfKid;
		private String birthday;
		private String grade;
		private String qrCode;
		private String simCode;
		private String receipt;
		private String admin;
		private int modeType = -1; 
		private int isIconUploded = -1;
		private SQLiteDBHelper sqliteDBHelper;
		
		/**
		 * The context is used only to fetch the helper instance.
		 */
		public Builder(Context context,String device_id){
			sqliteDBHelper=SQLiteDBHelper.getInstance(context);
			this.device_id =device_id;
		}

		public Builder nameOfKid(String nameOfKid) {
			this.nameOfKid = nameOfKid;
			return this;
		}
		public Builder admin(String admin) {
			this.admin = admin;
			return this;
		}
		public Builder receipt(String receipt) {
			this.receipt = receipt;
			return this;
		}
		public Builder birthday(String birthday) {
			this.birthday = birthday;
			return this;
		}
		public Builder grade(String grade) {
			this.grade = grade;
			return this;
		}
		public Builder qrCode(String qrCode) {
			this.qrCode = qrCode;
			return this;
		}
		public Builder simCode(String simCode) {
			this.simCode = simCode;
			return this;
		}
		public Builder modeType(int modeType) {
			this.modeType = modeType;
			return this;
		}
		public Builder isIconUploded(int isIconUploded) {
			this.isIconUploded = isIconUploded;
			return this;
		}
		
		public Device build(){
			return new Device(this);
		}
	}

	/**
	 * Copies each builder value, including the helper, so later setter calls on the same Builder
	 * do not change this Device.
	 */
	private Device(Builder builder){
		this.device_id=builder.device_id;
		this.nameOfKid=builder.nameOfKid;
		this.birthday=builder.birthday;
		this.grade=builder.grade;
		this.qrCode=builder.qrCode;
		this.simCode=builder.simCode;
		this.modeType = builder.modeType;
		this.isIconUploded = builder.isIconUploded;
		this.sqliteDBHelper=builder.sqliteDBHelper;
		this.admin = builder.admin;
		this.receipt = builder.receipt;
	}
	
	/**
	 * The id is written to devID, so an update also rewrites that column whenever the id is set.
	 */
	private ContentValues packDevData() {
		ContentValues cv = new ContentValues();
		
		if (nameOfKid != null)
			cv.put(NAMEOFKID, nameOfKid);
		if (admin != null)
			cv.put(ADMIN, admin);
		if (device_id != null)
			cv.put(DEVICE_ID_SERVER, device_id);
		if (birthday != null)
			cv.put(DATEOFBIRTH, birthday);
		if (grade != null)
			cv.put(GRADE, grade);
		if (qrCode != null)
			cv.put(QR_CODE, qrCode);
		if (simCode != null)
			cv.put(SIMCARDNUM,simCode);
		if (modeType != -1)
			cv.put(MODETYPE, modeType);
		if (isIconUploded != -1)
			cv.put(IS_UPLOADED, isIconUploded);
		if (receipt != null)
			cv.put(RECEIPT, receipt);
		
		return cv;
	}

	@Override
	public String toString() {
		return "Device [device_id=" + device_id + ", nameOfKid=" + nameOfKid
				+ ", birthday=" + birthday + ", grade=" + grade + ", qrCode="
				+ qrCode + ", simCode=" + simCode + ", admin=" + admin
				+ ", receipt="+receipt + ", modeType=" + modeType + ", isIconUploded="
				+ isIconUploded + ", sqliteDBHelper=" + sqliteDBHelper + "]";
	}
	/**
	 * The row id returned by insert is dropped, so a failed insert goes unreported here.
	 */
	public void insert(){
		ContentValues cv=packDevData();
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase(); 
		db.insert(TABLE_DEVICE,null,cv);
	}

	/**
	 * The count of changed rows is only logged, at error level, under the tag "de_update".
	 */
	public void update(String where, String[] whereArgs) {
		ContentValues cv = packDevData();
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
		int de_update = db.update(TABLE_DEVICE, cv, where, whereArgs);
		Log.e("de_update", de_update + "");
	}
	
	public void delete(String where, String[] whereArgs){
		SQLiteDatabase db = sqliteDBHelper.getWritableDatabase();
		db.delete(TABLE_DEVICE, where, whereArgs);
	}
	
	/**
	 * Returns a cursor over device_table that the caller must close.
	 */
	public static Cursor selectWithQuery(Context context, String[] columns,
			String selection, String[] selectionArgs, String orderby) {
		SQLiteDatabase db = SQLiteDBHelper.getInstance(context)
				.getReadableDatabase();
		return db.query(TABLE_DEVICE, columns, selection,
				selectionArgs, null, null, orderby);
	}

	
	/**
	 * The LinkedHashMap fixes the key order: admin, birthday, name, grade, mode, QR code, receipt,
	 * SIM. Keys are the column names. The device id and the icon flag are never included. For
	 * example, only grade="3" and modeType=1 gives a map of grade then mtype.
	 */
	public  String packDeviceFile(){
		LinkedHashMap<String,Object> mDeviceInfo = new LinkedHashMap<String,Object>();
		if (admin != null)
			mDeviceInfo.put(ADMIN, admin);
		if (birthday != null)
			mDeviceInfo.put(DATEOFBIRTH, birthday);
		if (nameOfKid != null)
			mDeviceInfo.put(NAMEOFKID, nameOfKid);
		if (grade != null)
			mDeviceInfo.put(GRADE, grade);
		if (modeType != -1)
			mDeviceInfo.put(MODETYPE, modeType);
		if (qrCode != null)
			mDeviceInfo.put(QR_CODE, qrCode);
		if (receipt != null)
			mDeviceInfo.put(RECEIPT, receipt);
		if (simCode != null)
			mDeviceInfo.put(SIMCARDNUM, simCode);
		
		return ParseJsonData.makeJsonString(mDeviceInfo);
	}

}
