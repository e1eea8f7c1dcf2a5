/* Stand-in for the AMap SDK: a circle kept on an in-memory map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Circle {

	private final AMap map;
	private LatLng center;
	private double radius;

	/** Made by AMap.addCircle. */
	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		this.center = options.center;
		this.radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
