/*
 * Posts status-bar notifications for chat messages and trip plans, each opening an activity when
 * tapped. All three show methods post under the same APP_ID, so a new one replaces whatever is
 * showing and clearNotifycationTip removes it. Each builds a Notification, then sets icon,
 * vibration, timestamp, ticker and flags directly on the built object.
 */
package com.solvevan.pinche.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.entity.User;

public class NotifycationApi {
	public static final int APP_ID = 1111;

	/**
	 * Cancelling by APP_ID covers every notification this class posts.
	 */
	public static void clearNotifycationTip(Context pContext) {
		((NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(APP_ID);
	}

	public static void showNotifycationTip(Context pContext, ChatMsg msg) {
		Notification.Builder builder = new Notification.Builder(pContext);

		Intent intent = new Intent(pContext, UserChatUI.class);
		// The opened UserChatUI gets a User built from the message plus a notify flag set to true.
		intent.putExtra("user", new User(msg));
		intent.putExtra("notify", true);

		String title = msg.revnickname + "  发来了信息";
		String content = "";

		// Only TEXT and VOICE set content; any other msgtype leaves the body and ticker empty.
		if (UserChatUI.MsgType.TEXT.name().equals(msg.msgtype)) {
			content = "" + msg.content;
		} else if (UserChatUI.MsgType.VOICE.name().equals(msg.msgtype)) {
			content = "语音信息";
		}

		// Request code 0 and the same target class make this PendingIntent match the one from the
		// String overload; FLAG_UPDATE_CURRENT swaps in this message's extras.
		PendingIntent appIntent = PendingIntent.getActivity(pContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(appIntent);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);

		Notification notification = builder.build();
		notification.icon = R.drawable.ic_launcher;
		// The pattern waits 1000 ms, then vibrates for 500 ms.
		notification.vibrate = new long[] { 1000, 500, };
		notification.when = System.currentTimeMillis();
		notification.tickerText = content;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		NotificationManager notifManger = (NotificationManager) pContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifManger.notify(APP_ID, notification);
	}

	public static void showPlanNotifycationTip(Context pContext, String title, String content, String time, Integer internalid) {
		Notification.Builder builder = new Notification.Builder(pContext);

		Intent intent = new Intent(pContext, PlanDetailUI.class);
		intent.putExtra("showShare", true);
		intent.putExtra("planpkid", internalid);
		intent.putExtra("titleresid", R.string.mytrack_item3);

		// FLAG_CANCEL_CURRENT drops any matching pending intent and creates a new one, so a tap
		// delivers this plan's planpkid.
		PendingIntent appIntent = PendingIntent.getActivity(pContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		builder.setContentIntent(appIntent);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setAutoCancel(true);
		builder.setSmallIcon(R.drawable.ic_launcher);

		Notification notification = builder.build();
		notification.icon = R.drawable.ic_launcher;
		notification.vibrate = new long[] { 1000, 500, };
		notification.when = System.currentTimeMillis();
		notification.tickerText = content;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		NotificationManager notifManger = (NotificationManager) pContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifManger.notify(APP_ID, notification);
	}

	public static void showNotifycationTip(Context pContext, String title, String content, String time) {
		Notification.Builder builder = new Notification.Builder(pContext);

		Intent intent = new Intent(pContext, UserChatUI.class);
		// FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent, so extras
		// left by the ChatMsg overload do not carry over.
		PendingIntent appIntent = PendingIntent.getActivity(pContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(appIntent);

		// The custom layout carries title and content in its notify_title and notify_content
		// views, while the ticker stays the fixed text set below.
		RemoteViews contentView = new RemoteViews(pContext.getPackageName(), R.layout.notifycation_ui);
		contentView.setTextViewText(R.id.notify_title, title);
		contentView.setTextViewText(R.id.notify_content, content);

		Notification notification = builder.build();
		notification.contentView = contentView;
		notification.icon = R.drawable.ic_launcher;
		notification.vibrate = new long[] { 1000, 500, };
		notification.when = System.currentTimeMillis();
		notification.tickerText = "发来一条信息";
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL;

		NotificationManager notifManger = (NotificationManager) pContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notifManger.notify(APP_ID, notification);
	}
}
