// Stand-in for the Baidu map SDK v2 (not served): a shape and its style.
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import java.util.Arrays;

public class Graphic {

	private final Geometry geometry;
	private final Symbol symbol;

	public Graphic(Geometry geometry, Symbol symbol) {
		this.geometry = geometry;
		this.symbol = symbol;
	}

	/**
	 * The shape's polyline as a plain line in its symbol's colour and width.
	 */
	void draw(Canvas canvas, MapView mapView) {
		if (geometry.polyLine != null && symbol.lineColor != null) {
			Symbol.Color c = symbol.lineColor;
			Overlay.drawLine(canvas, mapView, Arrays.asList(geometry.polyLine),
					android.graphics.Color.argb(c.alpha, c.red, c.green, c.blue),
					symbol.lineWidth * mapView.getResources().getDisplayMetrics().density);
		}
	}
}
