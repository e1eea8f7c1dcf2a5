/*
 * Stand-in for the AMap SDK's geocoding server. It answers on the main looper, with result code
 * 0 (success), from what it is asked alone: a point's address is the point's own rounded
 * coordinates; a place name is found near Shanghai, offset by a hash of the name (up to about
 * 0.1 degree each way), so the same name is always found at the same point. A blank name finds
 * nothing.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeocodeSearch {

	/** Coordinates of the map's own system (the only one here). */
	public static final String AMAP = "autonavi";

	private static final int SUCCESS = 0;
	private static final double LATITUDE = 31.2304;
	private static final double LONGITUDE = 121.4737;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Reverse geocode; the answer goes to the listener set when it arrives. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint point = query.point;
		final RegeocodeResult result = new RegeocodeResult(query, new RegeocodeAddress(String.format(Locale.US,
				"%.5f,%.5f", point.getLatitude(), point.getLongitude())));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, SUCCESS);
				}
			}
		});
	}

	/** Forward geocode; the answer goes to the listener set when it arrives. */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		String name = query.locationName == null ? "" : query.locationName.trim();
		List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();
		if (name.length() > 0) {
			int hash = name.hashCode();
			double dLat = ((hash & 0xffff) / 65535.0 - 0.5) * 0.2;
			double dLng = (((hash >>> 16) & 0xffff) / 65535.0 - 0.5) * 0.2;
			addresses.add(new GeocodeAddress(new LatLonPoint(LATITUDE + dLat, LONGITUDE + dLng)));
		}
		final GeocodeResult result = new GeocodeResult(addresses);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(result, SUCCESS);
				}
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}
}
