// Stand-in for the Baidu map SDK v2 (not served): the layer of the device's own position.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {

	private final MapView mapView;
	private LocationData data;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(LocationData data) {
		this.data = data;
	}

	/**
	 * No compass is drawn here.
	 */
	public void enableCompass() {
	}

	/**
	 * Called on a tap on the position mark; true when it is handled.
	 */
	protected boolean dispatchTap() {
		return false;
	}

	@Override
	boolean tapMarker(int x, int y) {
		if (data == null) {
			return false;
		}
		GeoPoint pt = new GeoPoint((int) (data.latitude * 1e6), (int) (data.longitude * 1e6));
		return hitDistance(mapView, pt, null, x, y) >= 0 && dispatchTap();
	}
}
