// Stand-in for the Baidu map SDK v2 (not served): the layer of a searched route.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}

	/**
	 * The route as a plain blue line.
	 */
	@Override
	void draw(Canvas canvas, MapView mapView) {
		if (route != null) {
			for (List<GeoPoint> line : route.getArrayPoints()) {
				drawLine(canvas, mapView, line, Color.rgb(0x3A, 0x7B, 0xD5), 4 * mapView.getResources().getDisplayMetrics().density);
			}
		}
	}
}
