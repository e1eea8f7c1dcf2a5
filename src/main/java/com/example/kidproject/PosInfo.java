package com.example.kidproject;

/**
 * One input tip of the safe-zone address search: the place name and its district.
 */
public class PosInfo {

	private String name;
	private String district;

	/**
	 * There are no setters, so a changed tip needs a new PosInfo.
	 */
	public PosInfo(String name, String district) {
		this.name = name;
		this.district = district;
	}

	public String getName() {
		return name;
	}

	public String getDistrict() {
		return district;
	}
}
