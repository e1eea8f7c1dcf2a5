/* Stand-in for the AMap SDK: what a line is made from (its points, colour, width). */
package com.amap.api.maps.model;

public class PolylineOptions {

	/**
	 * Points ignored, unlike AMap.
	 */
	public PolylineOptions addAll(Iterable<LatLng> points) {
		return this;
	}

	public PolylineOptions visible(boolean visible) {
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}
}
