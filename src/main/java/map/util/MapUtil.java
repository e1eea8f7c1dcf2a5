package map.util;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.example.kidproject.R;

import java.util.Arrays;

/**
 * Markers, lines and camera moves of the history map.
 */
public class MapUtil {
	/** Zoom used when the two points of a playback step are about the same place. */
	private static final float SPAN_ZOOM = 17.0f;
	/**
	 * Compared with AMapUtils.calculateLineDistance between the two points. Anything under it is
	 * shown as one place.
	 */
	private static final float SPAN_MIN_DISTANCE = 50;

	// 点的图标：小点，基站小点，起终点大点
	private static int dotSmall = R.drawable.history_dot_small_pink;
	private static int dotSmallLbs = R.drawable.history_dot_small_pink_lbs;
	private static int dotLarge = R.drawable.history_dot_large_pink;

	/** End of the line drawn so far by addMarkerAndLineToMap. */
	private static LatLng lineEnd;

	/**
	 * Picks the icons of the points: 1 the pink set, anything else the blue one.
	 */
	public static void initPic_Marker(int type) {
		// These fields are static, so the choice holds for every later marker until this is called
		// again.
		if (type == 1) {
			dotSmall = R.drawable.history_dot_small_pink;
			dotSmallLbs = R.drawable.history_dot_small_pink_lbs;
			dotLarge = R.drawable.history_dot_large_pink;
		} else {
			dotSmall = R.drawable.history_dot_small_blue;
			dotSmallLbs = R.drawable.history_dot_small_blue_lbs;
			dotLarge = R.drawable.history_dot_large_blue_lbs;
		}
	}

	/** A point of the day: base-station fixes (from 4) get their own icon. */
	public static Marker addMarkersToMap(LatLng latLng, int from, AMap aMap, Context context,
			String address) {
		MarkerOptions markerOption = new MarkerOptions().position(latLng).title(address)
				.anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(dotIcon(from)));
		return aMap.addMarker(markerOption);
	}

	/**
	 * A point of the track: the first (i 0) and the last get the large icon, and every point after
	 * the first is joined to the one before by a line.
	 */
	public static Marker addMarkerAndLineToMap(LatLng latLng, int from, AMap aMap,
			boolean islast, Context context, int i) {
		// Index 0 starts a new track and drops the old end, so no line joins two tracks. Points
		// must come in order of i, starting at 0.
		if (i == 0) {
			lineEnd = null;
		}
		if (lineEnd != null) {
			// There is one two-point polyline per step, so a track of n points adds n-1 polylines.
			aMap.addPolyline(new PolylineOptions().visible(true).geodesic(true)
					.addAll(Arrays.asList(lineEnd, latLng)).color(Color.parseColor("#6db74d"))
					.width(10f));
		}
		// This is set after drawing so that the next point joins to this one.
		lineEnd = latLng;
		// The first and last points get the large icon whatever from is. A one-point track (i 0
		// and islast) gets one large icon and no line.
		int icon = (i == 0 || islast) ? dotLarge : dotIcon(from);
		MarkerOptions markerOption = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(icon));
		return aMap.addMarker(markerOption);
	}

	private static int dotIcon(int from) {
		// Only from 4 gets the base-station icon. Every other value gets the plain small dot.
		return from == 4 ? dotSmallLbs : dotSmall;
	}

	/** Moves the camera at once, without animation. */
	public static void animateCameraNO(LatLng latLng, float zoom, AMap aMap) {
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
	}

	/** The marker that plays the track back. */
	public static Marker ainmmakerDraw(LatLng latLng, AMap aMap) {
		MarkerOptions markerOption = new MarkerOptions().position(latLng).anchor(0.5f, 0.5f)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_loc_mychildren));
		return aMap.addMarker(markerOption);
	}

	/**
	 * Shows both points: two points closer than SPAN_MIN_DISTANCE are centred at SPAN_ZOOM rather
	 * than zoomed in as far as the map goes.
	 */
	public static void zoomFilterToSpan(LatLng from, LatLng to, AMap aMap) {
		// Centres on to, not on the midpoint between the two points.
		if (AMapUtils.calculateLineDistance(from, to) < SPAN_MIN_DISTANCE) {
			aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(to, SPAN_ZOOM));
		} else {
			LatLngBounds bounds = LatLngBounds.builder().include(from).include(to).build();
			// 100 is the padding in pixels kept around the two points.
			aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
		}
	}
}
