/*
 * Stand-in for the AMap SDK: the phone's location device, built on Android's LocationManager.
 * Fixes from the GPS and network providers reach the AMapLocationListener as AMapLocation, on
 * the main looper, until the listener is removed.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	/** The provider name for "any source": both GPS and network fixes are forwarded. */
	private static final String ANY = "lbs";

	private final LocationManager manager;
	private final Map<AMapLocationListener, List<LocationListener>> forwards = new HashMap<AMapLocationListener, List<LocationListener>>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		List<LocationListener> list = new ArrayList<LocationListener>();
		if (ANY.equals(provider)) {
			list.add(forward(LocationManager.GPS_PROVIDER, minTime, minDistance, listener));
			list.add(forward(LocationManager.NETWORK_PROVIDER, minTime, minDistance, listener));
		} else {
			list.add(forward(provider, minTime, minDistance, listener));
		}
		forwards.put(listener, list);
	}

	/** Registers with one provider a listener that hands each fix on as an AMapLocation. */
	private LocationListener forward(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		manager.requestLocationUpdates(provider, minTime, minDistance, forward, Looper.getMainLooper());
		return forward;
	}

	public void removeUpdates(AMapLocationListener listener) {
		List<LocationListener> list = forwards.remove(listener);
		if (list != null) {
			for (LocationListener forward : list) {
				manager.removeUpdates(forward);
			}
		}
	}

	/** Stops every request made through this proxy. */
	public void destroy() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(forwards.keySet())) {
			removeUpdates(listener);
		}
	}

	/** The same as destroy(); one caller spells it this way. */
	public void destory() {
		destroy();
	}
}
