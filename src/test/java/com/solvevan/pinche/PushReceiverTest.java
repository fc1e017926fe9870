/*
 * Checks how pushes reach a signed-in user whose main screen is running. Each test calls
 * startSignedIn first, because it registers this device's user, signs them in and launches the
 * app. Another user then acts through the backend endpoints, which causes a push. The test checks
 * the row the app stores, the preference flags, the badges and the screen the notification opens.
 * The chat test reads ChatMsgTable and taps the posted notification's content intent. The system
 * test reads SysPushmsgTable and replays an opened-notification broadcast built from the stored
 * extras.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.interperson.MyAContactFragment;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.db.SysPushmsgTable;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.entity.SysPushmsg;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

/** MyReceiver: pushes that reach the signed-in user with the main screen running. */
public class PushReceiverTest extends SeededTest {

	private static final String CHAT = "http://203.0.113.10/chatServer/phoneapp/chat/textChat.do";

	/**
	 * Registers with this device's Android ID, so the push alias matches this user. The 2000 ms
	 * advance lets the launch screens pass, and the assertion makes sure pushes are only sent once
	 * the main screen is on top.
	 */
	private JSONObject startSignedIn() {
		JSONObject me = register("小明", true);
		signIn(me);
		app.launch();
		app.advance(2000);
		assertEquals(NavMainActivity.class, app.top().getClass());
		return me;
	}

	private static void chat(JSONObject from, JSONObject to, String text) {
		// A full http URL, which post sends as given instead of prefixing the app API path; the
		// sender's id goes in userid and the receiver's in chatuserid.
		post(CHAT, "userid", from.getString("id"), "chatuserid", to.getString("id"), "message", text, "showPlanFlag", "0");
	}

	/**
	 * Reads the messages from the app's own database, not the backend, so it shows what the push
	 * receiver stored.
	 */
	private static ArrayList<ChatMsg> chatWith(JSONObject me, JSONObject friend) {
		return new ChatMsgTable(RuntimeEnvironment.getApplication()).queryChatMsg(friend.getString("id"),
				me.getString("id"), 0, 1, 10);
	}

	@Test
	public void chatMessageIsStoredUnreadBadgedAndGoesIntoAnOpenChat() {
		final JSONObject me = startSignedIn();
		final JSONObject friend = register("老王", false);
		chat(friend, me, "在吗");
		// The push arrives asynchronously, so the test waits until a row exists before it reads
		// its flag.
		assertTrue(app.await(() -> !chatWith(me, friend).isEmpty()));
		assertEquals(ChatMsg.UNREAD, chatWith(me, friend).get(0).flag.intValue());
		// One unread message gives the count "1" under new_unread_msg, and that count is behind
		// the visible badge checked next.
		assertEquals("1", SharedPreferencesUtil.getString("new_unread_msg", ""));
		assertEquals(View.VISIBLE, app.view("unread_img").getVisibility());

		// the notification opens the chat with the sender, which shows the message as read
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only one chat message has been pushed so far, so the first notification is the one for
		// it.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("在吗", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		// Starting the intent saved in the notification's PendingIntent stands in for the user
		// tapping the notification.
		app.start(shadowOf(n.contentIntent).getSavedIntent(), null, -1);
		app.settle();
		assertEquals(UserChatUI.class, app.top().getClass());
		assertTrue(rows("chat_listview").contains("在吗"));
		// Opening the chat turns the stored message from UNREAD to READ.
		assertEquals(ChatMsg.READ, chatWith(me, friend).get(0).flag.intValue());

		// with the chat open, the next message goes straight into it
		chat(friend, me, "到楼下了");
		// With UserChatUI on top, the second push must appear in its list without any notification
		// being tapped.
		assertTrue(app.await(() -> rows("chat_listview").contains("到楼下了")));
		assertEquals(ChatMsg.READ, chatWith(me, friend).get(0).flag.intValue());
	}

	@Test
	public void systemMessagesAreStoredBadgedAndOpenWhereTheirRowWould() {
		final JSONObject me = startSignedIn();
		JSONObject other = register("老李", false);
		post("social/friendApply.do", "userid", other.getString("id"), "touserid", me.getString("id"));
		// A friend request lights the contacts badge nav_tip4 and sets push_newfriend_flag, while
		// nav_tip3 stays hidden until a plan application arrives.
		assertTrue(app.await(() -> app.view("nav_tip4").getVisibility() == View.VISIBLE));
		assertEquals("true", SharedPreferencesUtil.getString("push_newfriend_flag", ""));
		assertEquals(View.GONE, app.view("nav_tip3").getVisibility());

		// an application to my plan: type 2 badges the records tab and the unreplied list
		String date = day(System.currentTimeMillis() + 3 * 86400000L);
		publish(me, "1", "08", "00", date);
		publish(other, "2", "08", "00", date);
		post("myplan/myPlanApply.do", "userid", other.getString("id"),
				"planid", plans(other, "listMyToPublicPlans").getJSONObject(0).getString("id"),
				"toplanid", plans(me, "listMyToPublicPlans").getJSONObject(0).getString("id"), "combinetype", "2");
		assertTrue(app.await(() -> app.view("nav_tip3").getVisibility() == View.VISIBLE));
		assertEquals("true", SharedPreferencesUtil.getString("push_new_replay_flag", ""));

		ArrayList<SysPushmsg> stored = new SysPushmsgTable(RuntimeEnvironment.getApplication())
				.querySysPushmsg(me.getString("id"));
		// Two system pushes are stored: the plan application comes first at index 0 and the friend
		// request second at index 1, as the two assertions read them.
		assertEquals(2, stored.size());
		assertEquals("拼车申请", stored.get(0).title);
		assertEquals("老李请求加您为好友", stored.get(1).content);

		// opening the friend request goes to the contacts tab, which shows it
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The extras stored with the friend-request push, plus the package category, rebuild the
		// broadcast that JPush sends when a notification is opened.
		opened.putExtra(JPushInterface.EXTRA_EXTRA, stored.get(1).extras);
		opened.addCategory(RuntimeEnvironment.getApplication().getPackageName());
		RuntimeEnvironment.getApplication().sendBroadcast(opened);
		app.settle();
		assertEquals(NavMainActivity.class, app.top().getClass());
		// The receiver stays on NavMainActivity but swaps its content fragment to the contacts
		// tab.
		assertTrue(((NavMainActivity) app.top()).getSupportFragmentManager()
				.findFragmentById(AppDriver.id("fragment_content_main")) instanceof MyAContactFragment);
		assertTrue(rows("myuser_listview").contains("老李"));
	}
}
