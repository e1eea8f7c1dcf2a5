/*
 * Shifts a WGS-84 point to GCJ-02. transform first passes through any point outside a
 * latitude/longitude box. Otherwise it computes latitude and longitude offsets from two
 * polynomial-plus-sine series centred on (35, 105), then scales them from metres to degrees on the
 * ellipsoid given by A and EE.
 */
package com.custom.util;

/**
 * Converts WGS-84 coordinates (the watch's raw GPS fix) to the GCJ-02 coordinates that the
 * Chinese map uses. Points outside China are left unchanged.
 */
public class GpsCorrect {

	private static final double PI = 3.14159265358979324;
	// Krasovsky 1940 ellipsoid
	private static final double A = 6378245.0;
	private static final double EE = 0.00669342162296594323;

	/**
	 * Returns { latitude, longitude } in GCJ-02.
	 */
	public double[] transform(double wgLat, double wgLon) {
		if (outOfChina(wgLat, wgLon)) {
			return new double[] { wgLat, wgLon };
		}
		// Both series measure from longitude 105 and latitude 35. For wgLon 121.47 and wgLat
		// 31.23, that gives x 16.47 and y -3.77.
		double dLat = transformLat(wgLon - 105.0, wgLat - 35.0);
		double dLon = transformLon(wgLon - 105.0, wgLat - 35.0);
		double radLat = wgLat / 180.0 * PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Dividing by the meridian radius A(1-EE)/magic^1.5, and below by the parallel radius
		// A/sqrt(magic)*cos(lat), turns the metre offsets into degrees.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
		dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
		return new double[] { wgLat + dLat, wgLon + dLon };
	}

	private static boolean outOfChina(double lat, double lon) {
		// This is a rectangle test only. For lat 40, lon 150 the longitude bound fails, and
		// transform returns the point unchanged.
		return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
		return ret;
	}
}
