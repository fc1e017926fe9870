// Stand-in for the Baidu location SDK (not served): a position fix.
package com.baidu.location;

public class BDLocation {

	/** A fix from the network, with an address. */
	public static final int TypeNetWorkLocation = 161;

	double latitude;
	double longitude;
	float radius;
	int locType;
	String addrStr;
	String city;
	String province;

	BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	/** Heading in degrees; no compass here, so always 0. */
	public float getDerect() {
		return 0;
	}

	public int getLocType() {
		return locType;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
