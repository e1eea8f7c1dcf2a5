/* Stand-in for the AMap SDK: one city of offline map data, with its size, download state and progress. */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	String city;
	long size;
	int state;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setCompleteCode(int completeCode) {
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUrl(String url) {
	}
}
