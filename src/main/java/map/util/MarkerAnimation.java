/*
 * Slides a marker from its current position to a target over DURATION milliseconds, with the path
 * between the two ends computed by the caller's LatLngInterpolator. Each of the three methods
 * reads the start position once and then feeds a fraction from 0 to 1 into the interpolator,
 * setting the marker's position from the result. The fraction comes from a Handler that re-posts
 * itself, from a ValueAnimator's update listener, or from an ObjectAnimator driving a position
 * property.
 */
package map.util;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Moves a marker from where it is to a new position over DURATION ms, one way per Android
 * version: a Handler loop (GB), a ValueAnimator (HC) or an ObjectAnimator on the position (ICS).
 */
public class MarkerAnimation {
	private static final long DURATION = 3000;

	public static void animateMarkerToGB(final Marker marker, final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator) {
		// The start is read once, so every step interpolates from this fixed point and not from
		// where the marker has already moved.
		final LatLng startPosition = marker.getPosition();
		// A Handler made with no arguments binds to the calling thread's looper, so this must be
		// called on a thread that has one.
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		final Interpolator interpolator = new AccelerateDecelerateInterpolator();

		handler.post(new Runnable() {
			@Override
			public void run() {
				// Elapsed time as a share of DURATION: 1500 ms after start gives 0.5. It is
				// clamped to 1 so that a late frame lands exactly on finalPosition.
				float t = (float) (SystemClock.uptimeMillis() - start) / DURATION;
				if (t > 1) {
					t = 1;
				}
				// The accelerate-decelerate curve slows both ends: t 0.5 stays 0.5, but t 0.25
				// gives about 0.15.
				float v = interpolator.getInterpolation(t);
				marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
				// 每16ms走一步，直到终点
				if (t < 1) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void animateMarkerToHC(final Marker marker, final LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator) {
		final LatLng startPosition = marker.getPosition();

		// Only the fraction is animated; the listener turns it into a position on each frame.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = animation.getAnimatedFraction();
				marker.setPosition(latLngInterpolator.interpolate(v, startPosition, finalPosition));
			}
		});
		valueAnimator.setDuration(DURATION);
		valueAnimator.start();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void animateMarkerToICS(Marker marker, LatLng finalPosition,
			final LatLngInterpolator latLngInterpolator) {
		// Adapts the interpolator to the animator's evaluator type.
		TypeEvaluator<LatLng> typeEvaluator = new TypeEvaluator<LatLng>() {
			@Override
			public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
				return latLngInterpolator.interpolate(fraction, startValue, endValue);
			}
		};
		Property<Marker, LatLng> property = new Property<Marker, LatLng>(LatLng.class, "position") {
			@Override
			public LatLng get(Marker marker) {
				return marker.getPosition();
			}

			@Override
			public void set(Marker marker, LatLng position) {
				marker.setPosition(position);
			}
		};
		// Only the end value is passed, so ObjectAnimator reads the start value through the
		// property's get, which is the marker's position when the animation starts.
		ObjectAnimator animator = ObjectAnimator.ofObject(marker, property, typeEvaluator,
				finalPosition);
		animator.setDuration(DURATION);
		animator.start();
	}
}
