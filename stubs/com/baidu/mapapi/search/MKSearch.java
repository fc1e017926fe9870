// Stand-in for the Baidu map SDK v2 (not served): route and place search. A driving route is a
// polyline through start, waypoints and end; nearby places come from the Baidu place search web
// API, reached through the JVM proxy setting. Results reach the listener on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

public class MKSearch {

	/** Assumed driving speed in m/s (36 km/h). */
	private static final double SPEED = 10;
	/** Longest stretch between two route vertices, in metres. */
	private static final double MAX_STEP = 1000;
	/** A search node has no point. */
	private static final int ERROR_NODE = 1;
	/** The place search gave no answer. */
	private static final int ERROR_PLACE = 2;

	private MKSearchListener listener;
	private String poiKey;
	private GeoPoint poiCenter;
	private int poiRadius;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Every policy gets the same route here.
	 */
	public void setDrivingPolicy(int policy) {
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		drivingSearch(startCity, start, endCity, end, null);
	}

	public void drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end,
			ArrayList<MKWpNode> wpNodes) {
		ArrayList<GeoPoint> nodes = new ArrayList<GeoPoint>();
		nodes.add(start.pt);
		if (wpNodes != null) {
			for (MKWpNode wp : wpNodes) {
				nodes.add(wp.pt);
			}
		}
		nodes.add(end.pt);
		final MKDrivingRouteResult result = nodes.contains(null) ? null : route(nodes);
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result, result == null ? ERROR_NODE : 0);
				}
			}
		});
	}

	/**
	 * Straight stretches between the nodes, with a vertex at least every MAX_STEP metres.
	 */
	private static MKDrivingRouteResult route(ArrayList<GeoPoint> nodes) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(nodes.get(0));
		double distance = 0;
		for (int i = 1; i < nodes.size(); i++) {
			GeoPoint a = nodes.get(i - 1);
			GeoPoint b = nodes.get(i);
			int n = Math.max(1, (int) Math.ceil(DistanceUtil.getDistance(a, b) / MAX_STEP));
			for (int k = 1; k <= n; k++) {
				GeoPoint p = new GeoPoint(
						a.getLatitudeE6() + (int) ((long) (b.getLatitudeE6() - a.getLatitudeE6()) * k / n),
						a.getLongitudeE6() + (int) ((long) (b.getLongitudeE6() - a.getLongitudeE6()) * k / n));
				distance += DistanceUtil.getDistance(points.get(points.size() - 1), p);
				points.add(p);
			}
		}
		int metres = (int) Math.round(distance);
		MKRoute route = new MKRoute(points);
		return new MKDrivingRouteResult(new MKRoutePlan(route, metres, (int) Math.round(metres / SPEED)));
	}

	public void poiSearchNearBy(String key, GeoPoint center, int radius) {
		poiKey = key;
		poiCenter = center;
		poiRadius = radius;
		searchPage(1);
	}

	/**
	 * Another page (from 1) of the last nearby search.
	 */
	public void goToPoiPage(int page) {
		searchPage(page);
	}

	private void searchPage(final int page) {
		final String key = poiKey;
		final GeoPoint center = poiCenter;
		final int radius = poiRadius;
		new Thread() {
			@Override
			public void run() {
				MKPoiResult result = null;
				try {
					result = placeSearch(key, center, radius, page);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final MKPoiResult res = result;
				post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onGetPoiResult(res, 0, res == null ? ERROR_PLACE : 0);
						}
					}
				});
			}
		}.start();
	}

	private static MKPoiResult placeSearch(String key, GeoPoint center, int radius, int page)
			throws Exception {
		String url = String.format(Locale.US,
				"http://api.map.baidu.com/place/v2/search?query=%s&location=%.6f,%.6f&radius=%d"
						+ "&output=json&page_size=10&page_num=%d",
				URLEncoder.encode(key, "UTF-8"), center.getLatitudeE6() / 1e6,
				center.getLongitudeE6() / 1e6, radius, page - 1);
		JSONObject reply = new JSONObject(get(url));
		if (reply.optInt("status", -1) != 0) {
			return null;
		}
		JSONArray results = reply.getJSONArray("results");
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (int i = 0; i < results.length(); i++) {
			JSONObject o = results.getJSONObject(i);
			JSONObject loc = o.getJSONObject("location");
			MKPoiInfo info = new MKPoiInfo();
			info.name = text(o, "name");
			info.address = text(o, "address");
			info.city = text(o, "city");
			info.pt = new GeoPoint((int) (loc.getDouble("lat") * 1e6), (int) (loc.getDouble("lng") * 1e6));
			pois.add(info);
		}
		return new MKPoiResult(pois);
	}

	private static String text(JSONObject o, String name) {
		return o.isNull(name) ? "" : o.optString(name);
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
