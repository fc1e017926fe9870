// Stand-in for the Baidu map SDK v2 (not served): moves and zooms its MapView. Moves are made at
// once (no animation); a null point leaves the map where it is.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The map here is flat, so there is no overlooking to turn on or off.
	 */
	public void setOverlookingGesturesEnabled(boolean enabled) {
	}

	public void enableClick(boolean enabled) {
		mapView.clickEnabled = enabled;
	}

	public void setZoom(float zoom) {
		mapView.setState(mapView.center, zoom);
	}

	public void setCenter(GeoPoint pt) {
		if (pt != null) {
			mapView.setState(pt, mapView.zoom);
		}
	}

	public void animateTo(GeoPoint pt) {
		setCenter(pt);
	}

	/**
	 * Zooms in as far as the view still shows the given spans around the current centre.
	 */
	public void zoomToSpan(int latSpanE6, int lngSpanE6) {
		double lat = mapView.center.getLatitudeE6() / 1e6;
		double half = Math.abs(latSpanE6) / 2e6;
		// share of the world's width and height that the spans take
		double w = Math.abs(lngSpanE6) / 1e6 / 360;
		double h = Projection.mercY(lat - half) - Projection.mercY(lat + half);
		double zoom = MapView.MAX_ZOOM;
		if (w > 0) {
			zoom = Math.min(zoom, log2(mapView.viewWidth() / (256 * w)));
		}
		if (h > 0) {
			zoom = Math.min(zoom, log2(mapView.viewHeight() / (256 * h)));
		}
		mapView.setState(mapView.center, (float) zoom);
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
