// Stand-in for the Baidu map SDK v2 (not served): told on the main thread when a MapView moves
// or zooms.
package com.baidu.mapapi.map;

public interface MKMapStatusChangeListener {

	void onMapStatusChange(MKMapStatus status);
}
