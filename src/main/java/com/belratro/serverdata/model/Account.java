package com.belratro.serverdata.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 账号表实体类
 */
public class Account implements Parcelable {

	private String accountname;// 帐号登录使用的字符串
	private String username;// 帐号使用者的姓名
	private String devices;// 使用的设备
	private String graphic_password;// 如果使用了图形密码,保存图形密码
	/**
	 * The four int fields are written and read as plain ints; their meanings as flags are not
	 * enforced here.
	 */
	private int hasgraphiclock; // 是否使用图形密码
	private int soundswitch;// 帐号提示音效的开关状态
	private int vibrationswith;// 帐号振动的开关状态
	private int ifrecievenotification;// 帐号是否接收新通知

	

	public int getIfrecievenotification() {
		return ifrecievenotification;
	}

	public void setIfrecievenotification(int ifrecievenotification) {
		this.ifrecievenotification = ifrecievenotification;
	}

	/**
	 * @return the accountname
	 */
	public String getAccountname() {
		return accountname;
	}

	/**
	 * @param accountname
	 *            the accountname to set
	 */
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}

	/**
	 * @return the devices
	 */
	public String getDevices() {
		return devices;
	}

	/**
	 * @param devices
	 *            the devices to set
	 */
	public void setDevices(String devices) {
		this.devices = devices;
	}

	/**
	 * @return the graphic_password
	 */
	public String getGraphic_password() {
		return graphic_password;
	}

	/**
	 * @param graphic_password
	 *            the graphic_password to set
	 */
	public void setGraphic_password(String graphic_password) {
		this.graphic_password = graphic_password;
	}

	/**
	 * @return the hasgraphiclock
	 */
	public int getHasgraphiclock() {
		return hasgraphiclock;
	}

	/**
	 * @param hasgraphiclock
	 *            the hasgraphiclock to set
	 */
	public void setHasgraphiclock(int hasgraphiclock) {
		this.hasgraphiclock = hasgraphiclock;
	}

	/**
	 * @return the soundswitch
	 */
	public int getSoundswitch() {
		return soundswitch;
	}

	/**
	 * @param soundswitch
	 *            the soundswitch to set
	 */
	public void setSoundswitch(int soundswitch) {
		this.soundswitch = soundswitch;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the vibrationswith
	 */
	public int getVibrationswith() {
		return vibrationswith;
	}

	/**
	 * @param vibrationswith
	 *            the vibrationswith to set
	 */
	public void setVibrationswith(int vibrationswith) {
		this.vibrationswith = vibrationswith;
	}

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Changing the order here without changing Account(Parcel) in step would put values into
		// the wrong fields when the object is rebuilt.
		dest.writeString(accountname);
		dest.writeString(username);
		dest.writeString(devices);
		dest.writeString(graphic_password);
		dest.writeInt(hasgraphiclock);
		dest.writeInt(soundswitch);
		dest.writeInt(vibrationswith);
		dest.writeInt(ifrecievenotification);

	}

	public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	private Account(Parcel in) {

		this.accountname = in.readString();
		this.username = in.readString();
		this.devices = in.readString();
		this.graphic_password = in.readString();
		this.hasgraphiclock = in.readInt();
		this.soundswitch = in.readInt();
		this.vibrationswith = in.readInt();
		this.ifrecievenotification = in.readInt();

	}

	/**
	 * 新建一个空对象
	 */
	public Account() {

	}

}
