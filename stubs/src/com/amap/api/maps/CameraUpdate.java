/* Stand-in for the AMap SDK: a move of the camera, to a point at a zoom level, to a whole position or onto a set of bounds. */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {

	private static final float MIN_ZOOM = 3;
	private static final float MAX_ZOOM = 20;

	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;
	private final CameraPosition position;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = null;
		this.padding = 0;
		this.position = null;
	}

	CameraUpdate(LatLngBounds bounds, int padding) {
		this.target = null;
		this.zoom = 0;
		this.bounds = bounds;
		this.padding = padding;
		this.position = null;
	}

	CameraUpdate(CameraPosition position) {
		this.target = null;
		this.zoom = 0;
		this.bounds = null;
		this.padding = 0;
		this.position = position;
	}

	/** The camera after this move, on a screen of the given size. */
	CameraPosition apply(CameraPosition from, int width, int height) {
		if (position != null) {
			return new CameraPosition(position.target, clamp(position.zoom), position.tilt, position.bearing);
		}
		if (bounds == null) {
			return new CameraPosition(target, clamp(zoom), from.tilt, from.bearing);
		}
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
		double fit = Math.min(fitZoom(width - 2 * padding, ne.longitude - sw.longitude),
				fitZoom(height - 2 * padding, ne.latitude - sw.latitude));
		return new CameraPosition(centre, clamp((float) fit), from.tilt, from.bearing);
	}

	/** The zoom at which the span of degrees fills the pixels. */
	private static double fitZoom(int pixels, double degrees) {
		if (degrees <= 0) {
			return MAX_ZOOM;
		}
		return Math.log(Math.max(pixels, 1) / (degrees * Projection.pixelsPerDegree(0))) / Math.log(2);
	}

	private static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
