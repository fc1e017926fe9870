package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

/**
 * Base of the tests that need other users, plans and pushes. They are made through the backend
 * replacement's endpoints with the requests the app itself sends, never in its store.
 */
public abstract class SeededTest extends AppTestBase {

	/** Pushes reach the device within a tenth of a second. */
	@BeforeClass
	public static void pollPushesOften() {
		System.setProperty("jpush.poll.ms", "100");
	}

	@AfterClass
	public static void pollPushesAsUsual() {
		System.clearProperty("jpush.poll.ms");
	}

	/** This device's Android ID, the push alias of the user registered on it. */
	protected static String androidId() {
		return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/** Posts to the app API (or to a full URL) as the app does, expecting success. */
	protected static JSONObject post(String path, String... keysAndValues) {
		String[] keys = new String[keysAndValues.length / 2];
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = keysAndValues[2 * i];
			values[i] = keysAndValues[2 * i + 1];
		}
		JSONObject reply = JSON.parseObject(HttpPostClient.sendReq(path.startsWith("http:") ? path
				: Net.URL + "phoneapp/" + path, keys, values));
		assertEquals(path + ": " + reply, "1", reply.getString("type"));
		return reply;
	}

	/** Registers a user (on this device or on a phone of their own) and answers the login data. */
	protected static JSONObject register(String nickname, boolean onThisDevice) {
		String phone = newPhone();
		String code = post("user/getVerifyCodeByPhoneNum.do", "userid", phone).getJSONObject("data").getString("code");
		return post("user/register.do", "userid", phone, "verifycode", code, "pwd", "123456", "nickname", nickname,
				"sex", "1", "invitecode", "", "imei", "", "androidid", onThisDevice ? androidId() : "other-" + phone)
				.getJSONObject("data");
	}

	/** The stored login LoginActivity leaves behind; JPush keeps the alias it was given then. */
	protected static void signIn(JSONObject user) {
		SharedPreferencesUtil.putString("frist_boot", "1");
		SharedPreferencesUtil.putString("internal_id", user.getString("internalid"));
		SharedPreferencesUtil.putString("userid", user.getString("id"));
		SharedPreferencesUtil.putString("userno", user.getString("userid"));
		SharedPreferencesUtil.putString("invite_code", user.getString("belonginvitecode"));
		SharedPreferencesUtil.putString("user_token", user.getString("token"));
		SharedPreferencesUtil.putString("nickname", user.getString("nickname"));
		SharedPreferencesUtil.putString("userphotopath", user.getString("userphotopath"));
		JPushInterface.setAliasAndTags(RuntimeEnvironment.getApplication(), androidId(), null, null);
	}

	/** "yyyy-MM-dd" of the given time. */
	protected static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/**
	 * Publishes a plan from 断桥残雪 to 杭州东站 as step 3 of publishing sends it: usertype 1 drives,
	 * 2 rides; one daily plan per date, leaving at hour:minute. Answers the regular id.
	 */
	protected static String publish(JSONObject user, String usertype, String hour, String minute, String... dates) {
		JSONObject data = new JSONObject();
		data.put("startPoint", point("断桥残雪", 30.262594, 120.161245));
		data.put("endPoint", point("杭州东站", 30.294508, 120.223612));
		data.put("userType", usertype);
		data.put("listRegualarDateList", JSON.toJSON(dates));
		data.put("earlisthour", hour);
		data.put("earlistminute", minute);
		data.put("leavemember", 1);
		data.put("offerseatnum", 3);
		return post("myplan/savePlan.do?userid=" + user.getString("id"), "data", data.toJSONString()).getString("data");
	}

	private static JSONObject point(String name, double lat, double lng) {
		JSONObject p = new JSONObject();
		p.put("name", name);
		p.put("lat", lat);
		p.put("lng", lng);
		p.put("cityname", "杭州市");
		return p;
	}

	/** The user's daily plans in one of the record lists, e.g. "listMyToPublicPlans". */
	protected static JSONArray plans(JSONObject user, String list) {
		return post("myplan/" + list + ".do", "userid", user.getString("id"), "curPage", "1", "pageSize", "50")
				.getJSONArray("data");
	}

	/** The service the app started last of that class, once it has done its work. */
	@SuppressWarnings("unchecked")
	protected <T extends Service> T runService(Class<T> c) {
		app.settle();
		for (int i = app.services.size() - 1; i >= 0; i--) {
			final Service s = app.services.get(i);
			if (c.isInstance(s)) {
				assertTrue(app.await(() -> shadowOf(s).isStoppedBySelf()));
				return (T) s;
			}
		}
		throw new AssertionError(c.getSimpleName() + " was not started");
	}

	/** The texts of every row of a shown list, as its adapter binds them. */
	protected String rows(String listIdName) {
		AdapterView<?> list = (AdapterView<?>) app.view(listIdName);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), b);
			b.append('\n');
		}
		return b.toString();
	}

	/** The first row of a shown list that shows the text, as its adapter binds it. */
	protected View row(String listIdName, String text) {
		AdapterView<?> list = (AdapterView<?>) app.view(listIdName);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			StringBuilder b = new StringBuilder();
			texts(v, b);
			if (b.toString().contains(text)) {
				return v;
			}
		}
		throw new AssertionError("no row showing " + text + " in\n" + rows(listIdName));
	}

	protected static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}
}
