/* Stand-in for the AMap SDK: receives the fixes that LocationManagerProxy forwards. */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
