/*
 * Checks the contact and friend lists against state set up directly on the server: an uploaded
 * book with one registered and one unregistered number, and a friend request accepted by posting
 * the operation. The app is then started signed in. tab taps each tab and reports which of four
 * known names its page lists, as a space-separated string in a fixed order.
 */
package com.solvevan.pinche;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.solvevan.pinche.activity.UserDetailUI;
import com.solvevan.pinche.activity.interperson.MyContactUI;
import com.solvevan.pinche.activity.interperson.MyFriendUI;

/** The contact and friend lists, opened from the contacts tab. */
public class ContactListsTest extends SeededTest {

	/** Taps the tab, which is marked, and answers which of the people its page lists. */
	private String tab(String text) {
		app.tap(text);
		// The tab's own text is the failure message; its colour must be the hover colour, which
		// marks the selected tab.
		assertEquals(text, app.top().getResources().getColor(R.color.text_hover_color), ((TextView) app.view(text)).getCurrentTextColor());
		String rows = rows("friend_listview"), listed = "";
		// Checks the names in this fixed order, so the result is stable: only 张三 listed gives "张三
		// ", and none gives "".
		for (String name : new String[] { "王师傅", "老王", "张三", "老李" }) {
			listed += rows.contains(name) ? name + " " : "";
		}
		return listed;
	}

	@Test
	public void contactAndFriendListsShowWhatTheServerHolds() {
		JSONObject me = register("小明", true), member = register("老王", false), friend = register("老李", false);
		String myId = me.getString("id"), friendId = friend.getString("id");
		post("social/uploadContacts.do", "userid", myId, "contacts",
				"[{name:'王师傅',phone:'" + member.getString("userid") + "'},{name:'张三',phone:'13700000001'}]");
		post("social/friendApply.do", "userid", friendId, "usercellphone", friend.getString("userid"), "touserid", myId, "tousercellphone", "******");
		// The single pending request, the one just made, is the first entry of the index's request
		// list.
		String applyId = post("social/showIndexInfo.do", "userid", myId, "curPage", "1", "pageSize", "25").getJSONObject("data")
				.getJSONArray("friendApplyList").getJSONObject(0).getString("id");
		// Type "2" on that request; the friend then shows under the 拼友 tab.
		post("social/friendApplyOperation.do", "userid", myId, "applyid", applyId, "type", "2");
		signIn(me);
		app.launch();
		app.advance(2000);
		app.tap("nav_p4");

		app.tap("mycontact_panel");
		assertEquals(MyContactUI.class, app.top().getClass());
		assertEquals("王师傅 ", tab("全部"));
		assertEquals("", tab("已建群"));
		assertEquals("王师傅 ", tab("尚未建群"));
		assertEquals("张三 ", tab("未注册"));
		// the first page's view was dropped on the way; its rows come back with it
		assertEquals("王师傅 ", tab("全部"));
		app.back();

		app.tap("myfriend_panel");
		assertEquals(MyFriendUI.class, app.top().getClass());
		assertEquals("王师傅 ", tab("联系人"));
		assertEquals("", tab("同路"));
		assertEquals("老李 ", tab("拼友"));
		// a swipe marks the tab of its page
		app.swipe("myfriends_viewpager");
		// After the swipe, the colour of the sameplan tab's text shows that the tab is marked.
		assertEquals(app.top().getResources().getColor(R.color.text_hover_color), ((TextView) app.view("sameplan_tv")).getCurrentTextColor());
		app.tap("拼友");
		// A friend's head opens UserDetailUI for that friend's id.
		app.tap("user_head_img");
		assertEquals(UserDetailUI.class, app.top().getClass());
		assertEquals(friendId, app.top().getIntent().getStringExtra("touserid"));
	}
}
