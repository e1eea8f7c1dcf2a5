/*
 * Holds one safe zone from the server: who set it, address, alias, schedule, centre and radius.
 * Each value is written through its own setter, and the class has no other behaviour.
 */
package com.belratro.serverdata.model;

/**
 * A safe zone as the server lists it.
 */
public class SafeZoneServer {

	private String by;// 设置者
	private String addr;
	private String alias;
	private int days;// 生效日期
	private int int_ts;// 进入时间
	private int out_ts;// 离开时间
	/**
	 * The centre is two plain doubles, and the setters do not check their range.
	 */
	private double longitude;
	private double latitude;
	private int radius;

	public void setBy(String by) {
		this.by = by;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public void setInt_ts(int int_ts) {
		this.int_ts = int_ts;
	}

	public void setOut_ts(int out_ts) {
		this.out_ts = out_ts;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}
}
