// Stand-in for the Baidu map SDK v2 (not served): a waypoint of a route search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKWpNode {

	public GeoPoint pt;
}
