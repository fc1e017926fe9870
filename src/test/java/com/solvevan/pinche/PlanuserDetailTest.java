/*
 * Covers the fellow-travellers screen reached two ways. From my plan's detail it lists candidates,
 * and applying to one leads to the apply screen. From a pushed application it goes through the
 * received-applications list, where agreeing makes the rider a partner shown on the agreed list.
 * Plans are created through backend helpers, the screens are entered with the intents or
 * broadcasts their real starters use, and results are checked both on screen and on the backend.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.query.PinchePlanApplyNormalActivity;
import com.solvevan.pinche.activity.record.MyUnexecutPlanActivity;
import com.solvevan.pinche.activity.record.MyUnreplayActivity;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.activity.record.PlanuserDetailUI;
import com.solvevan.pinche.db.SysPushmsgTable;
import com.solvevan.pinche.entity.SysPushmsg;

/** The fellow travellers screen in its three modes, opened by its real starters. */
public class PlanuserDetailTest extends SeededTest {

	/**
	 * One day in milliseconds; plan dates are set whole days ahead of now.
	 */
	private static final long DAY = 86400000L;

	private static String firstPlan(JSONObject user) {
		// Takes the first plan in the user's list, which in these tests is the only one published.
		return plans(user, "listMyToPublicPlans").getJSONObject(0).getString("id");
	}

	@Test
	public void candidateIsAppliedToThroughTheApplyScreen() {
		JSONObject me = register("小明", true);
		JSONObject rider = register("候选老王", false);
		String date = day(System.currentTimeMillis() + 20 * DAY);
		// My plan with role "1" at 08:00 and his with role "2" at 08:10, both on the same date.
		String myRegular = publish(me, "1", "08", "00", date);
		publish(rider, "2", "08", "10", date);
		String myPlan = firstPlan(me), ridersPlan = firstPlan(rider);
		signIn(me);

		// my published plan, as its row in MyPublishActivity opens it
		app.start(new Intent(RuntimeEnvironment.getApplication(), PlanDetailUI.class).putExtra("planid", myPlan)
				.putExtra("titleresid", R.string.mytrack_item2), null, -1);
		app.settle();
		app.tap("uncheck_panel");
		assertEquals(PlanuserDetailUI.class, app.top().getClass());
		assertEquals("侯选同路人", app.text("global_title_tv"));
		// The apply button is looked up inside the row whose text contains his nickname and
		// clicked on that row view.
		row("user_listview", "候选老王").findViewById(R.id.apply_btn).performClick();
		app.settle();

		// The apply screen must receive my plan and regular ids as parents, his plan as the
		// target, the shared date and combine type "1".
		Intent sent = app.top().getIntent();
		assertEquals(PinchePlanApplyNormalActivity.class, app.top().getClass());
		assertEquals(myPlan, sent.getStringExtra("parentPlanId"));
		assertEquals(myRegular, sent.getStringExtra("parentRegularid"));
		assertEquals(ridersPlan, sent.getStringExtra("toplanid"));
		assertEquals(date, sent.getStringExtra("plandate"));
		assertEquals("1", sent.getStringExtra("combinetype"));
		app.type("apply_et", "顺路带你");
		// Sending returns to the candidate list, where his button now reads 已申请.
		app.tap("sendanswer_btn");

		// back on the candidates, the plan shows as applied; the rider has it to answer
		assertEquals(PlanuserDetailUI.class, app.top().getClass());
		Button apply = (Button) row("user_listview", "候选老王").findViewById(R.id.apply_btn);
		assertEquals("已申请", apply.getText().toString());
		// His unreplied applications, filtered by type 2 and his plan's regular id, must hold my
		// message.
		assertTrue(post("myplan/listUnReplyApplys.do", "userid", rider.getString("id"), "type", "2",
				"toregularid", plans(rider, "listMyToPublicPlans").getJSONObject(0).getString("regularid"))
				.getJSONArray("data").toJSONString().contains("顺路带你"));
	}

	@Test
	public void applicationPushedToMeIsAgreedAndTheRiderBecomesMyPartner() {
		final JSONObject me = register("小明", true);
		JSONObject rider = register("申请老李", false);
		String date = day(System.currentTimeMillis() + 21 * DAY);
		publish(me, "1", "08", "00", date);
		publish(rider, "2", "08", "00", date);
		signIn(me);
		app.launch();
		app.advance(2000);
		// The rider applies straight to the backend with combine type 2 and a message; the test
		// then waits until the push is stored locally for me.
		post("myplan/myPlanApply.do", "userid", rider.getString("id"), "planid", firstPlan(rider),
				"toplanid", firstPlan(me), "combinetype", "2", "msg", "能搭个车吗");
		final SysPushmsgTable table = new SysPushmsgTable(RuntimeEnvironment.getApplication());
		assertTrue(app.await(() -> !table.querySysPushmsg(me.getString("id")).isEmpty()));

		// opening the push goes where its row in SysPushmsgUI goes: the received applications
		ArrayList<SysPushmsg> pushed = table.querySysPushmsg(me.getString("id"));
		// The broadcast carries the stored push's extras and the app's package as category, as a
		// tapped notification delivers them.
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, pushed.get(0).extras);
		opened.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		app.settle();
		// It lands on the received-applications list, whose row counts one pending reply.
		assertEquals(MyUnreplayActivity.class, app.top().getClass());
		row("applyrecord_listview", "待答复1条").performClick();
		app.settle();
		assertEquals(PlanuserDetailUI.class, app.top().getClass());
		View application = row("user_listview", "申请老李");
		assertTrue(rows("user_listview").contains("能搭个车吗"));
		// Agreeing clears the only application, so the empty-data panel shows.
		application.findViewById(R.id.agree_btn).performClick();
		app.settle();
		assertEquals("请求成功!", app.toast());
		assertEquals(View.VISIBLE, app.view("nonedata_panel").getVisibility());

		// the rider is now a partner of my plan, as the unexecuted plans list shows
		app.start(new Intent(RuntimeEnvironment.getApplication(), MyUnexecutPlanActivity.class), null, -1);
		app.settle();
		// The plan row is found by its date; the partner list it opens is titled 约定同路人 and offers
		// witnessing on the rider's row.
		row("record_listview", date).performClick();
		app.settle();
		assertEquals(PlanuserDetailUI.class, app.top().getClass());
		assertEquals("约定同路人", app.text("global_title_tv"));
		assertEquals("见证出行", ((Button) row("user_listview", "申请老李").findViewById(R.id.witness_btn))
				.getText().toString());
	}
}
