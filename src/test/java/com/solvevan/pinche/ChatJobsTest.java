/*
 * Drives the chat screens of a Robolectric app end to end: one registered user is signed in on
 * this device and exchanges text and voice messages with a second user. Each test then checks what
 * the phone stored in its chat table, what the lists show and which screen a notification or row
 * opens. The Microphone shadow is installed for the whole class through @Config, so every stopped
 * recording leaves a real file to send. startSignedIn, stored and touch are shared by the tests.
 * Where a test needs the other user's phone, it changes the device id and signs in as him on the
 * same device.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.NavMainActivity;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.center.SysPushMsgDetailUI;
import com.solvevan.pinche.activity.center.SysPushmsgUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.record.PlanDetailUI;
import com.solvevan.pinche.activity.reglogin.LoginActivity;
import com.solvevan.pinche.db.ChatMsgTable;
import com.solvevan.pinche.entity.ChatMsg;
import com.solvevan.pinche.utils.SharedPreferencesUtil;

/** Chat, recent chats and system messages with their pushes and notifications. */
@Config(shadows = ChatJobsTest.Microphone.class)
public class ChatJobsTest extends SeededTest {

	/**
	 * The text chat endpoint, posted to directly so that a message comes from the other user
	 * without going through his screens.
	 */
	private static final String CHAT = "http://203.0.113.10/chatServer/phoneapp/chat/textChat.do";

	/** The phone's microphone: a recording holds an AMR header and silent frames. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Lets the base shadow finish stopping, then writes the header and 320 zero bytes to the
		 * recorder's output path, so the file exists and is not empty when the app picks it up.
		 */
		@Override
		@Implementation
		protected void stop() {
			super.stop();
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
				out.write(new byte[320]);
			} catch (IOException e) {
				// An I/O error is rethrown unchecked, because the overridden stop declares no
				// checked exception, so the failure surfaces in the test.
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * The system notification service, which shadowOf wraps so a test can count the notifications
	 * posted.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Signs in, launches, advances the app by 2000 and requires the main navigation screen on top.
	 * It returns the same user so it can sit inline in a declaration.
	 */
	private JSONObject startSignedIn(JSONObject me) {
		signIn(me);
		app.launch();
		app.advance(2000);
		assertEquals(NavMainActivity.class, app.top().getClass());
		return me;
	}

	/** The messages the phone of owner keeps of the chat with partner, newest first. */
	private static ArrayList<ChatMsg> stored(JSONObject owner, JSONObject partner) {
		// Reads through the app's own table rather than the screen, so the asserts see what was
		// persisted; index 0 is the message sent last.
		return new ChatMsgTable(RuntimeEnvironment.getApplication()).queryChatMsg(partner.getString("id"), owner.getString("id"), 0, 1, 20);
	}

	/**
	 * Builds one event at the view's centre, with both its down time and event time set to now,
	 * and dispatches it straight to the view. Down and up are separate calls so a test can wait
	 * between them; settle lets the handlers run.
	 */
	private void touch(String id, int action) {
		View v = app.view(id);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		app.settle();
	}

	@Test
	public void textAndVoiceReachTheOtherPhoneAndAFailedMessageIsResent() throws Exception {
		JSONObject me = startSignedIn(register("小明", true)), him = register("老王", false);
		app.start(new Intent(app.top(), UserDetailUI.class).putExtra("touserid", him.getString("id"))
				.putExtra("nickname", "老王"), app.top(), -1);
		app.settle();
		app.tap("sendmessage_panel");
		assertEquals("聊天:老王", app.text("global_title_tv"));

		// a blank message is not sent; a text is
		app.type("chatmsg_et", "  ");
		app.tap("send_msg_btn");
		// Two spaces count as blank, so the table stays empty.
		assertEquals(0, stored(me, him).size());
		app.type("chatmsg_et", "你好");
		app.tap("send_msg_btn");
		assertEquals(ChatMsg.SENDSUCCESS, stored(me, him).get(0).flag.intValue());

		// with the network down the message fails; resent, it is stored as sent and shows so
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		app.type("chatmsg_et", "在路上");
		app.tap("send_msg_btn");
		// Restored before the resend below, which would otherwise fail as well.
		System.setProperty("http.proxyPort", port);
		assertEquals(ChatMsg.SENDFAILURE, stored(me, him).get(0).flag.intValue());
		// A long press on the failed row opens a list of choices: item 0 resends here, and the
		// last test uses item 1 to delete.
		row("chat_listview", "在路上").findViewById(AppDriver.id("msg_panel")).performLongClick();
		app.item("choose_listview", 0);
		assertEquals(ChatMsg.SENDSUCCESS, stored(me, him).get(0).flag.intValue());

		// held for over two seconds, the voice button sends a recording
		app.tap("switch_mode_btn");
		touch("send_voice_btn", MotionEvent.ACTION_DOWN);
		// Sleeps in real time between down and up, so the hold lasts 2.5 s, past the two-second
		// threshold.
		Thread.sleep(2500);
		touch("send_voice_btn", MotionEvent.ACTION_UP);
		// Polls until the newest stored message is a sent one of type VOICE.
		assertTrue(app.await(() -> stored(me, him).get(0).flag == ChatMsg.SENDSUCCESS && "VOICE".equals(stored(me, him).get(0).msgtype)));
		app.back();
		app.tap("sendmessage_panel");
		// Once resent, the message's failure marker is hidden when the chat is opened again.
		assertEquals(View.GONE, row("chat_listview", "在路上").findViewById(AppDriver.id("tips_img")).getVisibility());
		app.back();
		app.back();

		// his phone: the messages arrive as pushes, and the notification opens the chat with me
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"other-" + him.getString("userid"));
		signIn(him);
		// Three messages arrive: the greeting, the resent message and the voice message. The blank
		// one was never sent.
		assertTrue(app.await(() -> stored(him, me).size() == 3));
		app.tapNotification("语音信息");
		assertEquals("聊天:小明", app.text("global_title_tv"));
		String rows = rows("chat_listview");
		assertTrue(rows, rows.contains("你好") && rows.contains("在路上") && rows.contains("''"));
	}

	@Test
	public void recentChatsOpenTheChatAndTheSystemMessages() {
		JSONObject me = startSignedIn(register("小明", true)), him = register("老王", false);
		// A chat message and a friend request both come from him; the wait lasts until the message
		// is stored and the fourth tab's tip shows.
		post(CHAT, "userid", him.getString("id"), "chatuserid", me.getString("id"), "message", "在吗", "showPlanFlag", "0");
		post("social/friendApply.do", "userid", him.getString("id"), "touserid", me.getString("id"));
		assertTrue(app.await(() -> stored(me, him).size() == 1 && app.view("nav_tip4").getVisibility() == View.VISIBLE));

		app.tap("chat_btn");
		assertEquals("我的聊天", app.text("global_title_tv"));
		// The recent list holds both kinds of row: a chat row opens UserChatUI, and the request
		// row opens SysPushmsgUI.
		row("recent_listview", "在吗").performClick();
		app.settle();
		assertEquals(UserChatUI.class, app.top().getClass());
		assertTrue(rows("chat_listview").contains("在吗"));
		app.back();
		row("recent_listview", "老王请求加您为好友").performClick();
		app.settle();
		assertEquals(SysPushmsgUI.class, app.top().getClass());
		assertTrue(rows("pushmsg_list").contains("老王请求加您为好友"));
	}

	@Test
	public void aTappedSystemNoticeOpensTheScreenOfItsType() throws Exception {
		JSONObject me = startSignedIn(register("小明", true)), him = register("老王", false);
		// I apply to two of his plans; he agrees to one and refuses the other
		String[] mine = new String[2];
		for (int i = 0; i < 2; i++) {
			// Publishes one plan for each of us 3 days ahead (i = 0) and 4 days ahead (i = 1),
			// with 86400000 ms per day.
			String date = day(System.currentTimeMillis() + (3 + i) * 86400000L);
			publish(him, "1", "08", "00", date);
			publish(me, "2", "08", "00", date);
		}
		for (int i = 0; i < 2; i++) {
			// Pairs my i-th public plan with his i-th, so the test relies on both lists coming
			// back in the same order.
			mine[i] = plans(me, "listMyToPublicPlans").getJSONObject(i).getString("id");
			post("myplan/myPlanApply.do", "userid", me.getString("id"), "planid", mine[i],
					"toplanid", plans(him, "listMyToPublicPlans").getJSONObject(i).getString("id"), "combinetype", "2");
			// Command "1" answers the first application and "2" the second; the comment above says
			// one is agreed and one refused.
			post("myplan/applyAgreeOrRefuse.do", "userid", him.getString("id"), "command", i == 0 ? "1" : "2",
					"regularid", me.getString("id"), "toregularid", plans(him, "listMyToPublicPlans").getJSONObject(i).getString("regularid"),
					"combinetype", "2");
		}
		// One notification for each answer.
		assertTrue(app.await(() -> shadowOf(notifications()).size() == 2));

		// the agreed trip opens in its detail; the refusal, of no type of its own, in the message list
		app.tapNotification("老王同意了您的拼车申请");
		assertEquals(PlanDetailUI.class, app.top().getClass());
		// The detail opens on my plan that was agreed, mine[0].
		assertEquals(mine[0], app.top().getIntent().getStringExtra("planid"));
		app.back();
		app.tapNotification("老王拒绝了您的拼车申请");
		assertEquals(SysPushmsgUI.class, app.top().getClass());
		// The list row's title differs from the notification text, which shows in full only on the
		// detail screen.
		row("pushmsg_list", "拼车申请未通过").performClick();
		app.settle();
		assertEquals(SysPushMsgDetailUI.class, app.top().getClass());
		assertTrue(app.screen(), app.screen().contains("老王拒绝了您的拼车申请"));
	}

	@Test
	public void aShortRecordingIsNotSentAFailedMessageCanBeDeletedAndSignedOutOpensLogin() throws Exception {
		JSONObject me = startSignedIn(register("小明", true)), him = register("老王", false);
		app.start(new Intent(app.top(), UserDetailUI.class).putExtra("touserid", him.getString("id")), app.top(), -1);
		app.settle();
		app.tap("sendmessage_panel");
		app.tap("switch_mode_btn");
		touch("send_voice_btn", MotionEvent.ACTION_DOWN);
		// Down and up with no wait make a recording too short to send; the toast says so and
		// nothing is stored.
		touch("send_voice_btn", MotionEvent.ACTION_UP);
		assertEquals("录音时间过短", app.toast());
		assertEquals(0, stored(me, him).size());

		// Switches back to text input before the failing send.
		app.tap("switch_mode_btn");
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		app.type("chatmsg_et", "在路上");
		app.tap("send_msg_btn");
		System.setProperty("http.proxyPort", port);
		row("chat_listview", "在路上").findViewById(AppDriver.id("msg_panel")).performLongClick();
		// Item 1 of the long-press choices deletes the failed message, both from the table and
		// from the list.
		app.item("choose_listview", 1);
		app.back();
		app.tap("sendmessage_panel");
		assertEquals(0, stored(me, him).size());
		assertFalse(rows("chat_listview").contains("在路上"));

		// signed out, the chat screen leads to login
		SharedPreferencesUtil.putString("userid", "");
		app.back();
		app.tap("sendmessage_panel");
		assertEquals(LoginActivity.class, app.top().getClass());
	}
}
