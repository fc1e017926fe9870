package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.AppIntroduceActivity;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.entity.GuidePager;
import com.solvevan.pinche.service.GuideSynService;
import com.solvevan.pinche.service.PlanTipsService;
import com.solvevan.pinche.service.UploadCrashLogService;
import com.solvevan.pinche.utils.FileUtils;
import com.solvevan.pinche.utils.GuideCfgUtils;
import com.solvevan.pinche.utils.NotifycationApi;
import com.solvevan.pinche.utils.SharedPreferencesUtil;
import com.solvevan.pinche.utils.UrlPatternUtils;

/** The background jobs: crash logs, plan reminders, guide pages (the address book upload is in ContactJobsTest). */
public class ServicesTest extends SeededTest {

	private static final FileFilter LOGS = f -> f.getName().endsWith(".log");

	@After
	public void removeGuide() {
		File[] files = new File(FileUtils.GUIDE_IMAGE_PATH).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	private void startSignedIn(JSONObject me) {
		signIn(me);
		app.launch();
		app.advance(2000);
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void crashIsLoggedAndUploadedWhenTheMainScreenStarts() throws Exception {
		final File dir = new File(FileUtils.ERROR_LOG_PATH);
		File[] old = dir.listFiles(LOGS);
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Thread t = new Thread(() -> {
			throw new IllegalStateException("测试崩溃");
		});
		t.start();
		t.join();
		File[] logs = dir.listFiles(LOGS);
		assertEquals(1, logs.length);
		Scanner s = new Scanner(logs[0], "UTF-8").useDelimiter("\\A");
		assertTrue(s.next().contains("java.lang.IllegalStateException: 测试崩溃"));
		s.close();

		startSignedIn(register("小明", true));
		runService(UploadCrashLogService.class);
		assertTrue(app.await(() -> dir.listFiles(LOGS).length == 0));
	}

	@Test
	public void planReminderShowsForTheDuePlanOnlyAndOnce() {
		JSONObject me = register("小明", true);
		JSONObject rider = register("老王", false);
		long soon = System.currentTimeMillis() + 10 * 60000L, later = soon + 7 * 86400000L;
		String hour = new SimpleDateFormat("HH").format(new Date(soon));
		String minute = new SimpleDateFormat("mm").format(new Date(soon));
		String myRegular = publish(me, "1", hour, minute, day(soon), day(later));
		publish(rider, "2", hour, minute, day(soon), day(later));
		JSONArray mine = plans(me, "listMyToPublicPlans"), theirs = plans(rider, "listMyToPublicPlans");
		for (int i = 0; i < 2; i++) {
			post("myplan/myPlanApply.do", "userid", rider.getString("id"), "planid", theirs.getJSONObject(i).getString("id"),
					"toplanid", mine.getJSONObject(i).getString("id"), "combinetype", "2");
		}
		post("myplan/applyAgreeOrRefuse.do", "userid", me.getString("id"), "command", "1",
				"regularid", rider.getString("id"), "toregularid", myRegular, "combinetype", "2");

		// the unexecuted plans list hands its rows to ClockTask, which starts the scan
		startSignedIn(me);
		app.tap("nav_p3");
		app.tap("unexecutors_panel");
		runService(PlanTipsService.class);
		// the app's own notification, beside the pushed notices of his applications
		assertTrue(app.await(() -> shadowOf(notifications()).getNotification(NotifycationApi.APP_ID) != null));
		Notification n = shadowOf(notifications()).getNotification(NotifycationApi.APP_ID);
		String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(text, text.startsWith(day(soon) + " " + hour + ":" + minute + " 从断桥残雪到杭州东站"));
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		long due = later / 60000 * 60000 - PlanTipsService.TIPS_BEFORE;
		assertEquals(due, shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());

		// a second scan, as that alarm or another visit to the list makes, reminds no plan again
		notifications().cancelAll();
		RuntimeEnvironment.getApplication().startService(
				new Intent(RuntimeEnvironment.getApplication(), PlanTipsService.class).setAction("SCANNER"));
		runService(PlanTipsService.class);
		assertNull(shadowOf(notifications()).getNotification(NotifycationApi.APP_ID));
	}

	@Test
	public void guideSyncStoresImagesBeforeItsConfigAndTheFirstScreensUseThem() {
		// PincheApplication starts the sync when it finds WIFI
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), GuideSynService.class));
		runService(GuideSynService.class);
		final File cfg = new File(FileUtils.GUIDE_IMAGE_PATH + GuideCfgUtils.CFG_FILE);
		assertTrue(app.await(cfg::exists));
		GuidePager guide = GuideCfgUtils.getGuidePager();
		int pages = guide.guideList.size();
		assertTrue(pages > 0);
		for (int i = 0; i < guide.guideList.size(); i++) {
			assertTrue(new File(FileUtils.GUIDE_IMAGE_PATH + UrlPatternUtils.getPattern(guide.guideList.getString(i))).exists());
		}
		File welcome = new File(FileUtils.GUIDE_IMAGE_PATH + UrlPatternUtils.getPattern(guide.welcomePager));

		app.launch();
		app.settle();
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) app.view("welcome_img")).getDrawable();
		assertEquals(BitmapFactory.decodeFile(welcome.getPath()).getWidth(), shown.getBitmap().getWidth());
		assertEquals(String.valueOf(guide.delayTime), SharedPreferencesUtil.getString("welcome_page_delay", ""));
		app.advance(2000);
		assertEquals(AppIntroduceActivity.class, app.top().getClass());
		ViewPager pager = (ViewPager) app.view("introduce_viewpager");
		assertEquals(pages, pager.getAdapter().getCount());
		pager.setCurrentItem(pages - 1, false);
		app.settle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		app.settle();
		assertEquals(LoginActivity.class, app.top().getClass());
	}

	/** The phone's address book: one phone row per entry {name, number}. */
	public static class AddressBook extends ContentProvider {
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (int i = 0; i < rows.length; i++) {
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++) {
					String col = projection[k];
					row[k] = "display_name".equals(col) ? rows[i][0] : "data1".equals(col) ? rows[i][1]
							: "sort_key".equals(col) ? rows[i][0] : (Object) (i + 1);
				}
				c.addRow(row);
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
