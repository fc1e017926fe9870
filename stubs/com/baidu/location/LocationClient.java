// Stand-in for the Baidu location SDK (not served): the device's position. The fix is read from
// the JVM properties bdlocation.lat and bdlocation.lng (degrees), bdlocation.radius (metres),
// bdlocation.addr, bdlocation.city and bdlocation.province. Without lat and lng there is no fix
// and listeners hear nothing. Fixes reach the listeners on the main thread, at start, on
// requestLocation and every scan span until stop.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {

	/** A satellite fix, with no address. */
	private static final int TYPE_GPS = 61;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started && option.scanSpan > 0) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	private final Runnable once = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
		handler.removeCallbacks(once);
	}

	public void requestLocation() {
		if (started) {
			handler.post(once);
		}
	}

	private void deliver() {
		BDLocation loc = readFix();
		if (!started || loc == null) {
			return;
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(loc);
		}
	}

	private static BDLocation readFix() {
		String lat = System.getProperty("bdlocation.lat");
		String lng = System.getProperty("bdlocation.lng");
		if (lat == null || lng == null) {
			return null;
		}
		BDLocation loc = new BDLocation();
		loc.latitude = Double.parseDouble(lat);
		loc.longitude = Double.parseDouble(lng);
		loc.radius = Float.parseFloat(System.getProperty("bdlocation.radius", "0"));
		loc.addrStr = System.getProperty("bdlocation.addr");
		loc.city = System.getProperty("bdlocation.city");
		loc.province = System.getProperty("bdlocation.province");
		loc.locType = loc.addrStr != null && loc.addrStr.length() > 0
				? BDLocation.TypeNetWorkLocation : TYPE_GPS;
		return loc;
	}
}
