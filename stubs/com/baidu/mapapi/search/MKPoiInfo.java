// Stand-in for the Baidu map SDK v2 (not served): a place found by a POI search.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {

	public String name;
	public String address;
	public String city;
	public GeoPoint pt;
}
