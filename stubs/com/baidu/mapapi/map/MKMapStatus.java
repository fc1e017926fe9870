// Stand-in for the Baidu map SDK v2 (not served): the state of a MapView after a change.
package com.baidu.mapapi.map;

public class MKMapStatus {

	public float zoom;
}
