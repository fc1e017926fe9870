/*
 * Computes on a background thread, after a 500 ms pause, the bounding box of Baidu GeoPoints in
 * microdegrees, its center and a doubled span, then posts them to the handler as a what=1 message
 * carrying a CenterGeoPointModel, so the result arrives on the handler's thread.
 */
package com.solvevan.pinche.utils;

import android.os.Handler;
import android.os.Message;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.BaseMapActivity;

public class MapZoompan {
	public static void fitPoints(final GeoPoint[] geoPoints, final Handler handler) {

		new Thread() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
				int nwLat = 0;
				int nwLng = 0;
				int seLat = 0;
				int seLng = 0;
				// With an empty array every bound stays 0, giving a center of 0,0 and zero spans.
				if (geoPoints != null && geoPoints.length > 0) {
					nwLat = seLat = geoPoints[0].getLatitudeE6();
					nwLng = seLng = geoPoints[0].getLongitudeE6();
				}
				for (int i = 0; i < geoPoints.length; i++) {
					GeoPoint point = geoPoints[i];
					nwLat = Math.max(nwLat, point.getLatitudeE6());
					nwLng = Math.min(nwLng, point.getLongitudeE6());
					seLat = Math.min(seLat, point.getLatitudeE6());
					seLng = Math.max(seLng, point.getLongitudeE6());
				}
				// Integer halves of the summed bounds; the sums fit in an int since microdegree
				// coordinates are at most 180000000.
				GeoPoint center = new GeoPoint((nwLat + seLat) / 2, (nwLng + seLng) / 2);

				// The spans are twice the bounding box of all points. Latitudes of 30000000 and
				// 30010000 give a span of 20000.
				int latDelta = Math.abs(nwLat - seLat) * 2;// 得到点间距离
				int lngDelta = Math.abs(seLng - nwLng) * 2;// 得到点间距离
				int spanLatDelta = latDelta;// 得到点间距离
				int spanLngDelta = lngDelta;// 得到点间距离

				Message msg = handler.obtainMessage();
				msg.obj = new BaseMapActivity.CenterGeoPointModel(spanLatDelta, spanLngDelta, center);
				msg.what = 1;
				handler.sendMessage(msg);
			}

		}.start();

	}
}
