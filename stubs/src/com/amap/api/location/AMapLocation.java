/* Stand-in for the AMap SDK: a position fix, as the phone's location service gave it. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
