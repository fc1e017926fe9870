// Stand-in for the Baidu map SDK v2 (not served): a layer of shapes (route lines).
package com.baidu.mapapi.map;

import android.graphics.Canvas;

import java.util.ArrayList;

public class GraphicsOverlay extends Overlay {

	private final ArrayList<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
	}

	public void setData(Graphic graphic) {
		graphics.add(graphic);
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Graphic g : graphics) {
			g.draw(canvas, mapView);
		}
	}
}
