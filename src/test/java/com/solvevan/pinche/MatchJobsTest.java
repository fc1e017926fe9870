/*
 * Drives the app's main map, place search, city picker, match list, route map and plan-detail
 * screens through taps, typing and drags, then checks what they show, the toasts they raise and
 * what the backend holds afterwards. Each test fakes the device's location fix through
 * bdlocation.* system properties, which noFix clears after every test along with the place
 * screen's static city name. Other users' plans are seeded straight through backend posts shaped
 * like the publish flow's, so the search has known times and places to find. The list helpers have
 * the adapter bind each row afresh and then match the texts in it.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.PickCityUI;
import com.solvevan.pinche.activity.QueryPlaceUI;
import com.solvevan.pinche.activity.query.PincheListActivity;
import com.solvevan.pinche.activity.query.PincheMapActivity;
import com.solvevan.pinche.activity.query.PinchePlanCombineDetailActivity;
import com.solvevan.pinche.activity.query.PinchePlanDetailActivity;
import com.solvevan.pinche.activity.query.PinchePlanSameUserActivity;
import com.solvevan.pinche.activity.query.PincheSuccessActivity;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;

/** The map, place search and matching jobs, each from the app's own screens. */
public class MatchJobsTest extends SeededTest {

	/**
	 * Milliseconds in one day. The tests add different multiples of it to the current time, from 3
	 * to 12 days ahead, so each seeds its plans on a future date of its own.
	 */
	private static final long DAY = 86400000L;

	/** The device's fix at a place. */
	private static void fixAt(double lat, double lng, String addr) {
		// Defaults the city and province to Hangzhou, which matches the West Lake fixes used by
		// most of the tests.
		fixAt(lat, lng, addr, "杭州市", "浙江省");
	}

	private static void fixAt(double lat, double lng, String addr, String city, String province) {
		// Writes the fix as five system properties as strings. They stay set until noFix clears
		// them, so a later call overwrites all five.
		System.setProperty("bdlocation.lat", String.valueOf(lat));
		System.setProperty("bdlocation.lng", String.valueOf(lng));
		System.setProperty("bdlocation.addr", addr);
		System.setProperty("bdlocation.city", city);
		System.setProperty("bdlocation.province", province);
	}

	@After
	public void noFix() {
		// Clears the same five keys the setter writes, so one test's fix never leaks into the next
		// test.
		for (String k : new String[] { "lat", "lng", "addr", "city", "province" }) {
			System.clearProperty("bdlocation." + k);
		}
		// A static field outlives each test instance, so it is reset here along with the fix.
		QueryPlaceUI.preCityName = "";
	}

	/** Signed in on this device, the main map with the fix at 断桥残雪. */
	private JSONObject onMainMap(String nickname) {
		// These are the same coordinates that publishFrom uses for plans starting at 断桥残雪, so a
		// search from this fix lines up with those seeded plans.
		fixAt(30.262594, 120.161245, "杭州市西湖区北山街");
		return signedIn(nickname);
	}

	private JSONObject signedIn(String nickname) {
		JSONObject me = register(nickname, true);
		signIn(me);
		// Launches the app after sign-in and gives it 2000 ms to start. The assert then makes sure
		// the main map is on top before any tap is aimed at it.
		app.launch();
		app.advance(2000);
		assertEquals(NavMainActivity.class, app.top().getClass());
		return me;
	}

	/** On the place search: types the keyword and taps the suggestion. */
	private void pickPlace(String keyword, String name) {
		assertEquals(QueryPlaceUI.class, app.top().getClass());
		// Focuses the box before typing. The 300 ms advance lets the suggestions fill in before
		// the suggestion is tapped by its visible text.
		app.tap("autocomplete_tv");
		app.type("autocomplete_tv", keyword);
		app.advance(300);
		app.tap(name);
	}

	/** From the main map: start confirmed at the fix, end 杭州东站, then 找同路人. */
	private void searchToEastStation() {
		// Confirms the pin as the start. The end picker then sets 杭州东站, and route_start_btn opens
		// the match list, which the assert requires.
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		pickPlace("杭州东", "杭州东站");
		app.tap("route_start_btn");
		assertEquals(PincheListActivity.class, app.top().getClass());
	}

	/**
	 * Publishes a plan from the named place to 杭州东站 as step 3 of publishing sends it, leaving
	 * at hour:minute on each date. Answers the regular id.
	 */
	private static String publishFrom(JSONObject user, String usertype, String place, double lat, double lng,
			String hour, String minute, String... dates) {
		JSONObject data = new JSONObject();
		// Picks the city from the latitude alone. For example, 外滩 at 31.243671 gets 上海市, while
		// 翠苑一区 at 30.291926 gets 杭州市.
		data.put("startPoint", point(place, lat, lng, lat < 31 ? "杭州市" : "上海市"));
		// Every seeded plan ends at the same 杭州东站 point, so it lines up with the end that
		// searchToEastStation picks.
		data.put("endPoint", point("杭州东站", 30.294508, 120.223612, "杭州市"));
		data.put("userType", usertype);
		// All the varargs dates go into one regular plan, so a single call can cover several days,
		// as applyForTwoDays does.
		data.put("listRegualarDateList", dates);
		data.put("earlisthour", hour);
		data.put("earlistminute", minute);
		data.put("leavemember", 1);
		data.put("offerseatnum", 3);
		// The user id goes in the query and the plan JSON goes in the "data" form field. The
		// string under "data" in the reply is returned as the regular id.
		return post("myplan/savePlan.do?userid=" + user.getString("id"), "data", data.toJSONString()).getString("data");
	}

	private static JSONObject point(String name, double lat, double lng, String city) {
		JSONObject p = new JSONObject();
		p.put("name", name);
		p.put("lat", lat);
		p.put("lng", lng);
		p.put("cityname", city);
		return p;
	}

	/** The row of the list shown that shows all the texts, as its adapter binds it. */
	private View shownRow(String... texts) {
		AdapterView<?> list = shownList();
		for (int j = 0; j < list.getAdapter().getCount(); j++) {
			// Passing null as the convertView makes the adapter inflate and bind a fresh row for
			// each position, so rows that are off screen are checked too.
			View row = list.getAdapter().getView(j, null, list);
			StringBuilder b = new StringBuilder();
			texts(row, b);
			boolean all = true;
			for (String t : texts) {
				// Every text must appear somewhere in the row's joined texts, in any order. For
				// example, ("单独司机", "10:51") only matches a row that shows both.
				all &= b.toString().contains(t);
			}
			if (all) {
				return row;
			}
		}
		// On failure, the message lists the text of every row so the mismatch can be seen.
		throw new AssertionError("no row showing " + Arrays.toString(texts) + " in\n" + shownRows());
	}

	/** The rows of the list on the pager page shown. */
	private String shownRows() {
		AdapterView<?> list = shownList();
		StringBuilder b = new StringBuilder();
		for (int j = 0; j < list.getAdapter().getCount(); j++) {
			texts(list.getAdapter().getView(j, null, list), b);
			b.append('\n');
		}
		return b.toString();
	}

	private AdapterView<?> shownList() {
		// Waits 500 ms so the list has loaded before its rows are read.
		app.advance(500);
		ViewPager pager = (ViewPager) app.view("my_viewpager");
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// The pager lays its pages side by side, so the page on show is the one whose left
			// edge is currentItem times the pager's width. With a width of 480, for example, page
			// 1 sits at left 480.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (AdapterView<?>) page.findViewById(R.id.my_listview);
			}
		}
		throw new AssertionError("no page shown");
	}

	/** A finger dragging the view by dx, dy. */
	private void drag(View v, float dx, float dy) {
		// Times the gesture from uptime. The down event is at t, the moves follow every 20 ms and
		// the up comes at t + 120.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves in five equal steps from the view's centre. For dx = -400, the offsets are -80,
		// -160, -240, -320 and -400, and the up event lands at the full offset.
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	@Test
	public void startFromTheFixEndFromAMapMoveSwapAndClear() {
		onMainMap("小赵");
		// The address label first shows the fix's address.
		assertEquals("杭州市西湖区北山街", app.text("load_address"));
		// Publishing before any start is set is refused with a toast.
		app.tap("publishplan_btn");
		assertEquals("请先设置起点!", app.toast());
		app.tap("location_confirm_btn");
		assertEquals("起点设置完成!", app.toast());
		assertEquals("不填则代表终点为任何地方", app.text("location_end_address_tv"));

		// the map moved east under the pin: the end is named by the reverse geocoder
		drag(app.view("map_view"), -400, 0);
		// Waits 1000 ms so the name for the point under the pin can come back.
		app.advance(1000);
		assertTrue(app.text("load_address").contains("采荷路"));
		app.tap("location_confirm_btn");
		assertEquals("终点设置完成!", app.toast());
		String end = "采荷小区";
		assertEquals(end, app.text("location_end_address_tv"));

		// Swapping exchanges the start and end labels. Clearing then empties only the end and
		// leaves the swapped start in place.
		app.tap("switch_address_btn");
		assertEquals(end, app.text("location_address_tv"));
		assertEquals("杭州市西湖区北山街", app.text("location_end_address_tv"));
		app.tap("clear_endpt_img");
		assertEquals("不填则代表终点为任何地方", app.text("location_end_address_tv"));
		assertEquals(end, app.text("location_address_tv"));
	}

	@Test
	public void placeByNameFromHistoryAndNearby() {
		fixAt(30.2640, 120.2050, "杭州市江干区采荷路");
		signedIn("小钱");
		// Confirming the pin sets the start at this fix, so the end picker below is the one being
		// tested.
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		pickPlace("武林", "武林广场");
		assertEquals("武林广场", app.text("location_end_address_tv"));

		// the place picked is the first history row; nearby lists the homes around the fix
		app.tap("endpt_panel");
		assertTrue(rows("nearby_listview").contains("武林广场"));
		// Tapping a nearby row returns to the main map and sets that place as the end.
		app.tap("采荷小区");
		assertEquals(NavMainActivity.class, app.top().getClass());
		assertEquals("采荷小区", app.text("location_end_address_tv"));
		app.tap("endpt_panel");
		app.tap("武林广场");
		assertEquals("武林广场", app.text("location_end_address_tv"));
	}

	@Test
	public void pickedCityIsSearched() {
		onMainMap("小孙");
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		// The picker's city button starts from the fix's city.
		assertEquals("杭州市", app.text("locationcity_button"));
		app.tap("locationcity_button");
		// a section title is no city: the list stays open
		app.tap("热门城市");
		assertEquals(PickCityUI.class, app.top().getClass());
		// Typing "sh" filters the city list. Emptying it is then checked to restore the whole list
		// before "sh" is typed again to reach 上海市.
		app.tap("city_area_et");
		app.type("city_area_et", "sh");
		app.advance(300);
		// emptying the box brings every city back
		app.type("city_area_et", "");
		app.advance(300);
		assertTrue(rows("city_listview").contains("北京市"));
		app.type("city_area_et", "sh");
		app.advance(300);
		app.tap("上海市");
		assertEquals("上海市", app.text("locationcity_button"));
		// The place search now looks in the picked city and finds 外滩 there.
		pickPlace("外滩", "外滩");
		assertEquals("外滩", app.text("location_end_address_tv"));

		// a city of city.json, and the search finds a place only in that city
		app.tap("endpt_panel");
		app.tap("locationcity_button");
		app.tap("city_area_et");
		app.type("city_area_et", "guangzhou");
		app.advance(300);
		assertTrue(rows("city_listview").contains("城市 \n广州市"));
		// Taps position 3 of the filtered list, which the next assert shows selects 广州市.
		app.item("city_listview", 3);
		assertEquals("广州市", app.text("locationcity_button"));
		pickPlace("北京", "北京路步行街");
		assertEquals("北京路步行街", app.text("location_end_address_tv"));
	}
	@Test
	public void driversAndPassengersAlongMyRouteFarOnesLeftOut() {
		// All three plans share the date three days ahead. Usertype 2 plans appear on the list's
		// first tab and usertype 1 plans after passenger_btn, as the asserts below check.
		String date = day(System.currentTimeMillis() + 3 * DAY);
		publishFrom(register("顺路乘客甲", false), "2", "断桥残雪", 30.262594, 120.161245, "07", "21", date);
		publishFrom(register("顺路司机乙", false), "1", "断桥残雪", 30.262594, 120.161245, "07", "22", date);
		// This plan starts in Shanghai, far from the route, so it must appear on neither tab.
		publishFrom(register("上海乘客丙", false), "2", "外滩", 31.243671, 121.501076, "07", "23", date);
		onMainMap("小李");
		searchToEastStation();
		String passengers = shownRows();
		assertTrue(passengers, passengers.contains("顺路乘客甲"));
		assertFalse(passengers.contains("顺路司机乙") || passengers.contains("上海乘客丙"));
		app.tap("passenger_btn");
		String drivers = shownRows();
		assertTrue(drivers, drivers.contains("顺路司机乙"));
		assertFalse(drivers.contains("顺路乘客甲") || drivers.contains("上海乘客丙"));

		// with no end the passenger tab asks for one
		app.back();
		// Clearing the end before searching again leaves the passenger tab with no end to query.
		app.tap("clear_endpt_img");
		app.tap("route_start_btn");
		app.tap("passenger_btn");
		assertEquals("请先输入终点查询!", app.toast());
	}

	@Test
	public void timeFilterNarrowsTheListAndResetRestoresIt() {
		String date = day(System.currentTimeMillis() + 4 * DAY);
		// Two passenger plans at 08:31 and 15:32. Filter item time3 keeps only the afternoon plan,
		// and reset brings both back.
		publishFrom(register("早班乘客", false), "2", "断桥残雪", 30.262594, 120.161245, "08", "31", date);
		publishFrom(register("午后乘客", false), "2", "断桥残雪", 30.262594, 120.161245, "15", "32", date);
		onMainMap("小周");
		searchToEastStation();
		assertTrue(shownRows().contains("早班乘客"));
		app.tap("filter_panel");
		app.tap("dateitem_tv");
		app.tap("time3");
		app.tap("sure_btn");
		String afternoon = shownRows();
		assertTrue(afternoon, afternoon.contains("午后乘客"));
		assertFalse(afternoon.contains("早班乘客"));

		app.tap("filter_panel");
		app.tap("dateitem_tv");
		app.tap("reset_btn");
		app.tap("sure_btn");
		assertTrue(shownRows().contains("早班乘客"));
		assertTrue(shownRows().contains("午后乘客"));
	}

	@Test
	public void resultsOnTheMapAndAWaypointWidensTheRoute() {
		String date = day(System.currentTimeMillis() + 5 * DAY);
		publishFrom(register("湖边乘客", false), "2", "断桥残雪", 30.262594, 120.161245, "09", "41", date);
		// 翠苑一区 lies off the straight route to 杭州东站, so that plan is missing from the list until
		// the route goes through it.
		publishFrom(register("翠苑乘客", false), "2", "翠苑一区", 30.291926, 120.144213, "09", "42", date);
		onMainMap("小吴");
		searchToEastStation();
		assertFalse(shownRows().contains("翠苑乘客"));
		app.tap("switch_btn");
		assertEquals(PincheMapActivity.class, app.top().getClass());
		// Markers are keyed by microdegrees. For example, 30.262594 × 1e6 gives 30262594, which is
		// the 断桥残雪 plan's start.
		assertTrue(markers().contains("30262594,120161245"));

		app.tap("acrosspt_tv");
		app.tap("add_through_pt_btn");
		pickPlace("翠苑", "翠苑一区");
		assertEquals("翠苑一区", app.text("throughpt_btn"));
		// Adding the same place a second time is refused with the duplicate toast.
		app.tap("add_through_pt_btn");
		app.tap("翠苑一区");
		assertEquals("途径点不能存在重复!", app.toast());
		app.tap("sure_btn");
		// Leaving the map screen returns to the list, which now includes the plan along the
		// widened route.
		app.tap("button_right");
		assertEquals(PincheListActivity.class, app.top().getClass());
		assertTrue(shownRows().contains("翠苑乘客"));
	}

	/** The points of the markers the map screen puts on its map for the plans. */
	private List<String> markers() {
		List<String> l = new ArrayList<String>();
		for (Overlay o : ((MapView) app.view("mapview")).getOverlays()) {
			// Overlays are matched by their simple class name, so only the screen's plan markers
			// are read and any other overlays are skipped.
			if (o.getClass().getSimpleName().equals("UserListOverlay")) {
				// Reads items by index until getItem throws IndexOutOfBoundsException, which ends
				// the loop for that overlay.
				for (int i = 0;; i++) {
					try {
						GeoPoint p = ((ItemizedOverlay<?>) o).getItem(i).getPoint();
						l.add(p.getLatitudeE6() + "," + p.getLongitudeE6());
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}
			}
		}
		return l;
	}

	@Test
	public void planDetailAndCombinedPlanDetail() {
		String date = day(System.currentTimeMillis() + 6 * DAY);
		// A lone driver at 10:51 stands alone in the list, while the driver and rider at 10:52 are
		// joined below into one combined plan.
		publishFrom(register("单独司机", false), "1", "断桥残雪", 30.262594, 120.161245, "10", "51", date);
		JSONObject driver = register("组合司机", false), rider = register("组合乘客", false);
		String reg = publishFrom(driver, "1", "断桥残雪", 30.262594, 120.161245, "10", "52", date);
		publishFrom(rider, "2", "断桥残雪", 30.262594, 120.161245, "10", "52", date);
		// The rider's first open plan applies with combinetype 2 to the driver's first open plan,
		// and the driver's command 1 then agrees.
		post("myplan/myPlanApply.do", "userid", rider.getString("id"), "planid", plans(rider, "listMyToPublicPlans")
				.getJSONObject(0).getString("id"), "toplanid", plans(driver, "listMyToPublicPlans").getJSONObject(0)
				.getString("id"), "combinetype", "2", "msg", "");
		post("myplan/applyAgreeOrRefuse.do", "userid", driver.getString("id"), "command", "1", "regularid",
				rider.getString("id"), "toregularid", reg);
		onMainMap("小郑");
		searchToEastStation();
		app.tap("passenger_btn");
		// The row is picked by both name and time, so the lone driver's row is told apart from the
		// combined one.
		shownRow("单独司机", "10:51").performClick();
		app.settle();
		assertEquals(PinchePlanDetailActivity.class, app.top().getClass());
		assertTrue(app.text("user_name_tv").startsWith("单独司机"));
		assertEquals("断桥残雪", app.text("startptaddress_tv"));
		app.back();
		shownRow("多人组合", "10:52").performClick();
		app.settle();
		assertEquals(PinchePlanCombineDetailActivity.class, app.top().getClass());
		StringBuilder users = new StringBuilder();
		texts(app.view("combine_user_panel"), users);
		// The pattern requires the driver's name to come before the rider's in the panel's texts.
		assertTrue(users.toString(), users.toString().matches(".*组合司机.*组合乘客.*"));

		// applying from the owner's row goes to his plan on its date
		ViewGroup rows = (ViewGroup) app.view("combine_user_panel");
		// Clicks the apply button only in the row whose texts contain the owner's name.
		for (int i = 0; i < rows.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(rows.getChildAt(i), row);
			if (row.toString().contains("组合司机")) {
				rows.getChildAt(i).findViewById(R.id.apply_pinche_btn).performClick();
			}
		}
		app.settle();
		// The apply screen's calendar line must show the plan's date.
		assertTrue(app.text("select_calendar_tv"), app.text("select_calendar_tv").contains(date));
		app.type("apply_et", "组合里搭车");
		app.tap("sendanswer_btn");
		assertEquals(PincheSuccessActivity.class, app.top().getClass());
		// Pending applications to the driver's regular plan, type 2, must hold the typed message.
		String pending = post("myplan/listUnReplyApplys.do", "userid", driver.getString("id"), "type", "2",
				"toregularid", reg).getJSONArray("data").toJSONString();
		assertTrue(pending, pending.contains("组合里搭车"));
	}

	@Test
	public void mutualAcquaintancesOrNone() {
		String date = day(System.currentTimeMillis() + 7 * DAY);
		JSONObject known = register("熟人司机", false);
		publishFrom(known, "1", "断桥残雪", 30.262594, 120.161245, "11", "01", date);
		publishFrom(register("陌生司机", false), "1", "断桥残雪", 30.262594, 120.161245, "11", "02", date);
		JSONObject me = onMainMap("小王");
		// Both users upload the same phone number under different names. The common-contact list
		// shows it under the name in my own contacts.
		post("social/uploadContacts.do", "userid", me.getString("id"), "contacts", "[{name:'共同好友老张',phone:'13700000077'}]");
		post("social/uploadContacts.do", "userid", known.getString("id"), "contacts", "[{name:'张哥',phone:'13700000077'}]");
		searchToEastStation();
		app.tap("passenger_btn");
		shownRow("熟人司机").performClick();
		app.settle();
		app.tap("samefriends_panel");
		assertEquals(PinchePlanSameUserActivity.class, app.top().getClass());
		assertTrue(rows("sameuser_listview").contains("共同好友老张"));
		app.back();
		// Two backs leave the plan detail and then the common-contact screen, returning to the
		// list.
		app.back();
		shownRow("陌生司机").performClick();
		app.settle();
		app.tap("samefriends_panel");
		// A plan whose owner shares no contact with me gives a toast instead of opening the list.
		assertEquals("没有共同熟人!", app.toast());
	}

	@Test
	public void applyForTwoDays() {
		long now = System.currentTimeMillis();
		String d1 = day(now + 8 * DAY), d2 = day(now + 9 * DAY);
		JSONObject owner = register("两日司机", false);
		// One regular plan covers both dates. Tapping d1 first deselects the day already chosen,
		// which the empty selection then refuses.
		String reg = publishFrom(owner, "1", "断桥残雪", 30.262594, 120.161245, "12", "11", d1, d2);
		onMainMap("小冯");
		searchToEastStation();
		app.tap("passenger_btn");
		shownRow("两日司机").performClick();
		app.settle();
		app.tap("apply_pinche_panel");

		// the plan's first day is chosen; taking it off leaves none, which is refused
		app.tap("muitplan_panel");
		dayCell(d1).performClick();
		app.tap("sure_btn");
		assertEquals("必需选择出行日期", app.toast());
		// After the refusal the selection still holds one day. Adding d2 brings it to two.
		assertTrue(app.text("select_calendar_tv").contains("1天"));
		app.tap("muitplan_panel");
		dayCell(d2).performClick();
		app.tap("sure_btn");
		assertTrue(app.text("select_calendar_tv").contains("2天"));
		app.type("apply_et", "两天都搭");
		app.tap("sendanswer_btn");
		assertEquals(PincheSuccessActivity.class, app.top().getClass());
		app.back();
		// Back on the detail, the apply label now shows that an invitation was sent.
		assertEquals("已邀请拼车", app.text("apply_pinche_tv"));
		String pending = post("myplan/listUnReplyApplys.do", "userid", owner.getString("id"), "type", "2",
				"toregularid", reg).getJSONArray("data").toJSONString();
		assertTrue(pending, pending.contains("两天都搭") && pending.contains(d1) && pending.contains(d2));
	}

	/** The cell of a day in the date window shown, as its panel takes taps. */
	private View dayCell(String date) {
		// Takes the characters from index 8 on and parses them, so a leading zero drops. For
		// example, 07 becomes 7, which is how the day cell shows it.
		String n = String.valueOf(Integer.parseInt(date.substring(8)));
		ArrayList<View> found = new ArrayList<View>();
		// Searches from the root of the window that holds sure_btn, which is the date window
		// shown.
		app.view("sure_btn").getRootView().findViewsWithText(found, n, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			View panel = (View) v.getParent();
			// findViewsWithText also matches text that merely contains n, so "7" would match "17"
			// and "27". The exact comparison and the parent with a click listener pick the real
			// day cell.
			if (((TextView) v).getText().toString().equals(n) && panel.hasOnClickListeners()) {
				return panel;
			}
		}
		throw new AssertionError("no day " + date + " to pick");
	}
	@Test
	public void publishingFromTheMapWantsAnEndFarEnoughFromTheStart() {
		// A Shenzhen fix, where no seeded plan starts, so the search below finds nothing.
		fixAt(22.546042, 114.069564, "深圳市福田区福中三路", "深圳市", "广东省");
		signedIn("小陈");
		app.tap("location_confirm_btn");
		app.tap("publishplan_btn");
		assertEquals("请先设置终点!", app.toast());
		// nobody travels here: the empty list's publish link closes it and asks for an end
		app.tap("route_start_btn");
		assertEquals(View.VISIBLE, app.view("none_data_panel").getVisibility());
		app.tap("nodata_publish_link_tv");
		// This toast ends in a full-width exclamation mark, unlike the map's own toast above, so
		// the two are told apart.
		assertEquals("请先设置终点！", app.toast());
		assertEquals(NavMainActivity.class, app.top().getClass());

		app.tap("endpt_panel");
		// After nav_btn, publishing is refused because start and end are too close. Picking 深圳北站
		// then lets publishing open step 1.
		app.tap("nav_btn");
		app.tap("publishplan_btn");
		assertEquals("请起点终点距离太近!", app.toast());
		app.tap("endpt_panel");
		pickPlace("深圳北", "深圳北站");
		app.tap("publishplan_btn");
		assertEquals(PublishPincheStep1Activity.class, app.top().getClass());
	}

	@Test
	public void waypointsDifferFromStartEndAndEachOtherAndStopAtFour() {
		publishFrom(register("途径乘客", false), "2", "断桥残雪", 30.262594, 120.161245, "13", "21",
				day(System.currentTimeMillis() + 10 * DAY));
		onMainMap("小蒋");
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		pickPlace("杭州东", "杭州东站");
		app.tap("route_start_btn");
		app.tap("switch_btn");
		app.tap("acrosspt_tv");
		// Each entry holds the keyword, the suggestion to tap and the toast expected when that
		// waypoint matches the start or the end.
		String[][] refused = { { "断桥", "断桥残雪", "途径点不能与起点一致!" }, { "杭州东", "杭州东站", "途径点不能与终点一致!" } };
		for (String[] r : refused) {
			app.tap("add_through_pt_btn");
			pickPlace(r[0], r[1]);
			assertEquals(r[2], app.toast());
		}
		// Four distinct places fill every waypoint slot. A fifth tap on add is refused, and the
		// screen stays on the map.
		for (String place : new String[] { "翠苑一区", "武林广场", "杭州站", "采荷小区" }) {
			app.tap("add_through_pt_btn");
			pickPlace(place, place);
		}
		app.tap("add_through_pt_btn");
		assertEquals("最多只能选择4个途径点!", app.toast());
		assertEquals(PincheMapActivity.class, app.top().getClass());
	}

	@Test
	public void quickTextReplacesTheMessageAndASecondApplyIsRefused() {
		JSONObject owner = register("快语司机", false);
		String reg = publishFrom(owner, "1", "断桥残雪", 30.262594, 120.161245, "14", "31",
				day(System.currentTimeMillis() + 11 * DAY));
		onMainMap("小沈");
		searchToEastStation();
		app.tap("passenger_btn");
		shownRow("快语司机").performClick();
		app.settle();
		app.tap("apply_pinche_panel");
		app.type("apply_et", "我自己写的话");
		// The quick-text flag replaces the typed message instead of appending to it.
		app.tap("flag_img1");
		assertEquals("我可以在您的起点附近上车；", app.text("apply_et"));
		app.tap("sendanswer_btn");
		app.back();
		assertTrue(post("myplan/listUnReplyApplys.do", "userid", owner.getString("id"), "type", "2", "toregularid", reg)
				.getJSONArray("data").toJSONString().contains("我可以在您的起点附近上车；"));

		// opened again from the list, the plan knows I applied
		app.back();
		shownRow("快语司机").performClick();
		app.settle();
		app.tap("apply_pinche_panel");
		// A second apply to the same plan is refused with a toast, and the screen stays on the
		// plan detail.
		assertEquals("已发送邀请!", app.toast());
		assertEquals(PinchePlanDetailActivity.class, app.top().getClass());
	}

	@Test
	public void mutualAcquaintanceCallDialsOnlyAWellFormedNumber() {
		JSONObject known = register("通话司机", false);
		publishFrom(known, "1", "断桥残雪", 30.262594, 120.161245, "15", "41", day(System.currentTimeMillis() + 12 * DAY));
		JSONObject me = onMainMap("小韩");
		// Both users upload the same two contacts, one with a well-formed number and one with only
		// 7 digits.
		String both = "[{name:'号码正常',phone:'13700000088'},{name:'号码残缺',phone:'1370000'}]";
		post("social/uploadContacts.do", "userid", me.getString("id"), "contacts", both);
		post("social/uploadContacts.do", "userid", known.getString("id"), "contacts", both);
		searchToEastStation();
		app.tap("passenger_btn");
		shownRow("通话司机").performClick();
		app.settle();
		app.tap("samefriends_panel");
		row("sameuser_listview", "号码残缺").findViewById(R.id.call_phone_btn).performClick();
		app.settle();
		assertEquals("手机号码格式不正确!", app.toast());
		// The malformed number raises a toast and starts no external intent. The well-formed one
		// dials through a tel: URI.
		assertTrue(app.external.isEmpty());
		row("sameuser_listview", "号码正常").findViewById(R.id.call_phone_btn).performClick();
		app.settle();
		assertEquals("tel:13700000088", app.external.get(0).getData().toString());
	}
}
