/*
 * Drives the personal centre end to end against a seeded backend. Every test registers its users
 * and signs one in, then reaches its screen through the 我的 tab (onMyTab) or by starting the
 * profile screen with the extras its list starters pass (openProfile). Taps, typing and toasts are
 * checked on the device, and detail(), post() and the listing calls then read the backend to show
 * the change was stored. Tests that change process-wide state (system properties, storage state,
 * proxy port) set it back before they end, because later tests in the same process read the same
 * values.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.WebviewUI;
import com.solvevan.pinche.activity.center.MyBlockedUI;
import com.solvevan.pinche.utils.DensityUtil;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.widget.WheelView;

/** The personal centre's jobs, from the main screen's 我的 tab or the profile's starters. */
public class PersonalCentreTest extends SeededTest {

	/** Me, signed in on this device, on the 我的 tab of the main screen. */
	private JSONObject onMyTab() {
		// Registers 小明 with the flag true and signs that account in on the device, then launches
		// and lets 2000 ms of simulated time pass before nav_p5 selects the tab.
		JSONObject me = register("小明", true);
		signIn(me);
		app.launch();
		app.advance(2000);
		app.tap("nav_p5");
		return me;
	}

	private static JSONObject detail(JSONObject user) {
		// Reads the user's own record: the same id is sent as both viewer and viewed, and only the
		// reply's data object is returned, so tests can assert on stored fields such as nickname,
		// userpoint or authentication.
		return post("user/getUserDetail.do", "userid", user.getString("id"), "touserid", user.getString("id")).getJSONObject("data");
	}

	/** Another user's profile, opened with the extras its starters (avatars in lists) give. */
	private void openProfile(JSONObject other) {
		// The empty photourl is the case the stranger test relies on when its avatar tap reports
		// no image; the null and -1 arguments go to app.start as they stand.
		app.start(new Intent(RuntimeEnvironment.getApplication(), UserDetailUI.class).putExtra("touserid", other.getString("id"))
				.putExtra("nickname", other.getString("nickname")).putExtra("photourl", "").putExtra("usertype", "1"), null, -1);
		// Settling before returning lets callers read the profile's views straight away.
		app.settle();
	}

	/** Two users made friends as the friend screens ask: he applies, I agree. */
	private static void friends(JSONObject me, JSONObject he) {
		// He applies to me, passing his userid field as his cellphone; the dialling test later
		// expects that same field in the tel: URI.
		post("social/friendApply.do", "userid", he.getString("id"), "usercellphone", he.getString("userid"), "touserid", me.getString("id"),
				"tousercellphone", "******");
		// Takes entry 0 of my application list, so this relies on his application being the first
		// one listed; any earlier pending application to me would be agreed instead.
		String apply = post("social/showIndexInfo.do", "userid", me.getString("id"), "curPage", "1", "pageSize", "25")
				.getJSONObject("data").getJSONArray("friendApplyList").getJSONObject(0).getString("id");
		// Type "2" is the agree operation; after it the two are friends, which the dialling test
		// needs.
		post("social/friendApplyOperation.do", "userid", me.getString("id"), "applyid", apply, "type", "2");
	}

	private int image(String idName) {
		// Returns the resource id that the ImageView's current drawable was created from, read
		// through Robolectric's shadow, so badges and switches can be compared with R.drawable
		// constants.
		return shadowOf(((ImageView) app.view(idName)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void anotherUsersProfileRatingsAndBadgesShowAndAFriendRequestGoes() {
		// Three accounts: me as the viewer, him as the profile owner with a plan dated now plus
		// 86400000 ms, and a rater who scores that plan.
		JSONObject me = register("小明", true), he = register("老王", false), rater = register("小张", false);
		publish(he, "1", "08", "00", day(System.currentTimeMillis() + 86400000L));
		String plan = plans(he, "listMyToPublicPlans").getJSONObject(0).getString("id");
		// Only the first star entry names the plan; the four values 5, 4, 5 and 3 must come back
		// as rating types one to four, which is why type1 reads 5分 and type4 reads 3分 below.
		post("myplan/evaluatePassengers.do", "userid", rater.getString("id"), "data", String.format("[{notes:{toplanid:'%1$s',content:'准时'},"
				+ "starList:[{toplanid:'%1$s',value:5},{value:4},{value:5},{value:3}]}]", plan));
		signIn(me);
		openProfile(he);
		assertEquals("老王", app.text("global_title_tv"));
		// A fresh account shows the mobile badge as verified and the identity-card badge as not
		// verified.
		assertEquals(R.drawable.icon_authentication, image("mobile_auth_img"));
		assertEquals(R.drawable.icon_unauthentication, image("identcard_auth_img"));
		app.tap("user_appraise_tv");
		assertEquals("5分", app.text("appraise_star_type1_score"));
		assertEquals("3分", app.text("appraise_star_type4_score"));

		// The request goes from me to him, so it is his application list whose first entry must
		// carry my id.
		app.tap("join_friend_btn");
		assertEquals("申请成功!", app.toast());
		assertEquals(me.getString("id"), post("social/showIndexInfo.do", "userid", he.getString("id"), "curPage", "1", "pageSize", "25")
				.getJSONObject("data").getJSONArray("friendApplyList").getJSONObject(0).getString("userid"));
	}

	@Test
	public void profileFieldIsSavedAndShownAgainBlankRefusedAndTodayNoBirthday() {
		JSONObject me = onMyTab();
		app.tap("user_setting_panel");
		app.tap("nickname_panel");
		// A single space counts as blank and is refused before anything is saved.
		app.type("edit_msg_et", " ");
		app.tap("button_right");
		assertEquals("请输入编辑内容!", app.toast());
		app.type("edit_msg_et", "大明");
		app.tap("button_right");
		assertEquals("保存成功!", app.toast());
		// The new nickname is checked in three places: on the backend, in the 我的 tab header after
		// going back, and in the settings field when it is reopened.
		assertEquals("大明", detail(me).getString("nickname"));
		app.back();
		assertEquals("大明", app.text("user_name_tv"));
		app.tap("user_setting_panel");
		assertEquals("大明", app.text("nickname_et"));

		// the wheels open on today, which is no birthday
		app.tap("brithday_tv");
		// Today as yyyy-MM-dd; the characters from index 8 on are the two-digit day, which must
		// equal the day wheel's selected item as a string, leading zero included.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		WheelView day = (WheelView) app.view("day_wheelview");
		assertEquals(today.substring(8), day.getAdapter().getItem(day.getCurrentItem()));
		// Confirming today is refused because a birthday must lie before now, and the field must
		// not end up showing today.
		app.tap("sure_btn");
		assertEquals("出生日期小于当前时间!", app.toast());
		assertFalse(app.text("brithday_tv").equals(today));
	}

	@Test
	public void callingAFriendDialsRecordsTheViewAndSavesTheContact() {
		JSONObject me = register("小明", true), he = register("老王", false);
		// They are made friends first, because the profile refuses calls to non-friends (see the
		// stranger test).
		friends(me, he);
		signIn(me);
		openProfile(he);
		app.tap("callphone_btn");
		// The most recent intent sent outside the app came from the call button; it must open the
		// dialer on his registered number, not place the call.
		Intent dial = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + he.getString("userid"), dial.getDataString());

		// back from the dialer, the number not in the address book is offered as a contact
		app.stack.get(app.stack.size() - 1).controller.pause().resume();
		app.settle();
		// The offered contact name is his nickname with the prefix 拼友_.
		assertEquals("拼友_老王", app.text("contact_name"));
		app.tap("sure_btn");
		assertEquals("联系人保存成功!", app.toast());
		// Dialling also records the view, so my viewed-phones list starts with him.
		assertEquals(he.getString("id"), post("user/listIViewedPhone.do", "userid", me.getString("id"), "curPage", "1", "pageSize", "10")
				.getJSONArray("data").getJSONObject(0).getString("userid"));
	}

	@Test
	public void aPickedPictureBecomesTheAvatar() throws Exception {
		JSONObject me = onMyTab();
		app.tap("user_setting_panel");
		app.tap("user_head_img");
		// Item 1 of the picture chooser is the same position the driver-licence test uses for a
		// gallery photo; the upload happens at once.
		app.item("choose_listview", 1);
		assertEquals("上传成功!", app.toast());
		app.back();
		assertNotNull(((ImageView) app.view("user_head_img")).getDrawable());
		// The path of the local copy is kept in shared preferences under userlocal_photopath, and
		// that file must exist.
		assertTrue(new File(SharedPreferencesUtil.getString("userlocal_photopath", "")).exists());
		InputStream in = new URL(detail(me).getString("userphotopath")).openStream();
		// The uploaded avatar is fetched back from its stored URL; its width must be 80 dp in
		// pixels, e.g. 160 at density 2.0, with the int cast dropping any fraction.
		assertEquals((int) (80 * DensityUtil.getDensity(RuntimeEnvironment.getApplication())), BitmapFactory.decodeStream(in).getWidth());
		in.close();
	}

	@Test
	public void preferencesAreSavedAtEachTap() {
		JSONObject me = onMyTab();
		app.tap("user_setting_panel");
		app.tap("user_pinchefav_panel");
		// Each tap saves at once: the first shows the saved toast, and after the second both music
		// and smoke are true on the backend while pet, never tapped, stays false.
		app.tap("fav_music_panel");
		assertEquals("保存成功!", app.toast());
		app.tap("fav_smoke_panel");
		assertEquals(true, detail(me).getBoolean("islikemusic"));
		assertEquals(true, detail(me).getBoolean("issmoke"));
		assertEquals(false, detail(me).getBoolean("islikepet"));
	}

	@Test
	public void idCardWithAPhotoGoesToReviewAndA17CharacterNumberIsRefused() {
		JSONObject me = onMyTab();
		app.tap("mycardinfo_panel");
		app.tap("identcard_panel");
		// with the storage gone the photo can't be saved, and the progress dialog still goes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		app.tap("idendcard_front_panel");
		app.item("choose_listview", 0);
		assertFalse(app.screen(), app.screen().contains("图片处理中.."));
		assertEquals(View.VISIBLE, app.view("idendcard_front_tv").getVisibility());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.tap("idendcard_front_panel");
		app.item("choose_listview", 0);
		// With storage mounted again the same pick succeeds and the placeholder text is hidden.
		assertEquals(View.GONE, app.view("idendcard_front_tv").getVisibility());
		// Seventeen digits get the same toast as an empty field; the eighteen-character number
		// below is accepted.
		app.type("identcard_et", "11010119900101123");
		app.tap("save_btn");
		assertEquals("请输入身份证号码!", app.toast());
		app.type("identcard_et", "110101199001011234");
		app.tap("save_btn");
		assertEquals("上传成功,审核中!", app.toast());
		JSONObject auth = detail(me).getJSONObject("authentication");
		// After the upload the card is under review: its verify flag is 1, a file path is stored,
		// and the screen shows 认证中.
		assertEquals(1, auth.getIntValue("cardnumverifyflag"));
		assertNotNull(auth.getString("cardfilepath"));
		assertEquals("认证中", app.text("idcard_check_tv"));
	}

	@Test
	public void invitingSharesTheReferralAndEarnsPoints() {
		JSONObject me = onMyTab();
		app.tap("share_invite_panel");
		app.tap("share_invite_btn");
		assertEquals("分享成功!", app.toast());
		// The share is credited on the backend: userpoint reads 5 afterwards.
		assertEquals(5, detail(me).getIntValue("userpoint"));
	}

	@Test
	public void carsAreAddedEditedAndDeletedAndOneWithoutPlateRefused() {
		onMyTab();
		app.tap("mycardinfo_panel");
		// The same id is tapped again on the screen the first tap opens, which reaches the car
		// list.
		app.tap("mycardinfo_panel");
		// Two right-button taps reach the save with no plate entered, and that save is refused.
		app.tap("button_right");
		app.tap("button_right");
		assertEquals("请输入车牌号!", app.toast());
		app.tap("vehicleno_tv");
		// The plate is typed on an edit screen whose right button confirms the field; the next
		// right button saves the car.
		app.type("edit_msg_et", "A12345");
		app.tap("button_right");
		app.tap("button_right");
		assertEquals("保存成功", app.toast());
		app.back();
		// The list row starts with the plate followed by a space.
		assertTrue(rows("mycars_listview"), rows("mycars_listview").startsWith("A12345 "));

		app.tap("edit_car_btn");
		app.tap("carblance_panel");
		app.type("edit_msg_et", "大众");
		app.tap("button_right");
		app.tap("button_right");
		app.back();
		assertTrue(rows("mycars_listview"), rows("mycars_listview").contains("大众"));

		app.tap("delete_car_btn");
		// Deleting asks for confirmation; after 确定 the list has no rows left.
		app.tap("确定");
		assertEquals("", rows("mycars_listview"));
	}

	@Test
	public void newPasswordLogsInAndAWrongOldOneIsRefused() {
		JSONObject me = onMyTab();
		app.tap("updatepwd_panel");
		// 000000 is refused as the old password; 123456 is then accepted as the current one.
		app.type("oldpwd_et", "000000");
		app.type("newpwd1_et", "654321");
		app.type("newpwd2_et", "654321");
		app.tap("sure_btn");
		assertEquals("原密码错误!", app.toast());
		app.type("oldpwd_et", "123456");
		app.tap("sure_btn");
		assertEquals("密码更新成功!", app.toast());
		// After the change the app is back on the main screen, and the test then logs in on the
		// backend with the new password.
		assertEquals("com.solvevan.pinche.activity.NavMainActivity", app.top().getClass().getName());
		post("user/login.do", "userid", me.getString("userid"), "pwd", "654321");
	}

	@Test
	public void phoneViewsAreListedBothWays() {
		JSONObject he = register("老王", false);
		JSONObject me = onMyTab();
		// A record of me viewing his phone is written straight to the backend before the list
		// opens.
		post("user/saveCallPhoneRecord.do", "userid", me.getString("id"), "touserid", he.getString("id"));
		app.tap("visitme_record_panel");
		assertTrue(rows("visits_listview").contains("老王"));
		// The first tab lists him; the second tab (item2_tv) shows the other direction, where he
		// must not appear.
		app.tap("item2_tv");
		assertFalse(rows("visits_listview").contains("老王"));
	}

	@Test
	public void feedbackIsSentAndABlankOneRefused() {
		onMyTab();
		app.tap("feedback_panel");
		// Sending with an empty field is refused; the typed text is then sent.
		app.tap("feedback_btn");
		assertEquals("请输入反馈意见!", app.toast());
		app.type("feedback_et", "希望增加夜间模式");
		app.tap("feedback_btn");
		assertEquals("发送成功!", app.toast());
	}

	@Test
	public void updateIsOfferedOnlyForANewerBuildWhoseForeignSignatureIsRefused() throws Exception {
		// The update is advertised through system properties with version code 2 and served from a
		// temp file that holds plain text rather than an APK.
		File apk = File.createTempFile("pinche", ".apk");
		Files.write(apk.toPath(), "not this app".getBytes("UTF-8"));
		System.setProperty("update.apk", apk.getPath());
		System.setProperty("update.versioncode", "2");
		try {
			onMyTab();
			// The main screen offers the newer build; declining a free update just closes
			assertTrue(app.screen(), app.screen().contains("版本号:2"));
			app.tap("cancel_btn");
			app.tap("aboutus_panel");
			app.tap("checkversion_btn");
			assertTrue(app.screen(), app.screen().contains("发现新版本!"));
			app.tap("sure_btn");
			// Downloading that file fails, and 确定 closes the error.
			assertTrue(app.screen(), app.screen().contains("下载失败"));
			app.tap("确定");
		} finally {
			// Clearing in finally keeps the update settings from reaching later tests even when an
			// assertion above fails; afterwards the same check reports the current build as the
			// latest.
			System.clearProperty("update.apk");
			System.clearProperty("update.versioncode");
		}
		app.tap("checkversion_btn");
		assertEquals("当前版本是最新版本!", app.toast());
	}

	@Test
	public void blacklistIsReachedFromThePersonalCentre() {
		JSONObject he = register("老王", false), me = onMyTab();
		// The blacklist entry is written straight to the backend; the blocked panel must open
		// MyBlockedUI and list him.
		backend.blacklist(me.getString("id"), he.getString("id"));
		app.tap("blocked_panel");
		assertEquals(MyBlockedUI.class, app.top().getClass());
		assertTrue(app.screen(), app.screen().contains("老王"));
	}

	@Test
	public void pointRulesPageIsServedWithItsTitle() throws Exception {
		onMyTab();
		app.tap("user_setting_panel");
		app.tap("score_all_panel");
		assertEquals(WebviewUI.class, app.top().getClass());
		// Takes the URL the WebView last loaded and fetches it directly over HTTP, so the check is
		// made on the served page and its 积分规则 title.
		String url = shadowOf((WebView) app.view("my_webview")).getLastLoadedUrl();
		InputStream in = new URL(url).openStream();
		assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<title>积分规则</title>"));
		in.close();
	}

	// ---------------------------------------------------------------- rules and error paths

	@Test
	public void profileRefusesCallsToStrangersAndShowsNoMissingPhotoNorUnknownUser() {
		JSONObject me = register("小明", true), he = register("老王", false);
		signIn(me);
		openProfile(he);
		app.tap("callphone_btn");
		// Without a friendship the call button only shows a toast and sends no outside intent;
		// with the empty photourl the avatar tap reports that there is no image.
		assertEquals("您还不是对方的好友!不能拨打电话", app.toast());
		assertTrue(app.external.isEmpty());
		app.tap("user_head_img");
		assertEquals("无图像信息!", app.toast());

		// For an id the backend doesn't know, messaging reports that the user doesn't exist and
		// calling still fails on the friendship check.
		openProfile(JSONObject.parseObject("{id:'nobody',nickname:'无名'}"));
		app.tap("sendmessage_panel");
		assertEquals("用户不存在!", app.toast());
		app.tap("callphone_btn");
		assertEquals("您还不是对方的好友!不能拨打电话", app.toast());
	}

	@Test
	public void passwordChangeChecksItsFieldsBeforeAsking() {
		JSONObject me = onMyTab();
		app.tap("updatepwd_panel");
		// Each row holds old password, new password, repeat and expected toast: empty old, empty
		// new, a repeat that differs, and a five-character new password against the six-character
		// minimum.
		String[][] cases = { { "", "654321", "654321", "请输入原密码!" }, { "123456", "", "", "请输入新密码!" },
				{ "123456", "654321", "654322", "新密码请输入一致!" }, { "123456", "65432", "65432", "密码长度最少需要6位!" } };
		for (String[] c : cases) {
			app.type("oldpwd_et", c[0]);
			app.type("newpwd1_et", c[1]);
			app.type("newpwd2_et", c[2]);
			app.tap("sure_btn");
			assertEquals(c[3], app.toast());
		}
		// The original password must still log in, showing that none of the refused cases changed
		// it.
		post("user/login.do", "userid", me.getString("userid"), "pwd", "123456");
	}

	@Test
	public void driverLicenceNeedsANumberAndAPhotoFromTheGallery() {
		JSONObject me = onMyTab();
		app.tap("mycardinfo_panel");
		app.tap("drivercard_panel");
		// The save checks the number first and the photo second; only with both does it complete
		// and put the licence under review with flag 1.
		app.tap("save_btn");
		assertEquals("请输入驾驶证号码!", app.toast());
		app.type("driverlicense_et", "110101199001011234");
		app.tap("save_btn");
		assertEquals("请上传驾驶证照片!", app.toast());
		app.tap("driverlicense_panel");
		app.item("choose_listview", 1);
		app.tap("save_btn");
		assertEquals("操作完成", app.toast());
		JSONObject auth = detail(me).getJSONObject("authentication");
		assertEquals(1, auth.getIntValue("drivercodeverifyflag"));
		assertNotNull(auth.getString("drivercodepath"));
	}

	@Test
	public void preferenceFallsBackWhenItCannotBeSaved() {
		JSONObject me = onMyTab();
		app.tap("user_setting_panel");
		app.tap("user_pinchefav_panel");
		// A proxy on port 1 makes the app's request fail; the old value is put back in finally,
		// before detail() below uses the network again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			app.tap("fav_music_panel");
		} finally {
			System.setProperty("http.proxyPort", port);
		}
		assertEquals("网络异常!", app.toast());
		// After the failed save the switch shows closed again and the backend still holds false.
		assertEquals(R.drawable.icon_switch_close, image("fav_music_img"));
		assertEquals(false, detail(me).getBoolean("islikemusic"));
	}
}
