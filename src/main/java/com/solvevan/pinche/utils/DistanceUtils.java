/*
 * Computes the great-circle distance in whole meters between two coordinates with the haversine
 * formula on a sphere of radius EARTH_RADIUS.
 */
package com.solvevan.pinche.utils;

import android.location.Location;

public class DistanceUtils {
	public static final double EARTH_RADIUS = 6371008.77141506d; // wgs84椭球半径（单位：米）
	public final static double RADIANS_PER_DEGREE = Math.PI / 180;

	public static int getPointDistance(Location p1, Location p2) {
		// Location values are copied into GeoPoint as longitude then latitude, matching the
		// constructor's (x, y) order.
		return getPointDistance(new GeoPoint(p1.getLongitude(), p1.getLatitude()), new GeoPoint(p2.getLongitude(), p2.getLatitude()));
	}

	/**
	 * 计算两点之间的大圆距离
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static int getPointDistance(GeoPoint p1, GeoPoint p2) {
		double dLng = (p2.lng - p1.lng) * RADIANS_PER_DEGREE;
		double dLat = (p2.lat - p1.lat) * RADIANS_PER_DEGREE;

		double a = Math.sin(0.5 * dLat) * Math.sin(0.5 * dLat) + Math.cos(p1.lat * RADIANS_PER_DEGREE) * Math.cos(p2.lat * RADIANS_PER_DEGREE) * (Math.sin(0.5 * dLng) * Math.sin(0.5 * dLng));

		a = Math.abs(a);
		if (a > 1.0d) {
			System.out.println("不合法数据:" + a + ",P1:" + p1.toString() + ",P2:" + p2.toString());
		}

		// Example: points one degree of latitude apart give about 111195.08 m, which ceil turns
		// into 111196; the result is rounded up.
		double distance = EARTH_RADIUS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

		return (int) Math.ceil(distance);
	}

	public static class GeoPoint {
		public GeoPoint(double x, double y) {
			lng = x;
			lat = y;
		}

		public double lng;
		public double lat;
		
		@Override
		public String toString() {
			return "x:" + lng + ",y:" + lat;
		}
	}
}
