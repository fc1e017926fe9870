/*
 * Holds one place as a name, address parts and a latitude/longitude pair in degrees, filled from a
 * Baidu location fix, a POI search result or a JSON object. It converts back to a GeoPoint or to
 * JSON. isEquals compares coordinates only, and reset clears place data but keeps the title
 * fields.
 */
package com.solvevan.pinche.entity;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.utils.StringUtils;

import java.io.Serializable;

public class PlacePoi implements Serializable {
	public String address = null;// 地址
	public String cityname = null;// 城市名称
	public String provincename = null;
	public String districtname = null;
	public String streetname = null;
	public String name = null;
	public Double lng = null;
	public Double lat = null;
	// client setting
	public boolean isTitle = false;
	public String title = null;

	public PlacePoi() {
	}

	/**
	 * Cuts addresses longer than 18 characters. A 25-character address becomes its first 18
	 * characters plus "...", 21 in all. Shorter, null or blank addresses come back unchanged.
	 */
	public String shortAddress() {
		String address = this.address;
		if (StringUtils.isNotBlank(this.address) && this.address.length() > 18) {
			address = this.address.substring(0, 18) + "...";
		}
		return address;
	}

	/**
	 * Divides the microdegree values by one million, so 39915000 becomes 39.915. A null point
	 * leaves the coordinates as they were.
	 */
	public void setGeoPoint(GeoPoint pt) {
		if (pt != null) {
			this.lat = pt.getLatitudeE6() * 1.0 / 1E6;
			this.lng = pt.getLongitudeE6() * 1.0 / 1E6;
		}
	}

	public void reset() {
		this.name = null;
		this.lat = null;
		this.lng = null;
		this.address = null;
		this.provincename = null;
		this.cityname = null;
		this.districtname = null;
		this.streetname = null;
	}

	public JSONObject toSaveJSON() {
		return (JSONObject) JSONObject.toJSON(this);
	}

	/**
	 * Unlike toSaveJSON, this drops the address and the client-only title fields.
	 */
	public JSONObject toJSON() {
		JSONObject json = (JSONObject) JSONObject.toJSON(this);
		json.remove("address");
		json.remove("isTitle");
		json.remove("title");
		return json;
	}

	public PlacePoi(BDLocation location) {
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			// Address text and city are copied only for network fixes; other fix types give
			// coordinates alone.
			if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				address = location.getAddrStr();
				name = location.getAddrStr();
				cityname = location.getCity();
			}
		}
	}

	public PlacePoi(MKPoiInfo poiinfo) {
		if (poiinfo != null) {
			cityname = poiinfo.city;
			name = poiinfo.name;
		}
	}

	public PlacePoi(JSONObject json) {
		if (json != null) {
			name = json.getString("name");
			address = json.getString("address");
			JSONObject loc = json.getJSONObject("location");
			if (loc != null) {
				lat = loc.getDouble("lat");
				lng = loc.getDouble("lng");
			}
			JSONObject addressComponent = json.getJSONObject("addressComponent");
			if (addressComponent != null) {
				cityname = addressComponent.getString("city");
			}
		}
	}

	/**
	 * The cast truncates, so 39.9150009 maps to 39915000. Returns null unless both coordinates are
	 * set.
	 */
	public GeoPoint toGeoPoint() {
		return (lat != null && lng != null) ? new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6)) : null;
	}

	public boolean isEquals(PlacePoi o) {
		boolean zhuangtai = false;
		if (o != null) {
			if (lat != null && lng != null && o.lat != null && o.lng != null
					&& lat.doubleValue() == o.lat.doubleValue() && lng.doubleValue() == o.lng.doubleValue()) {
				zhuangtai = true;
			} else {
				zhuangtai = false;
			}
		}
		return zhuangtai;
	}
}
