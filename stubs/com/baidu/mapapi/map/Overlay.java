// Stand-in for the Baidu map SDK v2 (not served): the base of everything a MapView holds.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class Overlay {

	/**
	 * A tap at (x, y) view px: true when this overlay took it.
	 */
	boolean tapMarker(int x, int y) {
		return false;
	}

	/**
	 * Pixel distance of (x, y) from a marker standing on pt (its bottom centre on the point), or
	 * -1 when the tap misses it. A marker without a size counts as 24dp square.
	 */
	static int hitDistance(MapView mapView, GeoPoint pt, Drawable marker, int x, int y) {
		int side = (int) (24 * mapView.getResources().getDisplayMetrics().density);
		int w = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : side;
		int h = marker != null && marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : side;
		int[] p = mapView.getProjection().toPixels(pt);
		if (Math.abs(x - p[0]) > w / 2 || y > p[1] || y < p[1] - h) {
			return -1;
		}
		return Math.abs(x - p[0]) + Math.abs(y - p[1]);
	}
}
