/*
 * Checks the map and plan helpers the route screens use. The first test runs a driving search
 * through RoutePlanSearch and feeds the route's ends to MapZoompan.fitPoints, which posts a
 * message with what 1 and a CenterGeoPointModel to a handler on the main looper; await waits for
 * it. The second test checks carbon points, distance strings and date strings, with the default
 * time zone fixed and then put back.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKWpNode;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.MapZoompan;
import com.solvevan.pinche.utils.MilesUtils;
import com.solvevan.pinche.utils.RoutePlanSearch;
import com.solvevan.pinche.utils.UserPlanPointUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;

/** The map rules the route and plan screens rest on. */
public class MapRulesTest extends AppTestBase {

	private static MKPlanNode node(int lat, int lng) {
		MKPlanNode n = new MKPlanNode();
		n.pt = new GeoPoint(lat, lng);
		return n;
	}

	/** As the route screens do: search, then fit the map to the route's ends from the listener. */
	@Test
	public void drivingRouteReachesListenerOnMainLooperAndMapFitsItsEnds() {
		final List<BaseMapActivity.CenterGeoPointModel> fits = new ArrayList<BaseMapActivity.CenterGeoPointModel>();
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				assertEquals(1, msg.what);
				fits.add((BaseMapActivity.CenterGeoPointModel) msg.obj);
			}
		};
		final List<MKRoute> routes = new ArrayList<MKRoute>();
		MKSearch search = RoutePlanSearch.getInstance(new AbstractMKSearch() {
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult rs, int error) {
				// The search result must come back on the main looper.
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				MKRoute route = rs.getPlan(0).getRoute(0);
				routes.add(route);
				MapZoompan.fitPoints(new GeoPoint[] { route.getStart(), route.getEnd() }, handler);
			}
		});
		MKWpNode wp = new MKWpNode();
		wp.pt = new GeoPoint(40000000, 116350000);
		ArrayList<MKWpNode> wps = new ArrayList<MKWpNode>();
		wps.add(wp);
		// The waypoint is part of the search, but only the route's start and end go into the fit.
		search.drivingSearch("", node(39900000, 116300000), "", node(39980000, 116460000), wps);
		assertTrue(app.await(() -> fits.size() == 1));
		BaseMapActivity.CenterGeoPointModel fit = fits.get(0);
		// The centre is the midpoint: (39900000 + 39980000) / 2 = 39940000 and (116300000 +
		// 116460000) / 2 = 116380000. Each span is twice the extent: 2 × 80000 = 160000 and 2 ×
		// 160000 = 320000.
		assertEquals(39940000, fit.getCenterGeoPoint().getLatitudeE6());
		assertEquals(116380000, fit.getCenterGeoPoint().getLongitudeE6());
		assertEquals(160000, fit.getSpanLatDelta());
		assertEquals(320000, fit.getSpanLngDelta());

		// A third point widens the centre's box and the span alike.
		MapZoompan.fitPoints(new GeoPoint[] { new GeoPoint(30000000, 120000000), new GeoPoint(30010000, 120020000),
				new GeoPoint(29000000, 119000000) }, handler);
		assertTrue(app.await(() -> fits.size() == 2));
		fit = fits.get(1);
		// The centre of the bounding box is (29000000 + 30010000) / 2 = 29505000 and (119000000 +
		// 120020000) / 2 = 119510000; the spans are 2 × 1010000 = 2020000 and 2 × 1020000 =
		// 2040000.
		assertEquals(29505000, fit.getCenterGeoPoint().getLatitudeE6());
		assertEquals(119510000, fit.getCenterGeoPoint().getLongitudeE6());
		assertEquals(2020000, fit.getSpanLatDelta());
		assertEquals(2040000, fit.getSpanLngDelta());
	}

	@Test
	public void carbonPointsMilesAndDatesShownWithPlans() throws Exception {
		// whole kilometres only: 2500 m with 3 people is 2 km * 2 * 2176.2 / 3
		assertEquals(2901, UserPlanPointUtil.countSaveTakemilesPoint(2500, 3));
		// 999 m is under one whole kilometre, so no points; one person alone earns none either.
		assertEquals(0, UserPlanPointUtil.countSaveTakemilesPoint(999, 2));
		assertEquals(0, UserPlanPointUtil.countSaveTakemilesPoint(50000, 1));
		// Metres are shown as kilometres with two decimals and "km"; getMilesUnit uses one decimal
		// and "KM".
		assertEquals("1.23km", MilesUtils.getMilesShort(1234));
		assertEquals("0.00km", MilesUtils.getMilesShort(0));
		assertEquals("15.0KM", MilesUtils.getMilesUnit(15000));

		// A date with dashes gets its weekday appended; a date with slashes comes back unchanged.
		assertEquals("2015-03-01  (星期日)", DateUtils.getDateWeek("2015-03-01"));
		assertEquals("2015/03/01", DateUtils.getDateWeek("2015/03/01"));
		TimeZone zone = TimeZone.getDefault();
		// The time zone is fixed while the times are formatted, and restored in finally so the
		// tests that follow are not affected.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long now = new Date().getTime();
			long min = 60 * 1000L;
			// 4 minutes ago reads as just now, 130 minutes as 2 hours and 30 hours as 1 day; 3
			// days ago and text that is not a date come back unchanged.
			assertEquals("刚刚", DateUtils.getDiffDescriptDate(f.format(new Date(now - 4 * min))));
			assertEquals("30分钟前", DateUtils.getDiffDescriptDate(f.format(new Date(now - 30 * min))));
			assertEquals("2小时前", DateUtils.getDiffDescriptDate(f.format(new Date(now - 130 * min))));
			assertEquals("1天前", DateUtils.getDiffDescriptDate(f.format(new Date(now - 30 * 60 * min))));
			String old = f.format(new Date(now - 3 * 24 * 60 * min));
			assertEquals(old, DateUtils.getDiffDescriptDate(old));
			assertEquals("明天", DateUtils.getDiffDescriptDate("明天"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
