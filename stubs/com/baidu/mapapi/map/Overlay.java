// Stand-in for the Baidu map SDK v2 (not served): the base of everything a MapView holds.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class Overlay {

	/**
	 * Draws this overlay on the map's canvas, in view px.
	 */
	void draw(Canvas canvas, MapView mapView) {
	}

	/**
	 * A plain line through the points.
	 */
	static void drawLine(Canvas canvas, MapView mapView, List<GeoPoint> points, int color, float width) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStrokeWidth(width);
		paint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i + 1 < points.size(); i++) {
			int[] a = mapView.getProjection().toPixels(points.get(i));
			int[] b = mapView.getProjection().toPixels(points.get(i + 1));
			canvas.drawLine(a[0], a[1], b[0], b[1], paint);
		}
	}

	/**
	 * Draws a marker standing on pt: its bottom centre on the point, 24dp square without a size.
	 */
	static void drawMarker(Canvas canvas, MapView mapView, GeoPoint pt, Drawable marker) {
		if (marker == null) {
			return;
		}
		int side = (int) (24 * mapView.getResources().getDisplayMetrics().density);
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : side;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : side;
		int[] p = mapView.getProjection().toPixels(pt);
		marker.setBounds(p[0] - w / 2, p[1] - h, p[0] - w / 2 + w, p[1]);
		marker.draw(canvas);
	}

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
