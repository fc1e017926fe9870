/*
 * Checks the records tab's counters and its trip lists (published, pending replies, agreed,
 * awaiting confirmation, successful and failed) against plans set up straight through backend
 * posts. Each test seeds users and plans with publish, apply and agree calls, then signs in, opens
 * the records tab and drives the screens. It then checks the toasts, the screen on top and what
 * the backend lists afterwards. tripToConfirm builds the confirmable state by agreeing a past
 * driver plan with a future rider plan, and completed marks such a trip done as the confirm screen
 * would. Dates are counted in days from now, so past and future stay relative to the clock.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.record.AppraisePlanActivity;
import com.solvevan.pinche.activity.record.MyFailureActivity;
import com.solvevan.pinche.activity.record.MyPublishActivity;
import com.solvevan.pinche.activity.record.MyUnconfirmActivity;
import com.solvevan.pinche.activity.record.MyUnexecutPlanActivity;
import com.solvevan.pinche.activity.record.MyUnreplayActivity;
import com.solvevan.pinche.activity.record.PlanCfirmCompleteUI;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.activity.record.PlanWitnessUI;
import com.solvevan.pinche.activity.record.PlanuserDetailUI;
import com.solvevan.pinche.activity.record.SelectConfirmUserUI;
import com.solvevan.pinche.activity.record.ViewMapDetailUI;
import com.solvevan.pinche.activity.record.ViewdetailUI;
import com.solvevan.pinche.service.PlanTipsService;
import com.solvevan.pinche.utils.DateUtils;
import com.solvevan.pinche.utils.MilesUtils;

/** My trips, from the records tab against the backend replacement. */
public class MyTripsJobsTest extends SeededTest {

	private static final long DAY = 86400000L;

	/**
	 * Negative days give past dates, so in(-1) is yesterday. days * DAY is computed as a long
	 * because DAY is long, so in(139), which is 12,009,600,000 ms, does not overflow.
	 */
	private static String in(int days) {
		return day(System.currentTimeMillis() + days * DAY);
	}

	private void assertTop(Class<?> c) {
		// Passes app.screen() as the message, so a failure shows what was on screen.
		assertEquals(app.screen(), c, app.top().getClass());
	}

	/** The id of the user's plan of that regular (and date, if given) in one of the record lists. */
	private static String plan(JSONObject user, String list, String regular, String date) {
		JSONArray a = plans(user, list);
		for (int i = 0; i < a.size(); i++) {
			JSONObject p = a.getJSONObject(i);
			// The regular must match, while a null date accepts any date. The first matching plan
			// in the list wins.
			if (p.getString("regularid").equals(regular) && (date == null || date.equals(p.getString("plandatestr")))) {
				return p.getString("id");
			}
		}
		throw new AssertionError("no plan of " + regular + " in " + list + ": " + a);
	}

	/** from applies with one of their plans to a plan of to's, which to agrees to. */
	private static void agreed(JSONObject from, String fromPlan, JSONObject to, String toPlan, String toRegular,
			String combinetype) {
		// from applies with combinetype and a fixed message. to then agrees with command 1 against
		// its own regular plan.
		post("myplan/myPlanApply.do", "userid", from.getString("id"), "planid", fromPlan, "toplanid", toPlan,
				"combinetype", combinetype, "msg", "一起走吧");
		post("myplan/applyAgreeOrRefuse.do", "userid", to.getString("id"), "command", "1", "regularid",
				from.getString("id"), "toregularid", toRegular, "combinetype", combinetype);
	}

	/**
	 * A trip of mine waiting for confirmation: I drove yesterday at 08:mm, agreed with a rider whose
	 * plan is still open (tomorrow), as the server lets an applicant's own plan be past. Answers my
	 * plan's id.
	 */
	private static String tripToConfirm(JSONObject me, JSONObject rider, String minute) {
		// A plan dated yesterday is read from the expired list. The rider's plan is dated
		// tomorrow, so it is still open when applied to.
		String mine = plan(me, "listMyExpireTimePlans", publish(me, "1", "08", minute, in(-1)), null);
		String ridersRegular = publish(rider, "2", "08", "00", in(1));
		agreed(me, mine, rider, plan(rider, "listMyToPublicPlans", ridersRegular, null), ridersRegular, "1");
		return mine;
	}

	/** The row of a shown list, as it stands in the list, that shows the text. */
	private View shownRow(String listIdName, String text) {
		// Walks the list's laid-out children in order, so only rows actually on screen can be
		// returned.
		ViewGroup list = (ViewGroup) app.view(listIdName);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row showing " + text + " in\n" + rows(listIdName));
	}

	private static String texts(View v) {
		// Starts with the view's own text if it is a TextView. The loop condition stops at leaf
		// views, and each child's text is appended after a space, recursively.
		StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			b.append(' ').append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return b.toString();
	}

	/** My trip confirmed done with the rider, as SelectConfirmUserUI sends it. */
	private static void completed(JSONObject me, String mine, JSONObject rider) {
		JSONObject p = post("myplan/viewMyPlanDetail.do", "userid", me.getString("id"), "planid", mine).getJSONObject("data");
		// Only the first partner in planList is confirmed, which fits the single-partner trips
		// that tripToConfirm builds.
		JSONObject partner = p.getJSONArray("planList").getJSONObject(0);
		JSONObject info = new JSONObject();
		info.put("planid", mine);
		info.put("regularid", p.getString("regularid"));
		info.put("userid", me.getString("id"));
		info.put("touserid", rider.getString("id"));
		info.put("toplanid", partner.getString("id"));
		info.put("toregularid", partner.getString("regularid"));
		// Sends the confirmation as a JSON array with one entry.
		post("myplan/comfirmCompleteMyPlan.do", "userid", me.getString("id"), "planid", mine, "data",
				"[" + info.toJSONString() + "]");
	}

	/** Signed in, on the records tab. */
	private void records(JSONObject me) {
		// Signs in, launches the app, waits 2000 ms for startup and then taps nav_p3 to open the
		// records tab.
		signIn(me);
		app.launch();
		app.advance(2000);
		app.tap("nav_p3");
	}

	@Test
	public void countersShowMyPlansInEachState() {
		JSONObject me = register("计数小明", true), rider = register("计数老王", false), asker = register("计数老李", false);
		String d1 = in(30), d2 = in(31);
		String regular = publish(me, "1", "08", "00", d1, d2);
		String myD1 = plan(me, "listMyToPublicPlans", regular, d1);
		// Stopping the d2 plan leaves one plan still public and one stopped.
		post("myplan/stopPlanToPublic.do", "userid", me.getString("id"), "planid",
				plan(me, "listMyToPublicPlans", regular, d2));
		// Together with the agreed rider, the unanswered applicant and the trip to confirm below,
		// this yesterday plan gives seven counters with known values to check.
		publish(me, "1", "08", "00", in(-1));
		String r = publish(rider, "2", "08", "00", d1);
		agreed(rider, plan(rider, "listMyToPublicPlans", r, null), me, myD1, regular, "2");
		r = publish(asker, "2", "08", "00", d1);
		post("myplan/myPlanApply.do", "userid", asker.getString("id"), "planid", plan(asker, "listMyToPublicPlans", r, null),
				"toplanid", myD1, "combinetype", "2");
		tripToConfirm(me, register("计数老赵", false), "01");

		// Each counter is expected to read 1 except the success counter, since no trip has been
		// completed.
		records(me);
		assertEquals("1", app.text("topublic_tv"));
		assertEquals("1", app.text("stoppublish_tv"));
		assertEquals("1", app.text("unreplys_tv"));
		assertEquals("1", app.text("unexecutors_tv"));
		assertEquals("1", app.text("unconfirms_tv"));
		assertEquals("1", app.text("unsuccess_tv"));
		assertEquals("0", app.text("success_tv"));
	}

	@Test
	public void pendingRepliesShowMyApplicationAsMineAndTheOneToMe() {
		JSONObject me = register("乘客小明", true), driver = register("司机老王", false), inviter = register("司机老李", false);
		String d = in(32);
		// My passenger plan applies to the driver, which makes one sent application. The inviter
		// then applies to my plan, which makes one application waiting for my reply.
		String mine = plan(me, "listMyToPublicPlans", publish(me, "2", "08", "00", d), null);
		String drivers = plan(driver, "listMyToPublicPlans", publish(driver, "1", "08", "00", d), null);
		post("myplan/myPlanApply.do", "userid", me.getString("id"), "planid", mine, "toplanid", drivers, "combinetype", "2");
		post("myplan/myPlanApply.do", "userid", inviter.getString("id"), "planid",
				plan(inviter, "listMyToPublicPlans", publish(inviter, "1", "08", "00", d), null), "toplanid", mine,
				"combinetype", "1");

		records(me);
		app.tap("toanswertravel_panel");
		assertTop(MyUnreplayActivity.class);
		assertTrue(rows("applyrecord_listview").contains("待答复1条"));
		// The sent tab shows my application and its travel mode as a passenger.
		app.tap("sendtype_tv");
		String sent = rows("applyrecord_listview");
		assertTrue(sent, sent.contains("已申请1条") && sent.contains("出行方式：我是乘客"));

		// the plan applied to, with its length
		int metres = post("myplan/listUnReply.do", "userid", me.getString("id"), "type", "1", "curPage", "1",
				"pageSize", "10").getJSONArray("data").getJSONObject(0).getIntValue("takemiles");
		row("applyrecord_listview", "已申请1条").findViewById(R.id.plan_detail_tv).performClick();
		app.settle();
		assertTop(PlanDetailUI.class);
		// The check runs through app.await and compares the label with MilesUtils.getMilesShort of
		// the backend's metres.
		assertTrue(app.await(() -> MilesUtils.getMilesShort(metres).equals(app.text("takemiles_tv"))));
	}

	@Test
	public void publishedPlanIsStoppedResumedAndDeleted() {
		JSONObject me = register("公示小明", true);
		String d1 = in(33), d2 = in(34);
		publish(me, "1", "08", "00", d1, d2);
		records(me);
		app.tap("displaytravel_panel");
		assertTop(MyPublishActivity.class);

		// The switch on the d1 row, confirmed with sure_btn, stops that plan. The stopped list
		// then holds d1.
		row("record_listview", d1).findViewById(R.id.switch_img).performClick();
		app.settle();
		app.tap("sure_btn");
		assertEquals("停止成功!", app.toast());
		assertEquals(d1, plans(me, "listMyStoppedPlans").getJSONObject(0).getString("plandatestr"));
		// On the stopped tab the same switch resumes the plan, which leaves the stopped list empty
		// and shows the empty panel.
		app.tap("item2_tv");
		row("record_listview", d1).findViewById(R.id.switch_img).performClick();
		app.settle();
		app.tap("sure_btn");
		assertEquals("恢复成功!", app.toast());
		assertEquals(0, plans(me, "listMyStoppedPlans").size());
		assertEquals(View.VISIBLE, app.view("nonedata_panel").getVisibility());

		app.tap("item1_tv");
		// A long press on the d1 row, confirmed, deletes it, leaving only the d2 plan public.
		shownRow("record_listview", d1).performLongClick();
		app.settle();
		app.tap("sure_btn");
		assertEquals("删除成功!", app.toast());
		JSONArray left = plans(me, "listMyToPublicPlans");
		assertEquals(1, left.size());
		assertEquals(d2, left.getJSONObject(0).getString("plandatestr"));
	}

	@Test
	public void planDetailShowsMyPlanWithItsCandidate() {
		JSONObject me = register("详情小明", true), rider = register("详情老王", false);
		String d = in(35);
		publish(me, "1", "08", "00", d);
		// The rider's passenger plan on the same day counts as the one matching plan. With nobody
		// agreed, the partner panel only shows a toast.
		publish(rider, "2", "08", "10", d);
		records(me);
		app.tap("displaytravel_panel");
		row("record_listview", d).performClick();
		app.settle();
		assertTop(PlanDetailUI.class);
		assertEquals("断桥残雪", app.text("startptaddress_tv"));
		assertEquals("杭州东站", app.text("endptaddress_tv"));
		assertEquals("1", app.text("matchplan_num_tv"));
		app.tap("apply_user_panel");
		assertEquals("没有约定同路人", app.toast());
	}

	/** The trip reminder among the notices shown (pushes show theirs too), or null. */
	private static Notification reminder(NotificationManager nm) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Matches the notice by its title, since pushes post notices too. String.valueOf turns
			// a missing title into "null", so it simply does not match.
			if ("出行提醒".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void agreedTripIsListedAndItsReminderOpensThatTrip() {
		JSONObject me = register("提醒小明", true), rider = register("提醒老王", false);
		// Ten minutes ahead. The hour, minute and day all come from the same instant, so they
		// agree even near midnight.
		long soon = System.currentTimeMillis() + 10 * 60000L;
		String hour = new SimpleDateFormat("HH").format(new Date(soon));
		String minute = new SimpleDateFormat("mm").format(new Date(soon));
		String regular = publish(me, "1", hour, minute, day(soon));
		String mine = plan(me, "listMyToPublicPlans", regular, null);
		String r = publish(rider, "2", hour, minute, day(soon));
		agreed(rider, plan(rider, "listMyToPublicPlans", r, null), me, mine, regular, "2");

		records(me);
		app.tap("unexecutors_panel");
		assertTop(MyUnexecutPlanActivity.class);
		assertTrue(rows("record_listview").contains(day(soon)));
		// Runs the reminder service and waits for its notice to appear.
		runService(PlanTipsService.class);
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(app.await(() -> reminder(nm) != null));

		// tapping the reminder opens the trip, whose partners are then at hand
		Notification n = reminder(nm);
		// Starts the intent saved in the notice's PendingIntent, as a tap on the notice would.
		app.start(shadowOf(n.contentIntent).getSavedIntent(), null, -1);
		app.settle();
		assertTop(PlanDetailUI.class);
		assertEquals("断桥残雪", app.text("startptaddress_tv"));
		assertTrue(app.text("starttime_tv").contains(hour + ":" + minute));
		app.tap("apply_user_panel");
		assertTop(PlanuserDetailUI.class);
		// The partner screen opened from the reminder carries my plan's id.
		assertEquals(mine, app.top().getIntent().getStringExtra("planid"));
		assertTrue(rows("user_listview").contains("提醒老王"));
	}

	@Test
	public void tripIsConfirmedDoneOrFailedFromTheListAndFromTheDetail() {
		JSONObject me = register("确认小明", true);
		JSONObject done = register("成行老王", false), missed = register("爽约老李", false), failed = register("失败老赵", false);
		// Three trips yesterday at 08:00, 08:01 and 08:02, which the rows tell apart by the
		// minute.
		tripToConfirm(me, done, "00");
		tripToConfirm(me, missed, "01");
		tripToConfirm(me, failed, "02");
		records(me);
		app.tap("unconfirm_plan_panel");
		assertTop(MyUnconfirmActivity.class);

		// success: the partner travelled
		row("record_listview", in(-1) + " 08:00").findViewById(R.id.item_btn2).performClick();
		app.settle();
		assertTop(SelectConfirmUserUI.class);
		// Confirming with no partner marked is refused. After a partner is marked, two sure_btn
		// taps confirm the trip.
		app.tap("sure_btn");
		assertEquals("请确认与你同行的拼友!", app.toast());
		row("user_listview", "成行老王").findViewById(R.id.success_panel).performClick();
		app.tap("sure_btn");
		app.tap("sure_btn");
		assertTop(PlanCfirmCompleteUI.class);
		assertTrue(app.screen().contains("拼车成功!\n是否进行评价?"));
		// Declining the rating leaves the trip counted as successful.
		app.tap("deny_btn");
		assertEquals(1, plans(me, "listMySuccessfulPlans").size());

		// failure from the list
		assertTop(MyUnconfirmActivity.class);
		// item_btn1 marks the trip failed straight from the list. The row then disappears once the
		// list refreshes.
		row("record_listview", in(-1) + " 08:01").findViewById(R.id.item_btn1).performClick();
		app.settle();
		app.tap("sure_btn");
		assertTrue(app.screen(), app.screen().contains("拼车失败!"));
		app.tap("cancel_btn");
		assertEquals(1, plans(me, "listMyMissTimePlans").size());
		assertTrue(app.await(() -> !rows("record_listview").contains(in(-1) + " 08:01")));

		// failure from the trip's detail
		row("record_listview", in(-1) + " 08:02").performClick();
		app.settle();
		assertTop(PlanDetailUI.class);
		app.tap("拼车失败");
		assertTrue(app.screen().contains("确认拼车失败?"));
		app.tap("sure_btn");
		assertTrue(app.screen(), app.screen().contains("拼车失败!"));
		// Both failures count as missed, and none is left awaiting confirmation.
		assertEquals(2, plans(me, "listMyMissTimePlans").size());
		assertEquals(0, plans(me, "listMyUnconfirmPlans").size());
	}

	@Test
	public void ratingIsStoredAndCounted() {
		JSONObject me = register("评价小明", true), rider = register("被评老王", false);
		String mine = tripToConfirm(me, rider, "00");
		completed(me, mine, rider);
		records(me);
		app.tap("travel_success_panel");
		// Zero of the one partner is rated so far.
		assertTrue(rows("record_listview").contains("评价详情 0/1"));
		row("record_listview", "评价详情 0/1").findViewById(R.id.apply_btn).performClick();
		app.settle();
		assertTop(AppraisePlanActivity.class);
		// Taps the fourth star in each of four categories, from appraise_star_type1_4 to
		// appraise_star_type4_4. The partner's points read 4 afterwards.
		for (int i = 1; i <= 4; i++) {
			app.tap("appraise_star_type" + i + "_4");
		}
		app.type("appraise_content_et", "准时守约");
		app.tap("submit_appraise_btn");
		assertTrue(app.screen(), app.screen().contains("评价成功!"));
		app.tap("sure_btn");
		assertEquals(1, plans(me, "listMySuccessfulPlans").getJSONObject(0).getIntValue("evaluateUserNum"));
		assertEquals(4, post("user/getUserDetail.do", "userid", rider.getString("id")).getJSONObject("data")
				.getIntValue("userEvaluatePoint"));
		assertEquals("准时守约", post("user/getUserEvaluateList.do", "touserid", rider.getString("id")).getJSONArray("data")
				.getJSONObject(0).getString("content"));
	}

	@Test
	public void expiredPlanIsDeleted() {
		JSONObject me = register("过期小明", true);
		// A plan dated yesterday that nobody joined is listed among the failures, where a long
		// press deletes it.
		publish(me, "1", "08", "00", in(-1));
		records(me);
		app.tap("travel_failure_panel");
		assertTop(MyFailureActivity.class);
		shownRow("failure_listview", in(-1)).performLongClick();
		app.settle();
		app.tap("sure_btn");
		assertEquals("删除成功!", app.toast());
		assertEquals(0, plans(me, "listMyExpireTimePlans").size());
	}

	@Test
	public void witnessRequestGoesToTheChosenCommonContact() {
		JSONObject me = register("见证小明", true), rider = register("见证老王", false);
		// Both users upload the same contact, so it is the one common contact offered as a
		// witness.
		String contacts = "[{\"phone\":\"13800138000\",\"name\":\"共同老赵\"}]";
		post("social/uploadContacts.do", "userid", me.getString("id"), "contacts", contacts);
		post("social/uploadContacts.do", "userid", rider.getString("id"), "contacts", contacts);
		String d = in(36);
		String regular = publish(me, "1", "08", "00", d);
		String r = publish(rider, "2", "08", "00", d);
		agreed(rider, plan(rider, "listMyToPublicPlans", r, null), me, plan(me, "listMyToPublicPlans", regular, null),
				regular, "2");

		records(me);
		app.tap("unexecutors_panel");
		row("record_listview", d).findViewById(R.id.apply_btn).performClick();
		app.settle();
		row("user_listview", "见证老王").findViewById(R.id.witness_btn).performClick();
		app.settle();
		assertTop(PlanWitnessUI.class);
		app.tap("button_right");
		// Sending with no witness chosen is refused.
		assertEquals("请选认证人员!", app.toast());
		row("user_listview", "共同老赵").performClick();
		app.tap("button_right");
		assertTrue(app.screen().contains("是否发送见证短信?"));
		app.tap("sure_btn");
		// Takes the last external intent, which must be an SMS to the chosen contact whose body
		// names the partner.
		Intent sms = app.external.get(app.external.size() - 1);
		assertEquals("smsto:13800138000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("见证老王"));
		assertTop(PlanuserDetailUI.class);
		// Back on the partner screen, the partner now shows as witnessed.
		assertTrue(rows("user_listview").contains("已见证"));
	}

	@Test
	public void applicationDetailAndMapShowTheApplicantsPlan() {
		JSONObject me = register("查看小明", true), rider = register("申请老孙", false);
		String d = in(37);
		String mine = plan(me, "listMyToPublicPlans", publish(me, "1", "08", "00", d), null);
		post("myplan/myPlanApply.do", "userid", rider.getString("id"), "planid",
				plan(rider, "listMyToPublicPlans", publish(rider, "2", "08", "00", d), null), "toplanid", mine,
				"combinetype", "2", "msg", "我在断桥等你");
		records(me);
		app.tap("toanswertravel_panel");
		row("applyrecord_listview", "待答复1条").performClick();
		app.settle();
		assertTop(PlanuserDetailUI.class);
		View application = row("user_listview", "申请老孙");
		application.findViewById(R.id.applyctx_panel).performClick();
		app.settle();
		assertTop(ViewdetailUI.class);
		assertTrue(app.text("msg_content_tv").contains(DateUtils.getDateWeek(d)));
		// The message text equals DateUtils.getDateWeek of the applied date.
		assertEquals(DateUtils.getDateWeek(d), app.text("msg_content_tv"));
		app.back();
		application.findViewById(R.id.viewmap_tv).performClick();
		app.settle();
		assertTop(ViewMapDetailUI.class);
		assertEquals("申请老孙", app.text("user_name_tv"));
		assertEquals("断桥残雪", app.text("startpt_tv"));
	}

	@Test
	public void countersCapAt99AndAStaleRowShowsTheServersRefusal() {
		JSONObject me = register("百条小明", true);
		String[] dates = new String[100];
		for (int i = 0; i < dates.length; i++) {
			// One hundred dates, from 40 to 139 days ahead, make one hundred public plans, and the
			// counter shows 99+.
			dates[i] = in(40 + i);
		}
		String regular = publish(me, "1", "08", "00", dates);
		records(me);
		assertEquals("99+", app.text("topublic_tv"));

		app.tap("displaytravel_panel");
		// Deletes the first date's plan on the backend while its row is still shown. Stopping that
		// stale row then gets the server's refusal as a toast.
		post("myplan/deletePlan.do", "userid", me.getString("id"), "planid", plan(me, "listMyToPublicPlans", regular, dates[0]));
		row("record_listview", dates[0]).findViewById(R.id.switch_img).performClick();
		app.settle();
		app.tap("sure_btn");
		assertEquals("行程不存在!", app.toast());
	}

	@Test
	public void nobodyTravelledSendsNothingAndARatedPartnerIsNotRatedAgain() {
		JSONObject me = register("规则小明", true), rider = register("规则老王", false);
		String mine = tripToConfirm(me, rider, "00");
		records(me);
		app.tap("unconfirm_plan_panel");
		row("record_listview", in(-1)).findViewById(R.id.item_btn2).performClick();
		app.settle();
		// Marking the only partner as not travelled and confirming sends nothing. The trip stays
		// awaiting confirmation.
		row("user_listview", "规则老王").findViewById(R.id.failure_panel).performClick();
		app.tap("sure_btn");
		assertTop(MyUnconfirmActivity.class);
		assertEquals(1, plans(me, "listMyUnconfirmPlans").size());

		// Completes the trip through the backend and goes back to the records tab.
		completed(me, mine, rider);
		app.back();
		app.tap("travel_success_panel");
		// The first round submits the rating and confirms the dialog. The second round reaches a
		// partner already rated, so the screen shows the refusal and the rated count stays at 1.
		for (int round = 0; round < 2; round++) {
			row("record_listview", in(-1)).findViewById(R.id.apply_btn).performClick();
			app.settle();
			assertTop(AppraisePlanActivity.class);
			app.tap("submit_appraise_btn");
			if (round == 0) {
				app.tap("sure_btn");
			}
		}
		assertTrue(app.screen(), app.screen().contains("无用户信息!"));
		assertEquals(1, plans(me, "listMySuccessfulPlans").getJSONObject(0).getIntValue("evaluateUserNum"));
	}
}
