/*
 * Opens each activity declared in the manifest, in turn, with the extras its real starter passes,
 * and collects every failure instead of stopping at the first. The test first seeds real backend
 * data through the app's endpoints: two users, matching plans, an agreed application, a
 * friendship, a contact comparison and an uploaded photo, so that the extras hold real ids and
 * parsed entities. at maps simple class names to flat key/value arrays. Each screen then gets its
 * own AppDriver: it is started, settled and checked to stay on top and show a title. After that it
 * is torn down, and its pending timers and started intents are drained so none of them reach the
 * next screen.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertTrue;
import static com.solvevan.pinche.parse.JSONParseFactory.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.PRoleType;
import com.solvevan.pinche.activity.publish.PublishPincheStep2Activity;
import com.solvevan.pinche.entity.ApplyDetail;
import com.solvevan.pinche.entity.FriendApplyInfoRs;
import com.solvevan.pinche.entity.MyFriendInfo;
import com.solvevan.pinche.entity.PincheQueryCondition;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.entity.PlanResult;
import com.solvevan.pinche.entity.SysPushmsg;
import com.solvevan.pinche.entity.TPlan;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;

/** Every activity the manifest declares opens with the extras its real starter gives it. */
public class ScreensTest extends SeededTest {

	/**
	 * Maps a simple class name to a flat key, value, key, value array. A later at call for the
	 * same name replaces the earlier entry.
	 */
	private final Map<String, Object[]> extras = new HashMap<String, Object[]>();

	/** The extras the real starter of these screens (simple names) puts, as key, value, ... */
	private void at(String screens, Object... keysAndValues) {
		// Splitting on single spaces lets one call give the same extras to several screens, such
		// as "UserIdcardUi UserDriverLicenseUi".
		for (String name : screens.split(" ")) {
			extras.put(name, keysAndValues);
		}
	}

	/** The root cause and where in the app it arose. */
	private static String why(Throwable t) {
		// Walks to the innermost cause. It then appends the first stack frame inside the app's
		// package, or nothing if there is no such frame, so each failure line names where in the
		// app it arose.
		while (t.getCause() != null) {
			t = t.getCause();
		}
		return t + Arrays.stream(t.getStackTrace()).filter(f -> f.getClassName().startsWith("com.solvevan")).findFirst()
				.map(f -> " at " + f).orElse("");
	}

	private static PlacePoi poi(String name, double lat, double lng) {
		PlacePoi p = new PlacePoi();
		p.name = name;
		p.lat = lat;
		p.lng = lng;
		// The chained assignment gives the province the same value as the city.
		p.cityname = p.provincename = "北京市";
		return p;
	}

	/** The plan Step 2 of publishing builds and Step 3 posts, with its message. */
	private static JSONObject plan(PlacePoi s, PlacePoi e, String userType, String date) {
		// %4$s reuses the fourth argument, the date, for every date field. Both points are
		// embedded as JSON text, and the relaxed syntax (unquoted keys, single quotes) is left for
		// fastjson's parser to accept.
		return JSONObject.parseObject(String.format("{startPoint:%s,endPoint:%s,userType:'%s',plandatestr:'%4$s',startplandatestr:'%4$s',"
				+ "endplandatestr:'%4$s',listRegualarDateList:['%4$s'],earlisthour:'08',earlistminute:'00',lastesthour:'09',lastestminute:'00',"
				+ "offerseatnum:3,leavemember:1,planType:'0',totaldays:1,leavemsg:'准时出发'}", s.toJSON(), e.toJSON(), userType, date));
	}

	private static JSONObject data(String path, String... keysAndValues) {
		return post(path, keysAndValues).getJSONObject("data");
	}

	private static JSONObject first(String path, String... keysAndValues) {
		return post(path, keysAndValues).getJSONArray("data").getJSONObject(0);
	}

	@Test
	public void everyDeclaredScreenOpens() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// I ride, a driver with a photo goes the same way that day; he applied and I agreed
		JSONObject me = register("小明", true), driver = register("老王", false);
		String myId = me.getString("id"), hisId = driver.getString("id"), hisPhone = driver.getString("userid");
		// Thirty days ahead keeps the seeded plans open for the whole run.
		String date = day(System.currentTimeMillis() + 30 * 86400000L);
		PlacePoi s = poi("天安门", 39.916443, 116.410117), e = poi("北京西站", 39.901922, 116.334116);
		// Kept in a variable because the Step 3 and Step 4 screens get this same object as their
		// "json" extra.
		JSONObject json = plan(s, e, "2", date);
		// savePlan answers the regular id in "data", and the application and Step 4 extras need
		// it.
		String myReg = post("myplan/savePlan.do?userid=" + myId, "data", json.toJSONString()).getString("data");
		String hisReg = post("myplan/savePlan.do?userid=" + hisId, "data", plan(s, e, "1", date).toJSONString()).getString("data");
		String myPlan = plans(me, "listMyToPublicPlans").getJSONObject(0).getString("id");
		String hisPlan = plans(driver, "listMyToPublicPlans").getJSONObject(0).getString("id");
		File photo = new File(ctx.getCacheDir(), "head.png");
		// An 8×8 PNG in the cache dir is uploaded as his head picture, so the photo path that the
		// user screens receive has an uploaded picture behind it.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		HttpPostClient.sendReqFile(Net.URL + "phoneapp/user/uploadUserHead.do", new String[] { "file" }, new File[] { photo },
				new String[] { "userid" }, new String[] { hisId });
		post("myplan/myPlanApply.do", "userid", hisId, "planid", hisPlan, "regularid", hisReg, "toplanid", myPlan, "combinetype", "1", "msg", "一起走");
		ApplyDetail ad = parseApplyDetailJSONObject(first("myplan/listUnReplyApplys.do", "userid", myId, "type", "2", "toregularid", myReg));
		post("myplan/applyAgreeOrRefuse.do", "userid", myId, "command", "1", "regularid", ad.id, "toregularid", myReg, "combinetype", ad.combinetype);
		PlanResult pr = parsePlanResultJSONObject(data("myplan/viewMyPlanDetail.do", "userid", myId, "planid", myPlan, "showCandidate", "1"));
		String query = String.format("{startPoint:%s,endPoint:%s,usertype:2}", s.toJSON(), e.toJSON());
		// Searching as a passenger (usertype 2) along the same route returns his plan first. Its
		// internalid then loads his plan detail for the apply and message screens.
		TPlan tplan = parseJSONObject(first("plan/passengersFindSameWay.do", "userid", myId, "data", query));
		PlanResult his = parsePlanResultJSONObject(data("myplan/viewPlanDetail.do", "userid", myId, "planpkid", tplan.internalid + ""));
		// he asks to be my friend, then to compare contacts; a contact of mine is no member yet
		post("social/uploadContacts.do", "userid", myId, "contacts", "[{name:'张三',phone:'13700000001'}]");
		post("social/friendApply.do", "userid", hisId, "usercellphone", hisPhone, "touserid", myId, "tousercellphone", "******");
		FriendApplyInfoRs friendApply = parseFriendApplyInfoRs(
				data("social/showIndexInfo.do", "userid", myId, "curPage", "1", "pageSize", "25").getJSONArray("friendApplyList").getJSONObject(0));
		post("social/friendApplyOperation.do", "userid", myId, "applyid", friendApply.id, "type", "2");
		post("social/sendCompareApply.do", "userid", hisId, "touserid", myId, "msg", "");
		JSONObject index = data("social/showIndexInfo.do", "userid", myId, "curPage", "1", "pageSize", "25");
		MyFriendInfo[] contactAndFriend = new MyFriendInfo[2];
		// friendList holds both the uploaded contact and the new friend. An entry with state 0
		// goes to slot 0, which the invite screen uses, and any other state goes to slot 1, which
		// the contact-detail screen uses.
		for (Object o : index.getJSONArray("friendList")) {
			MyFriendInfo f = parseMyFriendInfo((JSONObject) o);
			contactAndFriend[f.state == 0 ? 0 : 1] = f;
		}
		// An unregistered number for the registration and password screens. RegStep2 gets the
		// verify code the backend issues for it.
		String phone = newPhone();
		// Signing in only after seeding makes every screen open as me.
		signIn(me);
		PRoleType p = PRoleType.PASSENGER;
		PincheQueryCondition c = new PincheQueryCondition();

		at("UserDetailUI", "touserid", hisId, "photourl", tplan.planuser.userphotopath, "nickname", "老王", "usertype", tplan.usertype);
		at("PromptUI", "context", ctx.getString(R.string.confirm_readcontact_tips));
		at("ShowTextUI", "title", "留言信息", "content", his.rule.leavemsg);
		at("EditMsgUI", "content", "", "inputType", InputType.TYPE_CLASS_NUMBER, "hint", "请输入QQ号", "maxLength", 11);
		at("WebviewUI", "title", "积分规则", "webUrl", Net.URL + "/points.html");
		at("PublishPincheStep1Activity PincheListActivity", "startPt", s, "endPt", e);
		at("PublishPincheStep2Activity", "startPt", s, "endPt", e, "earlisthour", "08", "earlistminute", "00", "lastesthour", "09",
				"lastestminute", "00", "selectDays", new ArrayList<String>(Arrays.asList(date)));
		at("PublishPincheStep3Activity", "json", json, "startpt", s, "endpt", e, "startplandatestr", date);
		at("PublishPincheStep4Activity", "json", json, "startpt", s, "endpt", e, "regid", myReg, "startplandatestr", date);
		ArrayList<PlacePoi> across = new ArrayList<PlacePoi>(Arrays.asList(poi("北京站", 39.91023, 116.43974)));
		at("PublishPincheAdvanceActivity", "startPt", s, "endPt", e, "distance", 1000, "type", PublishPincheStep2Activity.SET_DRIVER, "acrossPts", across,
				"routePlanWay", "1", "flags", new boolean[] { true, true, false, true });
		at("PublishPincheAcrossActivity", "startPt", s, "endPt", e, "type", "driver", "acrossPts", across, "routePlanWay", "1");
		at("PinchePlanDetailActivity PinchePlanCombineDetailActivity", "searchType", p, "roleType", p,
				"condition", c, "tplan", tplan, "startPt", s, "endPt", e);
		at("PinchePlanApplyActivity", "tplan", tplan, "planResult", his, "searchType", p, "roleType", p,
				"startPt", s, "endPt", e, "condition", c);
		at("PincheMapActivity", "startPt", s, "endPt", e, "roleType", p, "searchType", p,
				"condition", c, "results", new ArrayList<TPlan>(Arrays.asList(tplan)));
		at("PinchePlanApplyNormalActivity", "parentPlanId", myPlan, "parentRegularid", myReg, "toplanid", hisPlan, "toregularid", hisReg,
				"plantype", "0", "plandate", date, "combinetype", "2");
		at("PinchePlanSameUserActivity", "touserid", hisId, "user", "老王");
		at("QueryPlaceUI", "point", s);
		at("UserIdcardUi UserDriverLicenseUi", "userAuthentication", parseTUserAuthenticationJSONObject(
				data("user/getUserDetail.do", "userid", myId, "touserid", myId).getJSONObject("authentication")));
		at("UserCarUI", "isnew", true);
		at("UserChatUI", "user", tplan.planuser, "fromPlan", true, "planid", his.id, "planname", his.planname);
		at("UserPictrueUI", "url", tplan.planuser.userphotopath);
		at("UserFavUI", "likemusic", true, "likepet", false, "smoke", false);
		at("UserPickCarUI", "method", "edit");
		at("SysPushmsgUI", "notification", true);
		at("MyVisitsUI", "type", "MY_VISITS");
		at("SysPushMsgDetailUI", "msg", JSONObject.parseObject(
				"{title:'拼车申请',content:'老王申请与您拼车',pushtime:" + System.currentTimeMillis() + "}", SysPushmsg.class));
		at("MyPublishActivity", "fragment", true, "publish", "true", "inPublish", 1, "unPublish", 0);
		at("ViewdetailUI", "title", "申请信息", "applyDetail", ad);
		at("ViewMapDetailUI", "applydetail", ad);
		at("AppraisePlanActivity", "planid", pr.id, "planpkid", pr.internalid, "usertype", pr.usertype);
		at("PlanCfirmCompleteUI", "planpkid", pr.internalid, "usertype", pr.usertype);
		at("AppraiseActivity", "planpkid", pr.internalid, "usertype", pr.usertype, "planResult", pr);
		at("PlanWitnessUI", "planid", myPlan, "toplanid", hisPlan, "touserid", hisId);
		at("PlanDetailUI", "showShare", true, "planpkid", pr.internalid, "planid", myPlan, "titleresid", R.string.mytrack_item3);
		at("MyFailureActivity", "expiretime", "0", "misstime", "0");
		at("MyUnreplayActivity", "fragment", true, "mysendunreplys", 0, "receivedunreplys", 0);
		at("SelectConfirmUserUI", "pr", pr, "planpkid", pr.internalid, "planid", pr.id);
		at("AppraiseMoreUI", "touserid", hisId);
		at("PlanuserDetailUI", "titleresid", R.string.mytrack_item3, "planid", myPlan, "planList", pr.planList, "match", false, "title", "约定同路人");
		at("ForgetPwdActivity RegStep1Activity", "phone", phone);
		at("RegStep2Activity", "phone", phone, "code", data("user/getVerifyCodeByPhoneNum.do", "userid", phone).getString("code"));
		at("ULSameDetailUI", "info", parseTUserRelationInfoRs(JSONObject.parseObject(
				String.format("{touserid:'%s',tousershowname:'老王',tousercellphone:'%s'}", hisId, hisPhone))));
		at("ULInviteUserUI", "friendid", contactAndFriend[0].id, "smscontent", parseSmsContent(
				data("social/inviteFriend.do", "userid", myId, "friendid", contactAndFriend[0].id)));
		at("ULContactDetailUI", "info", contactAndFriend[1]);
		at("ULApplyDetailUI", "applyuser", parseCompareApplyUserDto(index.getJSONArray("applyCompareList").getJSONObject(0)));
		at("ULNewFriendUI", "info", friendApply);
		// Index 3 opens the main screen on the tab that value selects.
		at("NavMainActivity", "selectIndex", 3);

		// Work left running by a screen fails that screen, whichever thread it runs on
		final List<String> failures = Collections.synchronizedList(new ArrayList<String>());
		// A one-element array lets the handler lambda, which needs an effectively final variable,
		// read the screen name that the loop updates.
		final String[] current = { "" };
		// Kept so the test's own handler can be removed again after the loop.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((th, ex) -> failures.add(current[0] + " in " + th.getName() + ": " + why(ex)));
		PackageManager pm = ctx.getPackageManager();
		for (ActivityInfo info : pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
			current[0] = info.name;
			// a Parcel carries each value by its own type, whichever putExtra the starter used
			Bundle b = new Bundle();
			// Looks up the simple name after the last dot. A screen with no at entry gets an empty
			// array and so an empty Bundle.
			Object[] kv = extras.getOrDefault(info.name.substring(info.name.lastIndexOf('.') + 1), new Object[0]);
			for (int k = 0; k < kv.length; k += 2) {
				b.putSerializable((String) kv[k], (Serializable) kv[k + 1]);
			}
			// A fresh driver per screen keeps each screen's back stack separate from the others.
			AppDriver d = new AppDriver();
			try {
				Activity a = d.start(new Intent().setClassName(ctx, info.name).putExtras(b), null, -1);
				d.settle();
				TextView title = (TextView) a.findViewById(R.id.global_title_tv);
				// If another activity is on top, the screen finished or started something else;
				// d.screen() says what is showing instead.
				if (d.top() != a) {
					failures.add(info.name + " did not stay open: " + d.screen());
				} else if (title != null && title.getText().length() == 0) {
					failures.add(info.name + " shows no title");
				}
			} catch (Throwable t) {
				failures.add(info.name + ": " + why(t));
			}
			try {
				// Each activity the driver holds goes through pause, stop and destroy in that
				// order, so teardown code runs while this screen is still the one named in
				// failures.
				for (AppDriver.Entry en : d.stack) {
					en.controller.pause().stop().destroy();
				}
				// what the screen left on the clock runs out now, not on the next screen
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
			} catch (Throwable t) {
				failures.add(info.name + " on closing: " + why(t));
			}
			// nor does what it started
			ShadowActivity sa = d.stack.isEmpty() ? null : shadowOf(d.stack.get(0).controller.get());
			// The non-short-circuit | polls both queues on every pass, and the empty loop body
			// drains them until both are empty. With an empty stack only the application's queue
			// is polled.
			while (sa != null && sa.getNextStartedActivityForResult() != null | shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
		}
		// Restored before the assertion, so a failing run does not leave the test's handler
		// installed.
		Thread.setDefaultUncaughtExceptionHandler(handler);
		assertTrue("screens that fail:\n" + String.join("\n", failures), failures.isEmpty());
	}
}
