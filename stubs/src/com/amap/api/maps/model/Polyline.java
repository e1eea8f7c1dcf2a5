/* Stand-in for the AMap SDK: a line kept on an in-memory map. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Polyline {

	private final AMap map;

	/** Made by AMap.addPolyline. */
	public Polyline(AMap map, PolylineOptions options) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
