/*
 * One fixed map point; LatLng takes latitude first, then longitude.
 */
package com.example.kidproject;

import com.amap.api.maps.model.LatLng;

/**
 * Map constants.
 */
public class Constants {
	public static final LatLng SHANGHAI = new LatLng(31.230416, 121.473701);// 上海市中心，地图默认中心
}
