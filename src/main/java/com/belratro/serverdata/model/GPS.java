/*
 * A single location fix that can travel in a Parcel, so it can be put into Intents and Bundles.
 * writeToParcel writes the six fields, and CREATOR rebuilds a GPS through the private Parcel
 * constructor, which reads them back in the same sequence.
 */
package com.belratro.serverdata.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One location point of a monitor log: position, time, source (from) and accuracy (range).
 */
public class GPS implements Parcelable {

	private double latitude;
	private double longitude;
	private long timeStamp;
	private int from;// 定位方式
	private int range;// 精度(米)
	private String addr;

	public GPS() {
	}

	/**
	 * Reads in exactly the sequence writeToParcel writes. A field added to one side but not the
	 * other shifts every later read.
	 */
	private GPS(Parcel in) {
		latitude = in.readDouble();
		longitude = in.readDouble();
		timeStamp = in.readLong();
		from = in.readInt();
		range = in.readInt();
		addr = in.readString();
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getFrom() {
		return from;
	}

	public void setFrom(int from) {
		this.from = from;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	/**
	 * Returns 0 because the object carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as GPS(Parcel).
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeLong(timeStamp);
		dest.writeInt(from);
		dest.writeInt(range);
		dest.writeString(addr);
	}

	/**
	 * Android finds this static field by name to unparcel a GPS; newArray supplies typed arrays.
	 */
	public static final Parcelable.Creator<GPS> CREATOR = new Parcelable.Creator<GPS>() {

		@Override
		public GPS createFromParcel(Parcel source) {
			return new GPS(source);
		}

		@Override
		public GPS[] newArray(int size) {
			return new GPS[size];
		}
	};
}
