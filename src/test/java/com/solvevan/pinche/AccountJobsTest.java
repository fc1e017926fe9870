/*
 * Drives the app through the AppTestBase harness against the backend at Net.URL. It checks which
 * activity is on top, the last toast, and what is stored through SharedPreferencesUtil. Most tests
 * first create an account directly over HTTP with registered, which fetches a verification code
 * and posts the registration, then log in through the login screen with login. Each test takes its
 * phone number from newPhone.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.AppIntroduceActivity;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.center.AboutUsUI;
import com.solvevan.pinche.activity.reglogin.ForgetPwdActivity;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.activity.reglogin.RegStep1Activity;
import com.solvevan.pinche.activity.reglogin.RegStep2Activity;
import com.solvevan.pinche.activity.reglogin.RegStep3Activity;
import com.solvevan.pinche.activity.reglogin.UserSurveyActivity;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

/** Start-up and account jobs, from the app's start against the backend replacement. */
public class AccountJobsTest extends AppTestBase {

	private void assertTop(Class<?> c) {
		// app.screen() is the failure message, so a mismatch shows what was on screen.
		assertEquals(app.screen(), c, app.top().getClass());
	}

	private void assertToast(String text) {
		assertEquals(text, app.toast());
	}

	/** The launcher, with the introduction already seen. */
	private void launchSeen() {
		// A stored frist_boot of "1" makes launch skip the introduction, as the first test shows.
		SharedPreferencesUtil.putString("frist_boot", "1");
		app.launch();
		// Advancing the clock 2000 ms lets the start screen move on to the next activity.
		app.advance(2000);
	}

	/** A user registered the way the registration screens ask the server. */
	private static void registered(String phone, String pwd) {
		JSONObject code = HttpPostClient.sendReqJson(Net.URL + "phoneapp/user/getVerifyCodeByPhoneNum.do",
				new String[] { "userid" }, phone);
		JSONObject reg = HttpPostClient.sendReqJson(Net.URL + "phoneapp/user/register.do",
				new String[] { "os", "userid", "verifycode", "pwd", "sex", "nickname" },
				"1", phone, code.getJSONObject("data").getString("code"), pwd, "1", "小" + phone.substring(7));
		assertEquals("1", reg.getString("type"));
	}

	private void login(String phone, String pwd) {
		launchSeen();
		app.type("user_et", phone);
		app.type("userpwd_et", pwd);
		app.tap("login_btn");
	}

	@Test
	public void startRoutesByIntroductionAndStoredUser() {
		app.launch();
		app.advance(2000);
		assertTop(AppIntroduceActivity.class);
		// Three swipes reach the last introduction page, where a tap leads to login.
		for (int i = 0; i < 3; i++) {
			app.swipe("introduce_viewpager");
		}
		app.tap("introduce_viewpager");
		assertTop(LoginActivity.class);
		assertEquals("1", SharedPreferencesUtil.getString("frist_boot", ""));

		// A second launch skips the introduction, and a stored userid goes straight to the main
		// screen.
		app.launch();
		app.advance(2000);
		assertTop(LoginActivity.class);

		SharedPreferencesUtil.putString("userid", "u1");
		app.launch();
		app.advance(2000);
		assertTop(NavMainActivity.class);
	}

	@Test
	public void registerWithVerifyCode() {
		String phone = newPhone();
		launchSeen();
		app.tap("reg_panel");
		assertTop(RegStep1Activity.class);
		app.tap("send_smscode_btn");
		assertToast("请输入手机号!");
		app.type("phone_et", "1380000");
		app.tap("send_smscode_btn");
		assertToast("请输入正确的手机号!");
		app.type("phone_et", phone);
		app.tap("send_smscode_btn");
		assertToast("验证码将发送至您的手机，请注意查收！");
		// The code field holds the six-digit code after the request succeeds.
		String code = app.text("smscode_et");
		assertEquals(6, code.length());
		// Picks a six-digit code that differs from the real one.
		app.type("smscode_et", code.equals("000000") ? "000001" : "000000");
		app.tap("button_right");
		assertToast("验证码错误!");
		app.type("smscode_et", code);
		app.tap("button_right");
		assertTop(RegStep2Activity.class);

		// The agreement starts ticked. The first tap unticks it, which next_btn refuses; the
		// second tap ticks it again.
		app.tap("protocol_img");
		app.tap("next_btn");
		assertToast("是否已同意协议?");
		app.tap("protocol_img");
		app.tap("next_btn");
		assertToast("请输入昵称!");
		app.type("nickname_et", "小王");
		app.type("password_et1", " 12 ");
		app.tap("next_btn");
		assertToast("密码长度最少需要6位!");
		app.type("password_et1", "secret1");
		app.tap("next_btn");
		assertToast("注册成功!");
		assertTop(RegStep3Activity.class);
		assertNotEquals("", SharedPreferencesUtil.getString("userid", ""));
		assertEquals(phone, SharedPreferencesUtil.getString("userno", ""));

		// the phone is taken now
		JSONObject again = HttpPostClient.sendReqJson(Net.URL + "phoneapp/user/getVerifyCodeByPhoneNum.do",
				new String[] { "userid" }, phone);
		// Type "0" on a new code request shows the number is now taken.
		assertEquals("0", again.getString("type"));
	}

	@Test
	public void surveyAfterRegistration() {
		String phone = newPhone();
		registered(phone, "secret1");
		login(phone, "secret1");
		// RegStep3Activity is opened directly above the logged-in screen to reach the survey.
		app.start(new android.content.Intent(app.top(), RegStep3Activity.class), null, -1);
		app.tap("survey_btn");
		assertTop(UserSurveyActivity.class);
		app.tap("网络");
		app.tap("微信");
		app.tap("submit_btn");
		assertTop(NavMainActivity.class);
	}

	@Test
	public void loginChecksThePassword() {
		String phone = newPhone();
		registered(phone, "secret1");
		launchSeen();
		app.tap("login_btn");
		assertToast("请输入用户名!");
		app.type("user_et", phone);
		app.tap("login_btn");
		assertToast("请输入密码!");
		app.type("userpwd_et", "wrong11");
		app.tap("login_btn");
		String refused = app.toast();
		// The refusal text only has to mention 密码, not match exactly.
		assertTrue(refused, refused.contains("密码"));
		assertTop(LoginActivity.class);
		app.type("userpwd_et", "secret1");
		app.tap("login_btn");
		assertTop(NavMainActivity.class);
		assertEquals(phone, SharedPreferencesUtil.getString("userno", ""));
		assertNotEquals("", SharedPreferencesUtil.getString("user_token", ""));
	}

	@Test
	public void forgottenPasswordIsReset() {
		String phone = newPhone();
		registered(phone, "secret1");
		launchSeen();
		app.type("user_et", phone);
		app.tap("forgetpwd_panel");
		assertTop(ForgetPwdActivity.class);
		app.tap("next_btn");
		assertToast("验证码不能为空!");
		app.tap("send_smscode_btn");
		assertEquals(6, app.text("smscode_et").length());
		app.tap("next_btn");
		assertToast("密码不能为空!");
		app.type("pwd1_et", "new1");
		app.tap("next_btn");
		assertToast("密码长度最少需要6位!");
		app.type("pwd1_et", "newpass1");
		app.tap("next_btn");
		assertToast("密码修改成功!");
		assertTop(LoginActivity.class);
		app.type("userpwd_et", "newpass1");
		app.tap("login_btn");
		assertTop(NavMainActivity.class);
	}

	@Test
	public void logoutKeepsOnlyThePhone() {
		String phone = newPhone();
		registered(phone, "secret1");
		login(phone, "secret1");
		app.tap("nav_p5");
		app.tap("关于我们");
		assertTop(AboutUsUI.class);
		app.tap("logout_btn");
		app.tap("确定");
		assertTop(LoginActivity.class);
		assertEquals("", SharedPreferencesUtil.getString("userid", ""));
		// Logging out clears userid, but the login form still shows the phone.
		assertEquals(phone, app.text("user_et"));
	}

	@Test
	public void tabsSwitchAndFirstBackWarns() {
		String phone = newPhone();
		registered(phone, "secret1");
		login(phone, "secret1");
		NavMainActivity nav = (NavMainActivity) app.top();
		String[][] tabs = { { "nav_p3", "MyRecordFragment" }, { "nav_p4", "MyAContactFragment" },
				{ "nav_p5", "UCenterFragment" }, { "nav_p1", "MainMapFragment" } };
		for (String[] tab : tabs) {
			app.tap(tab[0]);
			assertEquals(tab[1], nav.getSupportFragmentManager().findFragmentById(R.id.fragment_content_main)
					.getClass().getSimpleName());
		}
		app.back();
		assertToast("再按一次, 退出程序");
		// Waiting 2100 ms lets the first back press expire, so the second warns again instead of
		// exiting.
		app.advance(2100);
		app.back();
		assertToast("再按一次, 退出程序");
		assertFalse(nav.isFinishing());
	}

	@Test
	public void startSynchronisesTheClockWithoutWarning() {
		launchSeen();
		// Only checks that the latest toast is not the clock warning.
		assertNotEquals("您的手机时间不准确!", app.toast());
	}

	/** The stored token goes out with every request; once replaced, the user is sent to login. */
	@Test
	public void loginElsewhereLogsOut() {
		String phone = newPhone();
		registered(phone, "secret1");
		SharedPreferencesUtil.putString("version_flag", "test");
		login(phone, "secret1");
		String token = SharedPreferencesUtil.getString("user_token", "");
		// the same account logs in on another phone, which replaces this phone's token
		SharedPreferencesUtil.putString("user_token", "");
		JSONObject other = HttpPostClient.sendReqJson(Net.URL + "phoneapp/user/login.do",
				new String[] { "userid", "pwd", "os", "androidid" }, phone, "secret1", "1", "other-phone");
		assertEquals("1", other.getString("type"));
		SharedPreferencesUtil.putString("user_token", token);
		app.tap("nav_p4");
		// The contacts tab's next server request brings up the logged-elsewhere dialog.
		assertTrue(app.screen(), app.screen().contains("当前用户已在其它设备登录!"));
		app.tap("确定");
		assertTop(LoginActivity.class);
		assertEquals("", SharedPreferencesUtil.getString("userid", ""));
		assertEquals("", SharedPreferencesUtil.getString("user_token", ""));
		// Being sent to login clears userid and the token but keeps userno and unrelated settings
		// such as version_flag.
		assertEquals(phone, SharedPreferencesUtil.getString("userno", ""));
		assertEquals("test", SharedPreferencesUtil.getString("version_flag", ""));
	}
}
