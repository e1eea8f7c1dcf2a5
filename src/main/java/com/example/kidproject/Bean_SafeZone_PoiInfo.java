/*
 * Holds one safe-zone place: its name, address, surrounding text, coordinates, in and out times as
 * strings, and an integer for available dates. It can be filled through the plain setters or
 * through the nested Builder, which writes the same fields and returns itself so calls can be
 * chained. Fields that are never set keep Java defaults: null strings, 0.0 coordinates and 0 for
 * available_date.
 */
package com.example.kidproject;

public class Bean_SafeZone_PoiInfo {
	String pos_name;
	String pos_addr;
	String pos_around;
	
	double longitude; 
	double latitude;
	
	String inZone_time;
	String outZone_time;
	
	int available_date;
	
	public Bean_SafeZone_PoiInfo() {
		
	}
	public void setPos_name(String pos_name) {
		this.pos_name = pos_name;
	}
	public void setPos_addr(String pos_addr) {
		this.pos_addr = pos_addr;
	}
	public void setPos_around(String pos_around) {
		this.pos_around = pos_around;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public void setInZone_time(String inZone_time) {
		this.inZone_time = inZone_time;
	}
	public void setOutZone_time(String outZone_time) {
		this.outZone_time = outZone_time;
	}
	public String getPos_name() {
		return pos_name;
	}
	public String getPos_addr() {
		return pos_addr;
	}
	public String getPos_around() {
		return pos_around;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public String getInZone_time() {
		return inZone_time;
	}
	public String getOutZone_time() {
		return outZone_time;
	}
	
	public int getAvailable_date() {
		return available_date;
	}
	public void setAvailable_date(int available_date) {
		this.available_date = available_date;
	}
	
	/**
	 * Includes all eight fields, so one call logs the whole place.
	 */
	@Override
	public String toString() {
		return "Bean_SafeZone_PoiInfo [pos_name=" + pos_name + ", pos_addr="
				+ pos_addr + ", pos_around=" + pos_around + ", longitude="
				+ longitude + ", latitude=" + latitude + ", inZone_time="
				+ inZone_time + ", outZone_time=" + outZone_time + ", available_date=" + available_date + "]";
	}
	
	/**
	 * Creates its bean once, in the constructor, and every setter writes straight into that one
	 * instance.
	 */
	public static class Builder {
		Bean_SafeZone_PoiInfo instance;
		public Builder() {
			instance = new Bean_SafeZone_PoiInfo();
		}
		public Builder setPosName(String pos_name) {
			instance.pos_name = pos_name;
			return this;
		}
		
		public Builder setPosAddr(String pos_addr) {
			instance.pos_addr = pos_addr;
			return this;
		}
		
		public Builder setPosAround(String pos_around) {
			instance.pos_around = pos_around;
			return this;
		}
		
		public Builder setPosLongitude(double pos_longitude) {
			instance.longitude = pos_longitude;
			return this;
		}
		
		public Builder setPosLatitude(double pos_latitude) {
			instance.latitude = pos_latitude;
			return this;
		}
		
		public Builder setInzone_time(String inzoneTime) { 
			instance.inZone_time = inzoneTime;
			return this;
		}
		
		public Builder setOutzone_time(String outzoneTime) { 
			instance.outZone_time = outzoneTime;
			return this;
		}
		
		public Builder setAvailable_Date(int date) { 
			instance.available_date = date;
			return this;
		}
		
		/**
		 * Returns the builder's own instance rather than a copy. Calling create twice gives the
		 * same object, and setter calls made after create still change a bean that was already
		 * handed out.
		 */
		public Bean_SafeZone_PoiInfo create() { 
			return instance;
		}
		
	}
}
