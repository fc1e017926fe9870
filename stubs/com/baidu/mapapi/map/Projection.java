// Stand-in for the Baidu map SDK v2 (not served): pixel <-> point conversion of a MapView, from
// its centre, zoom and size in Web Mercator (the world is 256 * 2^zoom px wide).
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Projection {

	private static final double MAX_LAT = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public GeoPoint fromPixels(int x, int y) {
		double world = worldSize(mapView.zoom);
		double wx = mercX(mapView.center) * world + x - mapView.viewWidth() / 2.0;
		double wy = mercY(mapView.center.getLatitudeE6() / 1e6) * world + y - mapView.viewHeight() / 2.0;
		double lng = wx / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * wy / world)));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lng * 1e6));
	}

	int[] toPixels(GeoPoint pt) {
		double world = worldSize(mapView.zoom);
		double dx = (mercX(pt) - mercX(mapView.center)) * world;
		double dy = (mercY(pt.getLatitudeE6() / 1e6) - mercY(mapView.center.getLatitudeE6() / 1e6)) * world;
		return new int[] { (int) Math.round(mapView.viewWidth() / 2.0 + dx),
				(int) Math.round(mapView.viewHeight() / 2.0 + dy) };
	}

	static double worldSize(float zoom) {
		return 256 * Math.pow(2, zoom);
	}

	/** 0..1 from west to east. */
	static double mercX(GeoPoint pt) {
		return (pt.getLongitudeE6() / 1e6 + 180) / 360;
	}

	/** 0..1 from north to south. */
	static double mercY(double lat) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, lat))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
