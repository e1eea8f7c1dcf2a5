package map.util;

import com.amap.api.maps.model.LatLng;

/**
 * Gives the point at a fraction (0 to 1) of the way from a to b.
 */
public interface LatLngInterpolator {
	public LatLng interpolate(float fraction, LatLng a, LatLng b);

	/** Straight steps in latitude and longitude. */
	public class Linear implements LatLngInterpolator {
		@Override
		public LatLng interpolate(float fraction, LatLng a, LatLng b) {
			// Fraction 0 gives a and 1 gives b; 0.25 from latitude 30 to 34 gives 31. Fractions
			// outside 0 to 1 land beyond a or b.
			double lat = (b.latitude - a.latitude) * fraction + a.latitude;
			double lng = (b.longitude - a.longitude) * fraction + a.longitude;
			return new LatLng(lat, lng);
		}
	}
}
