/*
 * Holds one device record in eight fields with getters and setters, and can be passed between
 * Android components as a Parcelable. writeToParcel writes the seven strings and then the int, and
 * the private Parcel constructor reads them back in the same order. A Parcel carries no field
 * names, so any change to that order in only one of the two methods shifts values into the wrong
 * fields. The platform rebuilds single instances and arrays through CREATOR.
 */
package com.belratro.serverdata.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 设备表实体类
 */
public class DevicePojo implements Parcelable {

	/**
	 * 账号信息
	 */
	private String httpAdmin;

	/**
	 * 出生日期
	 */
	private String httpbirthday;

	/**
	 * 设备ID
	 */
	private String httpDeviceID;

	/**
	 * 设备名称
	 */
	private String httpdevicename;

	/**
	 * 年级
	 */
	private String httpgrade;

	/**
	 * 二维码
	 */
	private String httpQRCode;
	
	/**
	 * SIM卡号
	 */
	private String httpSimCode;

	/**
	 * 模式类型
	 */
	private int httpModeType;

	public String getHttpbirthday() {
		return httpbirthday;
	}

	public void setHttpbirthday(String httpbirthday) {
		this.httpbirthday = httpbirthday;
	}

	public String getHttpdevicename() {
		return httpdevicename;
	}

	public void setHttpdevicename(String httpdevicename) {
		this.httpdevicename = httpdevicename;
	}

	public String getHttpgrade() {
		return httpgrade;
	}

	public void setHttpgrade(String httpgrade) {
		this.httpgrade = httpgrade;
	}

	public String getHttpDeviceID() {
		return httpDeviceID;
	}

	public void setHttpDeviceID(String httpDeviceID) {
		this.httpDeviceID = httpDeviceID;
	}

	public String getHttpQRCode() {
		return httpQRCode;
	}

	public void setHttpQRCode(String httpQRCode) {
		this.httpQRCode = httpQRCode;
	}

	public String getHttpSimCode() {
		return httpSimCode;
	}

	public void setHttpSimCode(String httpSimCode) {
		this.httpSimCode = httpSimCode;
	}

	public String getHttpAdmin() {
		return httpAdmin;
	}

	public void setHttpAdmin(String httpAdmin) {
		this.httpAdmin = httpAdmin;
	}

	public int getHttpModeType() {
		return httpModeType;
	}

	public void setHttpModeType(int httpModeType) {
		this.httpModeType = httpModeType;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written to the Parcel.
		return 0;
	}

	/**
	 * The read order must match writeToParcel: admin, birthday, device ID, name, grade, QR code,
	 * SIM code, then mode type. A new field must go at the same position in both methods.
	 */
	private DevicePojo(Parcel in) {
		this.httpAdmin = in.readString();
		this.httpbirthday = in.readString();
		this.httpDeviceID = in.readString();
		this.httpdevicename = in.readString();
		this.httpgrade = in.readString();
		this.httpQRCode = in.readString();
		this.httpSimCode = in.readString();
		this.httpModeType = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.httpAdmin);
		dest.writeString(this.httpbirthday);
		dest.writeString(this.httpDeviceID);
		dest.writeString(this.httpdevicename);
		dest.writeString(this.httpgrade);
		dest.writeString(this.httpQRCode);
		dest.writeString(this.httpSimCode);
		dest.writeInt(this.httpModeType);
	}

	/**
	 * The platform looks up this static field by name when unparceling; newArray only allocates an
	 * array of nulls.
	 */
	public final static Parcelable.Creator<DevicePojo> CREATOR = new Parcelable.Creator<DevicePojo>() {

		@Override
		public DevicePojo createFromParcel(Parcel source) {
			return new DevicePojo(source);
		}

		@Override
		public DevicePojo[] newArray(int size) {
			return new DevicePojo[size];
		}
	};

	/**
	 * 新建一个空对象
	 */
	public DevicePojo() {

	}
}
