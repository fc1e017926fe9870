package com.solvevan.pinche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app the way the Android host does: starts the activities that the app asks for (each
 * Intent passes through a Parcel, as between real activities), keeps their back stack, hands results
 * back, waits for background work and reads what the screen shows.
 */
public class AppDriver {

	static class Entry {
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode = -1;
		Intent intent;
	}

	public final List<Entry> stack = new ArrayList<Entry>();
	/** The services the app started, run as the host runs them (an IntentService on its own thread). */
	public final List<Service> services = new ArrayList<Service>();
	/** Intents for other apps (dialer, SMS, browser...), which this host does not run. */
	public final List<Intent> external = new ArrayList<Intent>();
	private int toasts = 0;

	/**
	 * The device: a phone's screen (Robolectric's default 320x470dp is too short for the app's date
	 * windows), an SD card, a media store and an Android ID (the app's push alias), and it is touched.
	 */
	public AppDriver() {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, Long.toHexString(System.nanoTime()));
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** Starts the app from the manifest's launcher intent. */
	public Activity launch() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent, null, -1);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent sent, Activity caller, int requestCode) {
		Intent intent = parcel(sent);
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Entry same = find(c);
			if (same != null && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || singleTask(intent))) {
				while (top() != same.controller.get()) {
					top().finish();
					pop();
				}
				same.controller.newIntent(intent);
				same.controller.resume();
				return same.controller.get();
			}
			if (top() != null && !top().isFinishing()) {
				stack.get(stack.size() - 1).controller.pause();
			}
			Entry e = new Entry();
			e.controller = Robolectric.buildActivity(c, intent);
			e.caller = caller;
			e.requestCode = requestCode;
			e.intent = intent;
			stack.add(e);
			e.controller.setup();
			// the window reports its focused view, as Android's does
			final ShadowActivity sa = shadowOf(e.controller.get());
			View decor = e.controller.get().getWindow().getDecorView();
			sa.setCurrentFocus(decor.findFocus());
			decor.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
				public void onGlobalFocusChanged(View oldFocus, View newFocus) {
					sa.setCurrentFocus(newFocus);
				}
			});
			return e.controller.get();
		} catch (ClassNotFoundException ex) {
			throw new IllegalStateException(ex);
		}
	}

	private boolean singleTask(Intent intent) {
		try {
			ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.getActivityInfo(intent.getComponent(), 0);
			return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Entry find(Class<?> c) {
		for (Entry e : stack) {
			if (e.controller.get().getClass() == c && !e.controller.get().isFinishing()) {
				return e;
			}
		}
		return null;
	}

	static Intent parcel(Intent in) {
		Parcel p = Parcel.obtain();
		try {
			in.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Removes the top activity, handing its result to the one that started it for a result. */
	private void pop() {
		Entry e = stack.remove(stack.size() - 1);
		try {
			e.controller.pause().stop().destroy();
		} catch (RuntimeException ignored) {
			// already paused or destroyed by the app itself
		}
		result(e);
	}

	/** Hands a finished activity's result to the one that started it for a result. */
	private static void result(Entry e) {
		ShadowActivity sa = shadowOf(e.controller.get());
		if (e.caller != null && e.requestCode >= 0 && !e.caller.isFinishing()) {
			deliver(e.caller, e.requestCode, sa.getResultCode(), sa.getResultIntent());
		}
	}

	private static void deliver(Activity caller, int requestCode, int resultCode, Intent data) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(caller, requestCode, resultCode, data == null ? null : parcel(data));
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * The device's camera, gallery and crop apps: each answers its request as those apps do, with a
	 * small plain picture it makes. The camera writes it where the request asks (else returns it in
	 * "data"), the gallery returns one it stored in the media store, the crop returns the picture it
	 * was given scaled to the size asked, in "data". The caller is paused meanwhile.
	 */
	private boolean picture(ShadowActivity.IntentForResult req) {
		Intent in = req.intent;
		String action = in.getAction();
		boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
		boolean gallery = Intent.ACTION_PICK.equals(action) && in.getType() != null && in.getType().startsWith("image/");
		if (!camera && !gallery && !"com.android.camera.action.CROP".equals(action)) {
			return false;
		}
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Intent data = new Intent();
		try {
			if (gallery) {
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
				OutputStream out = new FileOutputStream(file);
				plain(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				data.setData(MediaStore.scanFile(resolver, file));
			} else if (camera) {
				Uri output = in.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (output == null) {
					data.putExtra("data", plain(160, 120));
				} else {
					OutputStream out = resolver.openOutputStream(output);
					plain(640, 480).compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
			} else {
				InputStream src = resolver.openInputStream(in.getData());
				Bitmap bm = BitmapFactory.decodeStream(src);
				src.close();
				// the centred frame of the aspect asked, the one a crop app offers first
				int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0), w = bm.getWidth(), h = bm.getHeight();
				if (ax > 0 && ay > 0) {
					w = Math.min(w, h * ax / ay);
					h = Math.min(h, w * ay / ax);
				}
				bm = Bitmap.createBitmap(bm, (bm.getWidth() - w) / 2, (bm.getHeight() - h) / 2, w, h);
				data.putExtra("data", Bitmap.createScaledBitmap(bm, in.getIntExtra("outputX", w), in.getIntExtra("outputY", h), true));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> caller = stack.get(stack.size() - 1).controller;
		caller.pause();
		deliver(caller.get(), req.requestCode, Activity.RESULT_OK, data);
		caller.resume();
		return true;
	}

	private static Bitmap plain(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.rgb(90, 140, 200));
		return bm;
	}

	/**
	 * The media store: it answers a scan of a file with the file's content Uri, and opens and
	 * queries the files it holds by that Uri, as the platform's media provider does.
	 */
	public static class MediaProvider extends ContentProvider {
		private final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				File f = new File(arg);
				if (!files.contains(f)) {
					files.add(f);
				}
				out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (files.indexOf(f) + 1)));
			}
			return out;
		}

		private File file(Uri uri) {
			int i = Integer.parseInt(uri.getLastPathSegment()) - 1;
			return i < files.size() ? files.get(i) : null;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File f = file(uri);
			if (f == null) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			File f = file(uri);
			if (f != null) {
				c.addRow(new Object[] { uri.getLastPathSegment(), f.getAbsolutePath() });
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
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

	/** Follows what the app did: finished activities leave, started ones and services come up. */
	@SuppressWarnings("unchecked")
	private boolean follow() {
		boolean moved = false;
		Intent si;
		while ((si = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			try {
				Class<? extends Service> c = (Class<? extends Service>) Class.forName(si.getComponent().getClassName());
				services.add(Robolectric.buildService(c, si).create().startCommand(0, services.size() + 1).get());
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			moved = true;
		}
		for (int i = stack.size() - 2; i >= 0; i--) {
			if (stack.get(i).controller.get().isFinishing()) {
				Entry e = stack.remove(i);
				try {
					e.controller.destroy();
				} catch (RuntimeException ignored) {
				}
				result(e);
				moved = true;
			}
		}
		ShadowActivity.IntentForResult next;
		while ((next = nextStarted()) != null) {
			if (next.intent.getComponent() == null) {
				if (!picture(next)) {
					external.add(next.intent);
				}
			} else {
				start(next.intent, top(), next.requestCode);
			}
			moved = true;
		}
		if (!stack.isEmpty() && top().isFinishing()) {
			pop();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).controller.resume();
			}
			moved = true;
		}
		return moved;
	}

	private ShadowActivity.IntentForResult nextStarted() {
		Activity t = top();
		if (t == null) {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i == null ? null : new ShadowActivity.IntentForResult(i, -1, null);
		}
		return shadowOf(t).getNextStartedActivityForResult();
	}

	private static int activeTasks() {
		Executor e = AsyncTask.THREAD_POOL_EXECUTOR;
		return e instanceof ThreadPoolExecutor ? ((ThreadPoolExecutor) e).getActiveCount() : 0;
	}

	/** Runs the main looper and waits for background work until the app is quiet. */
	public void settle() {
		long quiet = -1;
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = follow() || !shadowOf(Looper.getMainLooper()).isIdle() || activeTasks() > 0
					|| servicesBusy();
			long now = System.currentTimeMillis();
			if (busy) {
				quiet = -1;
			} else if (quiet < 0) {
				quiet = now;
			} else if (now - quiet >= 250) {
				return;
			}
			sleep(20);
		}
	}

	/** Waits until the condition holds, running the main looper meanwhile. */
	public boolean await(java.util.concurrent.Callable<Boolean> cond) {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			try {
				if (Boolean.TRUE.equals(cond.call())) {
					return true;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			sleep(20);
		}
		return false;
	}

	/**
	 * Lets the app's clock run on by the given time, a frame at a time: as a phone's draw pass does, each
	 * frame moves on the shown views' scrolls (a pager turning to the page of a tapped tab).
	 */
	public void advance(long ms) {
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, ms - t)));
			for (View root : roots()) {
				computeScrolls(root);
			}
		}
		settle();
	}

	private static void computeScrolls(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		v.computeScroll();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			computeScrolls(((ViewGroup) v).getChildAt(i));
		}
	}

	private boolean servicesBusy() {
		for (Service s : services) {
			if (s instanceof IntentService && !shadowOf(s).isStoppedBySelf()) {
				return true;
			}
		}
		return false;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources()
				.getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<View>();
		// the top activity's shown popup windows (menus, drop-downs) lie over it, the last shown on top
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		for (String name : wm.getViewRootNames()) {
			View v = wm.getRootView(name);
			if (v != null && v.getClass().getName().startsWith(PopupWindow.class.getName()) && v.isShown() && top() != null
					&& ((WindowManager.LayoutParams) v.getLayoutParams()).token == top().getWindow().getDecorView().getWindowToken()) {
				roots.add(0, v);
			}
		}
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) {
				roots.add(d.getWindow().getDecorView());
			}
		}
		if (top() != null) {
			roots.add(top().getWindow().getDecorView());
		}
		return roots;
	}

	/** A shown view by id name or by its text, looked up in showing dialogs first. */
	public View view(String idOrText) {
		int id = id(idOrText);
		for (View root : roots()) {
			View v = id != 0 ? onScreen(root, id) : null;
			if (v == null && id != 0) {
				v = root.findViewById(id);
			}
			if (v == null) {
				v = byText(root, idOrText);
			}
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no view '" + idOrText + "' on " + screen());
	}

	/** The view with that id, not looked for on a pager's other pages, or null. */
	private static View onScreen(View v, int id) {
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = offPage(v, ((ViewGroup) v).getChildAt(i)) ? null : onScreen(((ViewGroup) v).getChildAt(i), id);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** A pager's other pages are beside the screen. */
	private static boolean offPage(View parent, View c) {
		return parent instanceof ViewPager && (c.getRight() <= parent.getScrollX() || c.getLeft() >= parent.getScrollX() + parent.getWidth());
	}

	private static View byText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = byText(g.getChildAt(i), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/**
	 * A touch at the view's centre, as a finger gives it, once the view is scrolled into sight; a view
	 * out of sight is clicked.
	 */
	public void tap(String idOrText) {
		touch(view(idOrText));
	}

	private void touch(View v) {
		if (v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true)) {
			settle();
		}
		View root = v.getRootView();
		int[] at = new int[2], base = new int[2];
		v.getLocationInWindow(at);
		root.getLocationInWindow(base);
		float x = at[0] - base[0] + v.getWidth() / 2f;
		float y = at[1] - base[1] + v.getHeight() / 2f;
		if (v.isShown() && v.getWidth() > 0 && x < root.getWidth() && y < root.getHeight()) {
			long t = android.os.SystemClock.uptimeMillis();
			root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
			// a list clicks its row once the row has shown itself pressed
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
		} else {
			v.performClick();
		}
		settle();
	}

	/** Swipes a pager on to its next page. */
	public void swipe(String pagerIdName) {
		ViewPager pager = (ViewPager) view(pagerIdName);
		pager.setCurrentItem(pager.getCurrentItem() + 1, false);
		settle();
	}

	public void type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		settle();
	}

	/** A touch on a list's row, once the list has brought it into sight. */
	@SuppressWarnings("rawtypes")
	public void item(String listIdName, int position) {
		AdapterView list = (AdapterView) view(listIdName);
		list.setSelection(position);
		settle();
		touch(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** A tap on the latest notification showing this text: its content intent is sent, as the status bar does. */
	public void tapNotification(String text) throws android.app.PendingIntent.CanceledException {
		List<android.app.Notification> all = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (text.equals(String.valueOf(all.get(i).extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
				all.get(i).contentIntent.send();
				settle();
				return;
			}
		}
		throw new AssertionError("no notification '" + text + "' on " + screen());
	}

	/** The Back key, pressed and released. */
	public void back() {
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	/** The latest toast shown since the last call, or null. */
	public String toast() {
		if (ShadowToast.shownToastCount() == toasts) {
			return null;
		}
		toasts = ShadowToast.shownToastCount();
		Toast t = ShadowToast.getLatestToast();
		if (t.getView() != null) {
			List<String> texts = new ArrayList<String>();
			collect(t.getView(), texts, false);
			return texts.isEmpty() ? "" : texts.get(0);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The top activity, the texts the user sees on it and its showing dialogs, and the last toast. */
	public String screen() {
		StringBuilder b = new StringBuilder();
		b.append(top() == null ? "(no activity)" : top().getClass().getName());
		for (View root : roots()) {
			List<String> texts = new ArrayList<String>();
			collect(root, texts, true);
			b.append(root == (top() == null ? null : top().getWindow().getDecorView()) ? "\n  screen: " : "\n  dialog: ");
			b.append(texts);
		}
		String t = toast();
		if (t != null) {
			b.append("\n  toast: ").append(t);
		}
		return b.toString();
	}

	private static void collect(View v, List<String> out, boolean shown) {
		if (shown && !v.isShown()) {
			return;
		}
		if (v instanceof EditText) {
			EditText e = (EditText) v;
			out.add("[" + (e.getText().length() > 0 ? e.getText() : e.getHint() == null ? "" : e.getHint()) + "]");
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (!shown || !offPage(v, g.getChildAt(i))) {
					collect(g.getChildAt(i), out, shown);
				}
			}
		}
	}

	/** Draws the top window (and a showing dialog over it) into a PNG file. */
	public File screenshot(File file) throws Exception {
		View decor = top().getWindow().getDecorView();
		int w = Math.max(1, decor.getWidth());
		int h = Math.max(1, decor.getHeight());
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		decor.draw(canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.getWindow() != null) {
				View dv = d.getWindow().getDecorView();
				canvas.save();
				canvas.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
