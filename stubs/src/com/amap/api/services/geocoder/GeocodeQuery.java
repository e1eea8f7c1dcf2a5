/* Stand-in for the AMap SDK: a geocode request (a place name, and the city to look in, blank for the whole country). */
package com.amap.api.services.geocoder;

public class GeocodeQuery {

	final String locationName;

	public GeocodeQuery(String locationName, String city) {
		// The city is ignored, unlike the SDK, which keeps it.
		this.locationName = locationName;
	}
}
