/*
 * Reuses MyContactUI's tab-and-pager screen with the friends layout, the friends title and three
 * tabs for contacts, joined partners and same-route users.
 */
package com.solvevan.pinche.activity.interperson;

import com.solvevan.pinche.R;
import com.solvevan.pinche.activity.interperson.fragment.FriendContactFragment;
import com.solvevan.pinche.activity.interperson.fragment.FriendJoinFragment;
import com.solvevan.pinche.activity.interperson.fragment.FriendSameplanFragment;

/**
 * @ClassName: MyFriendUI
 * @Description: 我的好友: 联系人、拼友、同路, 与 MyContactUI 同样一个标签一页
 */
public class MyFriendUI extends MyContactUI {

	/**
	 * The superclass field initializers run before this body, and onCreate reads the fields later,
	 * so these values replace the contact screen's.
	 */
	public MyFriendUI() {
		layoutId = R.layout.activity_user_friends;
		title = "我的好友";
		tabIds = new int[] { R.id.contact_tv, R.id.friends_tv, R.id.sameplan_tv };
		pages = new Class<?>[] { FriendContactFragment.class, FriendJoinFragment.class, FriendSameplanFragment.class };
	}
}
