/*
 * Exercises the contacts tab: the device's address book is uploaded once and the rows built from
 * it and from server-side relations are checked. openContacts installs the shared AddressBook
 * provider with the given rows, signs in, opens the tab and runs ContactRelationService, then
 * leaves the tab and comes back. The other users' state is set up by posting straight to the
 * server, through book or single calls. Each test then taps rows and buttons and asserts the
 * resulting text, toasts and activity on top.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.ServicesTest.AddressBook;
import com.solvevan.pinche.activity.center.FeedbackUI;
import com.solvevan.pinche.activity.center.UserChatUI;
import com.solvevan.pinche.activity.interperson.ULGroupIntroduceUI;
import com.solvevan.pinche.activity.interperson.ULInviteUserUI;
import com.solvevan.pinche.activity.interperson.ULPickUserListUI;
import com.solvevan.pinche.service.ContactRelationService;

/** The acquaintance network on the contacts tab and the address book upload. */
public class ContactJobsTest extends SeededTest {

	/** Signs in on this device with this address book {name, phone} and opens the contacts tab once it is uploaded. */
	private void openContacts(JSONObject me, String[]... book) {
		// rows is static on the provider, so it is set before the provider is registered; each
		// call replaces the previous book.
		AddressBook.rows = book;
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		signIn(me);
		app.launch();
		app.advance(2000);
		app.tap("nav_p4");
		runService(ContactRelationService.class);
		// Switching to the first tab and back shows the contacts tab again after the service has
		// run.
		app.tap("nav_p1");
		app.tap("nav_p4");
	}

	private static String[] entry(String name, JSONObject user) {
		// The phone of the entry is the user's userid, the same value book uses, so the number
		// matches that registered user.
		return new String[] { name, user.getString("userid") };
	}

	/** Another user's address book, uploaded and put into the compare scope as their screens send it. */
	private static void book(JSONObject user, JSONObject... people) {
		JSONArray contacts = new JSONArray();
		for (JSONObject p : people) {
			// fastjson accepts this text with unquoted keys and single-quoted values.
			contacts.add(JSONObject.parseObject(String.format("{name:'%s',phone:'%s'}", p.getString("nickname"), p.getString("userid"))));
		}
		String id = user.getString("id");
		post("social/uploadContacts.do", "userid", id, "contacts", contacts.toJSONString());
		JSONArray ids = new JSONArray();
		// Takes every friend on the first page of up to 50 with compareFlag 0 and puts them all
		// into the compare scope in one batch.
		for (Object o : post("social/listFriendsByCompareFlag.do", "userid", id, "compareFlag", "0", "curPage", "1", "pageSize", "50")
				.getJSONArray("data")) {
			ids.add(((JSONObject) o).getString("id"));
		}
		post("social/batchSetFriendsCompareFlag.do", "userid", id, "adddata", ids.toJSONString());
	}

	/** Taps the row of a shown list that shows the text. */
	private void tapRow(String listIdName, String text) {
		row(listIdName, text).performClick();
		app.settle();
	}

	private int head(View row) {
		// Returns the resource id the row's head drawable was created from, so tests can compare
		// it with R.drawable constants.
		return shadowOf(((ImageView) row.findViewById(AppDriver.id("user_head_img"))).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void addressBookIsUploadedOnceAndListedWithItsRelations() {
		JSONObject me = register("小明", true), him = register("老王", false), stranger = register("老李", false);
		String outsider = newPhone();
		post("social/friendApply.do", "userid", stranger.getString("id"), "touserid", me.getString("id"));
		openContacts(me, entry("王师傅", him), new String[] { "张三", outsider });
		int uploads = 0;
		for (Service s : app.services) {
			// The tab was opened several times, yet exactly one ContactRelationService must have
			// been created.
			uploads += s instanceof ContactRelationService ? 1 : 0;
		}
		assertEquals(1, uploads);

		String rows = rows("myuser_listview");
		assertTrue(rows, rows.contains("设置通讯录参与比对范围") && rows.contains("我是他们的共同熟人"));
		assertTrue(rows, rows.contains("老李"));
		// A contact row reads name, phone, source and the count of common acquaintances.
		assertTrue(rows, rows.contains("王师傅 " + him.getString("userid") + " 来源:通讯录 共同熟人:0"));
		// A registered number gets the default head; an unregistered one gets the
		// unregistered-user head.
		assertEquals(R.drawable.default_head, head(row("myuser_listview", "王师傅")));
		assertEquals(R.drawable.icon_unuser_head, head(row("myuser_listview", outsider)));
	}

	@Test
	public void theIntroductionLeadsToTheScopeAndToFeedback() {
		openContacts(register("小明", true), new String[] { "张三", newPhone() });
		row("myuser_listview", "[说明]").findViewById(AppDriver.id("info_tv")).performClick();
		app.settle();
		assertEquals(ULGroupIntroduceUI.class, app.top().getClass());
		app.tap("点击设置通讯录里电话号码的比对范围");
		assertEquals(ULPickUserListUI.class, app.top().getClass());
		app.back();
		app.tap("我还有其他问题或建议");
		assertEquals(FeedbackUI.class, app.top().getClass());
	}

	@Test
	public void scopeContactsAreAddedAndRemoved() {
		String phone = newPhone();
		openContacts(register("小明", true), new String[] { "张三", phone });
		tapRow("myuser_listview", "设置通讯录参与比对范围");
		// An empty scope shows the no-data panel.
		assertEquals(View.VISIBLE, app.view("nonedata_panel").getVisibility());

		app.tap("addnew_panel");
		app.tap("operation_panel");
		// Confirming with nothing selected only shows a toast.
		assertEquals("请选择联系人!", app.toast());
		tapRow("user_listview", "张三");
		app.tap("operation_panel");
		assertEquals(ULPickUserListUI.class, app.top().getClass());
		assertTrue(rows("user_listview").contains("张三 " + phone));
		assertEquals(View.GONE, app.view("nonedata_panel").getVisibility());

		// Removing needs the row's own operation panel and then a confirm; afterwards the number
		// is gone from the list.
		row("user_listview", "张三").findViewById(AppDriver.id("select_operation_panel")).performClick();
		app.settle();
		app.tap("确定");
		assertEquals("更新成功!", app.toast());
		assertFalse(rows("user_listview").contains("张三"));
		app.tap("button_right");
		app.tap("确定");
		// Clearing an already empty scope answers with the no-records toast.
		assertEquals("没有记录!", app.toast());
	}

	@Test
	public void aComparisonRequestIsAgreed() {
		JSONObject me = register("小明", true), him = register("老王", false);
		book(him, me);
		post("social/sendCompareApply.do", "userid", him.getString("id"), "touserid", me.getString("id"), "msg", "");
		openContacts(me, entry("王师傅", him));
		// the request row comes before his contact row
		tapRow("myuser_listview", "王师傅");
		assertEquals("王师傅", app.text("user_name_tv"));
		app.tap("access_operation_btn");
		assertEquals("操作成功!", app.toast());
		// Counts the occurrences of the name: with split limit -1, two occurrences give three
		// pieces, so 3 - 1 = 2. After agreeing, exactly one row remains.
		assertEquals(1, rows("myuser_listview").split("王师傅", -1).length - 1);
		tapRow("myuser_listview", "王师傅");
		assertEquals("我与王师傅有0个共同熟人", app.text("user_relation_tips_tv"));
	}

	@Test
	public void aFriendRequestIsAgreed() {
		JSONObject me = register("小明", true), him = register("老王", false);
		post("social/friendApply.do", "userid", him.getString("id"), "touserid", me.getString("id"));
		openContacts(me, new String[] { "张三", newPhone() });
		tapRow("myuser_listview", "老王");
		app.tap("access_operation_btn");
		assertEquals("操作成功!", app.toast());
		assertTrue(rows("myuser_listview").contains("老王 " + him.getString("userid") + " 来源:拼友"));
	}

	@Test
	public void oneContactIsAskedToCompareAndChattedWith() {
		JSONObject me = register("小明", true), him = register("老王", false);
		openContacts(me, entry("王师傅", him));
		tapRow("myuser_listview", "王师傅");
		// An unrequested contact offers to start a comparison request.
		assertTrue(app.screen().contains("向王师傅发起熟人比对申请，比对后可查看你们的共同熟人。"));
		app.tap("聊天");
		assertEquals(UserChatUI.class, app.top().getClass());
		app.back();
		app.tap("发起");
		assertEquals("操作成功", app.toast());
		app.back();
		tapRow("myuser_listview", "王师傅");
		// Once requested, the detail shows that it is waiting for an answer.
		assertEquals("我已申请(等待对方答复)", app.text("tips_tv"));
	}

	@Test
	public void aContactIsInvitedBySms() {
		String phone = newPhone();
		openContacts(register("小明", true), new String[] { "张三", phone }, new String[] { "李$四", newPhone() });
		tapRow("myuser_listview", "张三");
		app.tap("邀请");
		assertEquals(ULInviteUserUI.class, app.top().getClass());

		// the contact's name in the text opens the editor, which takes no blank name
		TextView sms = (TextView) app.view("invite_smscontent_tv");
		((Spanned) sms.getText()).getSpans(0, sms.length(), ClickableSpan.class)[0].onClick(sms);
		app.settle();
		app.type("edit_msg_et", " ");
		app.tap("button_right");
		assertEquals("请输入编辑内容!", app.toast());
		app.type("edit_msg_et", "张老师");
		app.tap("button_right");
		assertTrue(app.text("invite_smscontent_tv").startsWith("张老师您好，我是小明"));

		app.tap("invite_btn");
		// The last intent the app sent outside itself is the SMS.
		Intent sent = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_SENDTO, sent.getAction());
		// The SMS is addressed to the contact's own number.
		assertEquals("smsto:" + phone, sent.getDataString());
		assertTrue(sent.getStringExtra("sms_body").startsWith("张老师您好，我是小明"));

		// a name with a dollar sign shows in the detail and in the invitation
		app.back();
		app.back();
		tapRow("myuser_listview", "李$四");
		// The dollar sign is kept literally in the detail text and in the invitation.
		assertTrue(app.screen(), app.screen().contains("李$四还没有使用本应用"));
		app.tap("邀请");
		assertTrue(app.text("invite_smscontent_tv").startsWith("李$四您好，我是小明"));
	}

	@Test
	public void mutualAcquaintanceDetailReRootsOnAPerson() {
		JSONObject me = register("小明", true), x = register("老王", false), y = register("老李", false);
		book(x, me, y);
		book(y, me, x);
		post("social/sendCompareApply.do", "userid", x.getString("id"), "touserid", y.getString("id"), "msg", "");
		post("social/agreeCompareApply.do", "userid", y.getString("id"), "touserid", x.getString("id"));
		openContacts(me, new String[] { "张三", newPhone() });
		tapRow("myuser_listview", "我是他们的共同熟人");
		// He is listed with one common acquaintance.
		assertTrue(rows("my_listview").contains("老王 共同熟人1人"));
		tapRow("my_listview", "老王");
		// Tapping a person re-roots the detail on that person; a second tap re-roots it again,
		// with no error toast.
		assertEquals("我是老王和他们的共同熟人", app.text("user_name_tv"));
		tapRow("my_listview", "老李");
		assertEquals("我是老李和他们的共同熟人", app.text("user_name_tv"));
		assertEquals(null, app.toast());
		assertTrue(rows("my_listview").contains("老王 " + x.getString("userid")));
	}

	@Test
	public void theSwitchPutsAContactInScopeAndRefusedRequestsGo() {
		JSONObject me = register("小明", true), him = register("老王", false), other = register("老李", false);
		book(him, me);
		post("social/sendCompareApply.do", "userid", him.getString("id"), "touserid", me.getString("id"), "msg", "");
		post("social/friendApply.do", "userid", other.getString("id"), "touserid", me.getString("id"));
		String phone = newPhone();
		openContacts(me, entry("王师傅", him), new String[] { "张三", phone });

		// a contact's switch puts the number into the compare scope
		row("myuser_listview", "张三").findViewById(AppDriver.id("switch_img")).performClick();
		app.settle();
		assertEquals("操作成功", app.toast());
		tapRow("myuser_listview", "设置通讯录参与比对范围");
		assertTrue(rows("user_listview").contains("张三 " + phone));
		app.back();

		// a friend request refused in its row, and a comparison request refused on its screen, are gone
		row("myuser_listview", "老李").findViewById(AppDriver.id("deny_btn")).performClick();
		app.settle();
		assertEquals("操作成功!", app.toast());
		assertFalse(rows("myuser_listview").contains("老李"));
		tapRow("myuser_listview", "王师傅");
		app.tap("deny_operation_btn");
		assertEquals("操作成功!", app.toast());
		tapRow("myuser_listview", "王师傅");
		// After the comparison request is refused on its screen, his row offers to start a new
		// request.
		assertEquals("发起", app.text("op_btn"));
	}
}
