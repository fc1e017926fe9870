/*
 * Publishes trips from the main map while the device location is fixed in Beijing by system
 * properties, set once before all tests and cleared after them. mainMapWithRoute and pickNearby
 * set the start and end, step1 picks days on the calendar pager, and step3Publish sends the trip.
 * The tests then check the published list, the plan detail and the backend's searches. dayCell and
 * find locate a day on the page actually shown by comparing on-screen positions, because
 * neighbouring pages with the same day numbers lie beside it in the pager.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.QueryPlaceUI;
import com.solvevan.pinche.activity.publish.PublishPincheAcrossActivity;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;
import com.solvevan.pinche.activity.publish.PublishPincheStep2Activity;
import com.solvevan.pinche.activity.publish.PublishPincheStep4Activity;
import com.solvevan.pinche.activity.record.MyPublishActivity;

/** Publishing from the main map's 发布行程, as a user in Beijing at 天安门 does it. */
public class PublishJobsTest extends SeededTest {

	/**
	 * Keys and values alternate, so both loops step by two; the fix is latitude 39.915, longitude
	 * 116.404.
	 */
	private static final String[] FIX = { "bdlocation.lat", "39.915", "bdlocation.lng", "116.404", "bdlocation.addr",
			"北京市东城区天安门", "bdlocation.city", "北京市", "bdlocation.province", "北京市" };

	@BeforeClass
	public static void deviceInBeijing() {
		for (int i = 0; i < FIX.length; i += 2) {
			System.setProperty(FIX[i], FIX[i + 1]);
		}
	}

	@AfterClass
	public static void deviceWithoutFix() {
		// Clearing every key after the class keeps the fix out of other test classes that run in
		// the same process.
		for (int i = 0; i < FIX.length; i += 2) {
			System.clearProperty(FIX[i]);
		}
	}

	/** "yyyy-MM-dd" of that day of next month. */
	private static String nextMonth(int day) {
		Calendar c = Calendar.getInstance();
		// Traced from 31 January with day 10: setting day 1 gives 1 January, the add gives 1
		// February, and the result is 10 February.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return day(c.getTimeInMillis());
	}

	/** Signed in on the main map, start confirmed at the fix and end picked near it (北长街社区). */
	private void mainMapWithRoute(JSONObject me) {
		signIn(me);
		app.launch();
		app.advance(2000);
		// Confirms the located start, then picks the end among the nearby places.
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		pickNearby("北长街社区");
	}

	private void pickNearby(String name) {
		assertEquals(QueryPlaceUI.class, app.top().getClass());
		// The index of a row in the printed list is used as its list position, so each row must
		// print on one line; if nothing matches, the test fails with the name.
		String[] rows = rows("nearby_listview").split("\n");
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(name)) {
				app.item("nearby_listview", i);
				return;
			}
		}
		throw new AssertionError(name + " not nearby");
	}

	/** Step 1 with these days of next month (days 8 to 21 always lie in the page's middle rows). */
	private void step1(int... days) {
		app.tap("publishplan_btn");
		assertEquals(PublishPincheStep1Activity.class, app.top().getClass());
		// 清空 clears the days already chosen, and the swipe moves the pager to the next month's
		// page before the days are tapped.
		app.tap("清空");
		app.swipe("vertical_viewpager");
		for (int d : days) {
			dayCell(d).performClick();
		}
		app.tap("button_right");
		assertEquals(app.screen(), PublishPincheStep2Activity.class, app.top().getClass());
	}

	/** The panel of that day on the calendar page shown (the pager's pages lie side by side). */
	private View dayCell(int day) {
		View pager = app.view("vertical_viewpager");
		// The pager's left edge in window coordinates; only a label that starts within [left, left
		// + width) counts as being on the page shown.
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		View found = find(pager, String.valueOf(day), at[0], at[0] + pager.getWidth());
		assertTrue("day " + day, found != null);
		// The match is the day's label; its parent panel is what takes the click.
		return (View) found.getParent();
	}

	private static View find(View v, String text, int left, int right) {
		// Depth-first search that returns the first match on screen; a matching label off the page
		// yields null so that its siblings are still searched. For example, with the pager at x 0
		// and width 1080, a label at x 1000 is accepted and the same day at x 1080 on the next
		// page is rejected.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			int[] at = new int[2];
			v.getLocationInWindow(at);
			return at[0] >= left && at[0] < right ? v : null;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = find(((ViewGroup) v).getChildAt(i), text, left, right);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** On from step 2, and publish with that message: step 4 shows. */
	private void step3Publish(String msg) {
		// From step 2 the right button goes to step 3, where the message is typed and the trip is
		// published.
		app.tap("button_right");
		app.type("leavemsg_et", msg);
		app.tap("nextstep_btn");
		assertEquals(app.screen(), PublishPincheStep4Activity.class, app.top().getClass());
	}

	/** A rider's plan from 王府井百货大楼 to 北长街社区, as step 3 of publishing sends it. */
	private static void riderFromWangfujing(JSONObject rider, String date) {
		JSONObject data = new JSONObject();
		// Start and end lie north-east of the fix; the date list holds the single given date.
		data.put("startPoint", JSON.parseObject("{\"name\":\"王府井百货大楼\",\"lat\":39.921819,\"lng\":116.423353,\"cityname\":\"北京市\"}"));
		data.put("endPoint", JSON.parseObject("{\"name\":\"北长街社区\",\"lat\":39.921746,\"lng\":116.405109,\"cityname\":\"北京市\"}"));
		data.put("userType", "2");
		data.put("listRegualarDateList", JSON.toJSON(new String[] { date }));
		data.put("earlisthour", "08");
		data.put("earlistminute", "00");
		data.put("leavemember", 1);
		// The userid goes in the query string and the plan goes as a JSON string in data.
		post("myplan/savePlan.do?userid=" + rider.getString("id"), "data", data.toJSONString());
	}

	/** Types into the place search and taps the first suggestion of its drop-down. */
	private void searchPlace(String keyword) {
		assertEquals(QueryPlaceUI.class, app.top().getClass());
		app.tap("autocomplete_tv");
		app.type("autocomplete_tv", keyword);
		// 300 ms of simulated time pass before the drop-down is checked; its listener is then
		// called directly for position 0 with null views.
		app.advance(300);
		AutoCompleteTextView tv = (AutoCompleteTextView) app.view("autocomplete_tv");
		assertTrue(tv.isPopupShowing());
		tv.getOnItemClickListener().onItemClick(null, null, 0, 0);
		app.settle();
	}

	private static JSONObject searchAs(JSONObject user, String path, String usertype) {
		JSONObject q = new JSONObject();
		// Start and end near 天安门 and 北长街, first page of ten results; usertype picks which side is
		// searched.
		q.put("startPoint", JSON.parseObject("{\"lat\":39.9160,\"lng\":116.4045,\"name\":\"天安门\"}"));
		q.put("endPoint", JSON.parseObject("{\"lat\":39.9215,\"lng\":116.4050,\"name\":\"北长街\"}"));
		q.put("paging", JSON.parseObject("{\"curPage\":1,\"pageSize\":10}"));
		q.put("usertype", usertype);
		q.put("usersubtype", "");
		return post(path, "userid", user.getString("id"), "data", q.toJSONString());
	}

	/** The dates of the user's plans among a search's results. */
	private static String found(JSONObject reply, JSONObject user) {
		JSONArray a = reply.getJSONArray("data");
		List<String> dates = new ArrayList<String>();
		for (int i = 0; i < a.size(); i++) {
			// Only rows owned by the user count, and yyyy-MM-dd strings sort by date, so the
			// result is e.g. the 10th then the 11th joined by a space, or empty when none match.
			if (user.getString("id").equals(a.getJSONObject(i).getString("userid"))) {
				dates.add(a.getJSONObject(i).getString("plandatestr"));
			}
		}
		Collections.sort(dates);
		return String.join(" ", dates);
	}

	@Test
	public void publishedAsDriverForTwoDaysAndAsPassengerAndFoundByAnother() {
		JSONObject me = register("发布小明", true);
		JSONObject other = register("路人老张", false);
		signIn(me);
		app.launch();
		app.advance(2000);
		app.tap("location_confirm_btn");
		app.tap("publishplan_btn");
		// Publishing before an end is set is refused.
		assertEquals("请先设置终点!", app.toast());
		app.tap("endpt_panel");
		pickNearby("北长街社区");

		step1(10, 11);
		app.tap("plantype1_panel");
		step3Publish("准时出发");
		app.tap("complete_btn");
		// Completing opens MyPublishActivity, which lists both days.
		assertEquals(MyPublishActivity.class, app.top().getClass());
		String list = rows("record_listview");
		assertTrue(list, list.contains(nextMonth(10)) && list.contains(nextMonth(11)));

		// Two backs return to the main map with the route still set, so only the days and the role
		// change for the passenger plan.
		app.back();
		app.back();
		step1(12);
		app.tap("plantype2_panel");
		step3Publish("");
		app.tap("complete_btn");
		// Two driver days and one passenger day make three plans.
		assertEquals(3, plans(me, "listMyToPublicPlans").size());

		// a rider searching drivers finds the two driving days; a driver searching riders the third
		assertEquals(nextMonth(10) + " " + nextMonth(11), found(searchAs(other, "plan/passengersFindSameWay.do", "2"), me));
		assertEquals(nextMonth(12), found(searchAs(other, "plan/driverFindPassengers.do", "1"), me));
	}

	@Test
	public void radiusAndWaypointAreStoredAndMakeTheRiderOnTheWaypointACandidate() {
		JSONObject me = register("途经小明", true);
		JSONObject rider = register("王府井老李", false);
		// The rider's plan exists before mine, on the same day.
		riderFromWangfujing(rider, nextMonth(10));
		mainMapWithRoute(me);
		step1(10);
		app.tap("plantype1_panel");
		app.tap("driver_advance_btn");
		app.tap("nearby_500m_tv");
		app.tap("setting_route_point_panel");
		assertEquals(PublishPincheAcrossActivity.class, app.top().getClass());
		app.tap("add_through_pt_btn");
		// Confirming the new waypoint without searching is refused as equal to the start.
		app.tap("nav_btn");
		assertEquals("途径点不能与起点一致!", app.toast());
		app.tap("add_through_pt_btn");
		searchPlace("王府井");
		assertTrue(app.screen(), app.screen().contains("王府井百货大楼"));
		// Two right-button taps leave the waypoint screen and the advanced settings and return to
		// step 2.
		app.tap("button_right");
		app.tap("button_right");
		assertEquals(PublishPincheStep2Activity.class, app.top().getClass());
		step3Publish("");
		app.tap("complete_btn");

		// 750 m off the straight way, the rider lies on the way through 王府井 within 500 m
		row("record_listview", nextMonth(10)).performClick();
		app.settle();
		// The detail shows the 500 m radius and one match, and the stored road names include the
		// waypoint.
		assertEquals("500米", app.text("neardistance_tv"));
		assertEquals("1", app.text("matchplan_num_tv"));
		JSONObject mine = post("myplan/viewMyPlanDetail.do", "userid", me.getString("id"), "planid",
				plans(me, "listMyToPublicPlans").getJSONObject(0).getString("id")).getJSONObject("data");
		assertTrue(mine.toJSONString(), mine.getString("necessaryroadname").contains("王府井百货大楼"));
		app.tap("uncheck_panel");
		assertTrue(rows("user_listview").contains("王府井老李"));
	}

	@Test
	public void sharingThePublishedPlanAddsItsPoints() {
		JSONObject me = register("分享小明", true);
		mainMapWithRoute(me);
		step1(13);
		app.tap("plantype2_panel");
		step3Publish("");
		app.tap("share_btn");
		assertEquals("分享成功!", app.toast());
		// Sharing the plan just published is credited as 3 points on the backend.
		assertEquals(3, post("user/getUserDetail.do", "userid", me.getString("id")).getJSONObject("data")
				.getIntValue("userpoint"));
	}

	@Test
	public void publishingRefusesMissingOrCloseEndsNoDaysNoRoleAndRepeatedWaypoints() {
		signIn(register("规则小明", true));
		app.launch();
		app.advance(2000);
		app.tap("publishplan_btn");
		// With no start confirmed, publishing is refused.
		assertEquals("请先设置起点!", app.toast());
		app.tap("location_confirm_btn");
		app.tap("endpt_panel");
		// Confirming the end picker straight away is refused as too close to the start.
		app.tap("nav_btn");
		app.tap("publishplan_btn");
		assertEquals("请起点终点距离太近!", app.toast());
		app.tap("endpt_panel");
		pickNearby("北长街社区");

		app.tap("publishplan_btn");
		app.tap("清空");
		app.tap("button_right");
		// Step 1 refuses an empty day choice and step 2 refuses a missing role.
		assertEquals("请选择日期!", app.toast());
		app.swipe("vertical_viewpager");
		dayCell(15).performClick();
		app.tap("button_right");
		app.tap("button_right");
		assertEquals("选择出行方式!", app.toast());

		app.tap("plantype1_panel");
		app.tap("driver_advance_btn");
		app.tap("setting_route_point_panel");
		app.tap("add_through_pt_btn");
		pickNearby("北长街社区");
		// A waypoint equal to the end is refused, and the same searched place added twice is
		// refused as a repeat.
		assertEquals("途径点不能与终点一致!", app.toast());
		app.tap("add_through_pt_btn");
		searchPlace("王府井");
		app.tap("add_through_pt_btn");
		searchPlace("王府井");
		assertEquals("途径点不能存在重复!", app.toast());
	}
}
