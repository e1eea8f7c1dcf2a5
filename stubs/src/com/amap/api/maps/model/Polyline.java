/* Stand-in for the AMap SDK: a line kept on an in-memory map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public class Polyline {

	private final AMap map;
	private final List<LatLng> points;
	private final boolean visible;

	/** Made by AMap.addPolyline. */
	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.points);
		this.visible = options.visible;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public boolean isVisible() {
		return visible;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
