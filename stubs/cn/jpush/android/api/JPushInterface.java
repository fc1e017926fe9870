// Stand-in for the JPush Android client (not served): the push service. Once init has run and an
// alias is set, a daemon thread asks the push queue for that alias every jpush.poll.ms ms (JVM
// property, default 3000) at http://api.jpush.cn/v3/poll, reached through the JVM proxy setting,
// and hands each push to the app as JPush's broadcast, on the main thread. A notice is also shown in
// the status bar, as JPush shows it; a tap on it broadcasts that it was opened, with the push's extras.
package cn.jpush.android.api;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";

	private static volatile Context context;
	private static volatile String alias;
	private static Thread poller;
	private static int notices = 0;

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		startPolling();
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void setAliasAndTags(Context ctx, final String newAlias, final Set<String> tags,
			final TagAliasCallback callback) {
		alias = newAlias;
		startPolling();
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, tags);
				}
			});
		}
	}

	private static synchronized void startPolling() {
		if (poller != null || context == null || alias == null) {
			return;
		}
		poller = new Thread("jpush-poll") {
			@Override
			public void run() {
				while (true) {
					try {
						poll();
					} catch (Exception e) {
						// the push queue is not reachable now; ask again next time
					}
					try {
						Thread.sleep(Long.getLong("jpush.poll.ms", 3000));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private static void poll() throws Exception {
		final Context ctx = context;
		JSONArray pushes = new JSONArray(get("http://api.jpush.cn/v3/poll?alias="
				+ URLEncoder.encode(alias, "UTF-8")));
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject push = pushes.getJSONObject(i);
			final Intent intent;
			if ("notification".equals(push.optString("kind"))) {
				intent = new Intent(ACTION_NOTIFICATION_RECEIVED);
				putExtra(intent, EXTRA_NOTIFICATION_TITLE, push, "title");
				putExtra(intent, EXTRA_ALERT, push, "alert");
			} else {
				intent = new Intent(ACTION_MESSAGE_RECEIVED);
				putExtra(intent, EXTRA_MESSAGE, push, "message");
				putExtra(intent, EXTRA_TITLE, push, "title");
			}
			putExtra(intent, EXTRA_MSG_ID, push, "msgid");
			putExtra(intent, EXTRA_EXTRA, push, "extras");
			intent.addCategory(ctx.getPackageName()).setPackage(ctx.getPackageName());
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
						showNotice(ctx, intent);
					}
					ctx.sendBroadcast(intent);
				}
			});
		}
	}

	/** The notice in the status bar; its tap sends the "opened" broadcast with the same extras. */
	private static void showNotice(Context ctx, Intent received) {
		int id = ++notices;
		Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED);
		Notification n = new Notification.Builder(ctx)
				.setSmallIcon(ctx.getApplicationInfo().icon)
				.setContentTitle(received.getStringExtra(EXTRA_NOTIFICATION_TITLE))
				.setContentText(received.getStringExtra(EXTRA_ALERT))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getBroadcast(ctx, id, opened, PendingIntent.FLAG_UPDATE_CURRENT))
				.build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
	}

	private static void putExtra(Intent intent, String extra, JSONObject push, String key) {
		if (!push.isNull(key)) {
			intent.putExtra(extra, push.optString(key));
		}
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
