package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.WelcomeActivity;
import com.solvevan.pinche.activity.center.UserSettingUI;
import com.solvevan.pinche.activity.publish.PublishPincheStep1Activity;
import com.solvevan.pinche.activity.record.MyPublishActivity;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.activity.reglogin.RegStep2Activity;
import com.solvevan.pinche.activity.reglogin.UserProtocolUI;
import com.solvevan.pinche.dialog.FlippingLoadingDialog;
import com.solvevan.pinche.entity.PlacePoi;
import com.solvevan.pinche.net.HttpPostClient;
import com.solvevan.pinche.net.Net;
import com.solvevan.pinche.widget.WheelView;
import com.solvevan.pinche.widget.XListView;

/** The pickers, lists, pages and photo helpers as the app's screens use them. */
public class WidgetsTest extends SeededTest {

	private JSONObject signedIn() {
		JSONObject me = register("小明", true);
		signIn(me);
		// the preferences UserFavUI sends, which the profile screen reads as booleans
		HttpPostClient.sendReqFile(Net.URL + "phoneapp/user/uploadUserImage.do", null, null,
				new String[] { "userid", "likemusic", "likepet", "smoke" }, new String[] { me.getString("id"), "0", "1", "0" });
		return me;
	}

	private Activity start(Class<? extends Activity> c, Intent extras) {
		Activity a = app.start(extras.setClass(RuntimeEnvironment.getApplication(), c), null, -1);
		app.settle();
		return a;
	}

	/** Taps a row of the showing list without following what it starts. */
	private void tapRow(String listIdName, String text) {
		AdapterView<?> list = (AdapterView<?>) app.view(listIdName);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void provinceAndCityArePickedInTurnAndSaved() {
		signedIn();
		start(UserSettingUI.class, new Intent());
		app.tap("province_name_tv");
		tapRow("choose_listview", "浙江省");
		app.settle();
		tapRow("choose_listview", "杭州市");
		app.settle();
		assertEquals("浙江省   杭州市", app.text("province_name_tv"));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		app.back();
		start(UserSettingUI.class, new Intent());
		assertEquals("浙江省    杭州市", app.text("province_name_tv"));
	}

	/** Drags a wheel by whole items (down: earlier items) and lets go without a fling. */
	private void drag(String wheelIdName, int items) {
		WheelView w = (WheelView) app.view(wheelIdName);
		float d = items * w.TEXT_SIZE * 2;
		long t = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5000, 0));
		for (int ms = 100; ms < 1000; ms += 100) {
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_MOVE, 50, 5000 + d, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 5000 + d, 0));
		app.advance(1000);
	}

	private String wheel(String wheelIdName) {
		WheelView w = (WheelView) app.view(wheelIdName);
		return w.getAdapter().getItem(w.getCurrentItem());
	}

	@Test
	public void birthdayWheelsWrapClampAndKeepTheDay() {
		signedIn();
		start(UserSettingUI.class, new Intent());
		app.tap("brithday_tv");
		Calendar now = Calendar.getInstance();
		// the year does not wrap: dragging past 1900 stops there
		drag("year_wheelview", now.get(Calendar.YEAR) - 1900 + 5);
		assertEquals("1900", wheel("year_wheelview"));
		drag("year_wheelview", -90);
		assertEquals("1990", wheel("year_wheelview"));
		WheelView day = (WheelView) app.view("day_wheelview");
		drag("day_wheelview", -(14 - day.getCurrentItem()));
		assertEquals("15", wheel("day_wheelview"));
		// the month wraps from 12 to 01; a new month's days keep the day, or end at its last
		drag("month_wheelview", -(12 - now.get(Calendar.MONTH)));
		assertEquals("01", wheel("month_wheelview"));
		assertEquals("15", wheel("day_wheelview"));
		drag("day_wheelview", -16);
		assertEquals("31", wheel("day_wheelview"));
		drag("month_wheelview", -2);
		assertEquals("31", wheel("day_wheelview"));
		drag("month_wheelview", 1);
		assertEquals("02", wheel("month_wheelview"));
		assertEquals("28", wheel("day_wheelview"));
		app.tap("sure_btn");
		assertEquals("1990-02-28", app.text("brithday_tv"));
		// a leap year's February ends at the 29th
		app.tap("brithday_tv");
		drag("year_wheelview", now.get(Calendar.YEAR) - 1992);
		drag("month_wheelview", now.get(Calendar.MONTH) - 1);
		day = (WheelView) app.view("day_wheelview");
		drag("day_wheelview", day.getCurrentItem() - 28);
		assertEquals("29", wheel("day_wheelview"));
		app.tap("sure_btn");
		assertEquals("1992-02-29", app.text("brithday_tv"));
	}

	private int planRows() {
		ListAdapter a = ((XListView) app.view("record_listview")).getAdapter();
		return ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	@Test
	public void publishedPlansPageInOnLoadMoreAndRenewOnPullDown() {
		JSONObject me = signedIn();
		long day = 86400000L, now = System.currentTimeMillis();
		String[] dates = new String[11];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = day(now + (i + 2) * day);
		}
		publish(me, "1", "08", "00", dates);
		start(MyPublishActivity.class, new Intent().putExtra("fragment", true).putExtra("publish", "true")
				.putExtra("inPublish", 11).putExtra("unPublish", 0));
		assertEquals(10, planRows());
		assertEquals(View.VISIBLE, app.view("xlistview_footer_content").getVisibility());

		// tapping the footer loads the next page; a short page hides the footer
		View footer = (View) app.view("xlistview_footer_content").getParent().getParent();
		footer.performClick();
		app.settle();
		assertEquals(11, planRows());
		assertEquals(View.GONE, app.view("xlistview_footer_content").getVisibility());

		// pulling the list down reloads the first page, which now starts with a new plan
		publish(me, "1", "07", "30", day(now + day));
		XListView list = (XListView) app.view("record_listview");
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + 40 * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 410, 0));
		assertEquals("正在加载...", app.text("xlistview_header_hint_textview"));
		app.settle();
		assertEquals(10, planRows());
		assertTrue(rows("record_listview").contains(day(now + day) + " 07:30"));
		assertEquals("下拉刷新", app.text("xlistview_header_hint_textview"));
		assertEquals("刚刚", app.text("xlistview_header_time"));
		assertEquals(View.VISIBLE, app.view("xlistview_footer_content").getVisibility());
	}

	@Test
	public void loadingDialogShowsItsTextWhileSigningIn() {
		JSONObject me = register("小明", true);
		start(LoginActivity.class, new Intent());
		app.type("user_et", me.getString("userid"));
		app.type("userpwd_et", "123456");
		app.view("login_btn").performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FlippingLoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("登录中...", app.text("loadingdialog_htv_text"));
		app.settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(NavMainActivity.class, app.top().getClass());
	}

	@Test
	public void userAgreementPageShows() {
		start(RegStep2Activity.class, new Intent().putExtra("phone", newPhone()).putExtra("code", "123456"));
		app.tap("protocal_panel");
		assertEquals(UserProtocolUI.class, app.top().getClass());
		assertTrue(app.text("user_protocol_tv").contains("注册即表示您同意以下条款"));
	}

	@Test
	public void splashAsksTheLauncherForAShortcutToItself() {
		app.launch();
		Intent shortcut = null;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				shortcut = sent;
			}
		}
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
				shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		app.back();
		app.start(opens, null, -1);
		assertEquals(WelcomeActivity.class, app.top().getClass());
	}

	@Test
	public void publishingCalendarTurnsMonthsWithItsNeighboursAlive() {
		signedIn();
		PlacePoi start = new PlacePoi(), end = new PlacePoi();
		start.name = "断桥残雪";
		start.cityname = end.cityname = "杭州市";
		start.lat = 30.262594;
		start.lng = 120.161245;
		end.name = "杭州东站";
		end.lat = 30.294508;
		end.lng = 120.223612;
		start(PublishPincheStep1Activity.class, new Intent().putExtra("startPt", start).putExtra("endPt", end));
		ViewPager pager = (ViewPager) app.view("vertical_viewpager");
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		app.settle();
		Calendar next = Calendar.getInstance();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(next.getTime()), app.text("calendar_month_tv"));
		FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
		assertNotNull(pages.getItem(0).getView());
		assertNotNull(pages.getItem(1).getView());
		assertNotNull(pages.getItem(2).getView());
	}
}
