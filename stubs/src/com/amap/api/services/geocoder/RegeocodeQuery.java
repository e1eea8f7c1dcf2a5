/* Stand-in for the AMap SDK: a reverse geocode request (a point, a search radius in metres, a coordinate system). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		// Radius and coordinate system are ignored, unlike the SDK.
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
