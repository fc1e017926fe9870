// Stand-in for the app's backend, social part (phoneapp/social/*, phoneapp/compare/*): uploaded
// address books, friend applications, the comparison switch and compare applications, common
// acquaintances, invitations and plan witnesses. Friend and compare requests are queued as JPush
// notifications (type 5).
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Req;
import backend.Store.CompareApply;
import backend.Store.Contact;
import backend.Store.FriendApply;
import backend.Store.Plan;
import backend.Store.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class SocialApi {

	private final Store st;

	private SocialApi(Store st) {
		this.st = st;
	}

	static void register(Map<String, Api> routes, Store st) {
		final SocialApi a = new SocialApi(st);
		routes.put("social/uploadContacts", r -> a.uploadContacts(r));
		routes.put("social/friendApply", r -> a.friendApply(r));
		routes.put("social/friendApplyOperation", r -> a.friendApplyOperation(r));
		routes.put("social/showIndexInfo", r -> a.indexInfo(r));
		routes.put("social/listMyAllFriends", r -> a.allFriends(r));
		routes.put("social/openFriendCompareFlag", r -> a.compareFlag(r, true));
		routes.put("social/closeFriendCompareFlag", r -> a.compareFlag(r, false));
		routes.put("social/listFriendsByCompareFlag", r -> a.byCompareFlag(r));
		routes.put("social/batchSetFriendsCompareFlag", r -> a.batchCompareFlag(r));
		routes.put("social/deleteAllCompareFlag", r -> a.clearCompareFlags(r));
		routes.put("social/sendCompareApply", r -> a.sendCompareApply(r));
		routes.put("social/agreeCompareApply", r -> a.answerCompare(r, 1));
		routes.put("social/refuseCompareApply", r -> a.answerCompare(r, 2));
		routes.put("social/ignoreCompareApply", r -> a.answerCompare(r, 3));
		routes.put("social/showSameFriendRelationDetail", r -> a.sameRelation(r));
		routes.put("social/inviteFriend", r -> a.invite(r));
		routes.put("social/sendInviteFriendSMS", r -> a.sendInvite(r));
		routes.put("social/listWitnessFriends", r -> a.witnessFriends(r));
		routes.put("social/savePlanWitness", r -> a.saveWitness(r));
		routes.put("social/listMyFriends", r -> a.friendList(r, "pal"));
		routes.put("social/listMyContactsFriends", r -> a.friendList(r, "contactmember"));
		routes.put("social/listMySamewayFriends", r -> a.friendList(r, "sameway"));
		routes.put("social/listInAcquaintanceContacts", r -> a.friendList(r, "compare"));
		routes.put("social/listNotInAcquaintanceContacts", r -> a.friendList(r, "nocompare"));
		routes.put("social/listNotSysUserContacts", r -> a.friendList(r, "nonmember"));
		routes.put("compare/listIToBeCoparedFriends", r -> a.comparedMe(r));
		routes.put("compare/showUserComparedMeDetail", r -> a.comparedMeDetail(r));
	}

	private Object uploadContacts(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		JSONArray list = r.jsonArray("contacts");
		if (list == null) {
			return fail("通讯录数据为空!");
		}
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			JSONObject c = list.getJSONObject(i);
			String phone = c == null ? "" : Store.normPhone(c.getString("phone"));
			if (phone.length() < 5 || phone.equals(me.phone)) {
				continue;
			}
			String name = c.getString("name");
			st.addContact(me.id, phone, name == null || name.trim().isEmpty() ? phone : name.trim());
			n++;
		}
		JSONObject d = new JSONObject();
		d.put("count", n);
		return ok(d);
	}

	// ---------------------------------------------------------------- friends

	private Object friendApply(Req r) {
		User me = st.user(r.get("userid")), to = st.user(r.get("touserid"));
		if (me == null || to == null) {
			return fail("用户不存在!");
		}
		if (me == to) {
			return fail("不能添加自己为好友!");
		}
		if (st.isPal(me.id, to.id)) {
			return fail("你们已经是好友了!");
		}
		for (FriendApply f : st.friendApplies) {
			if (f.state == 0 && f.userid.equals(me.id) && f.touserid.equals(to.id)) {
				return fail("已申请,请等待对方答复!");
			}
		}
		FriendApply f = new FriendApply();
		f.id = st.newId();
		f.userid = me.id;
		f.touserid = to.id;
		f.content = "我是" + me.nickname;
		st.friendApplies.add(f);
		st.pushNotification(to, "好友申请", me.nickname + "请求加您为好友", 5, null);
		return ok();
	}

	private Object friendApplyOperation(Req r) {
		User me = st.user(r.get("userid"));
		FriendApply f = null;
		for (FriendApply x : st.friendApplies) {
			if (x.id.equals(r.get("applyid")) && x.state == 0 && me != null && x.touserid.equals(me.id)) {
				f = x;
			}
		}
		if (f == null) {
			return fail("申请不存在或已处理!");
		}
		String type = r.get("type");
		if ("1".equals(type) || "2".equals(type)) {
			User from = st.user(f.userid);
			f.state = 1;
			st.addContact(me.id, from.phone, null).pal = true;
			st.addContact(from.id, me.phone, null).pal = true;
			st.pushNotification(from, "好友申请已同意", me.nickname + "同意了您的好友申请", 5, null);
		} else if ("3".equals(type) || "4".equals(type)) {
			f.state = Integer.parseInt(type);
		} else {
			return fail("操作类型不正确!");
		}
		return ok();
	}

	private JSONObject friendApplyJson(FriendApply f) {
		User from = st.user(f.userid), to = st.user(f.touserid);
		JSONObject o = new JSONObject(true);
		o.put("id", f.id);
		o.put("userid", from.id);
		o.put("usercellphone", from.phone);
		o.put("nickname", from.nickname);
		o.put("sex", from.sex);
		o.put("userphotopath", from.photo);
		o.put("touserid", to.id);
		o.put("tousercellphone", to.phone);
		o.put("tonickname", to.nickname);
		o.put("tosex", to.sex);
		o.put("touserphotopath", to.photo);
		o.put("applycontent", f.content);
		o.put("state", f.state);
		return o;
	}

	private JSONObject compareApplyJson(CompareApply c, User me) {
		User from = st.user(c.userid);
		Contact mine = st.contact(me.id, from.phone);
		JSONObject o = new JSONObject(true);
		o.put("id", from.id);
		o.put("userid", from.phone);
		o.put("realname", from.realname);
		o.put("nickname", from.nickname);
		o.put("sex", from.sex);
		o.put("userphotopath", from.photo);
		o.put("state", c.state);
		o.put("applycontent", c.content);
		o.put("friendid", mine == null ? null : mine.id);
		o.put("friendcontactsname", mine == null ? null : mine.name);
		o.put("friendFromName", mine == null ? null : mine.name != null ? "通讯录" : "拼友");
		return o;
	}

	/** The caller's rows, ordered: "1" compare-included first, "0" not-included first, by name within. */
	private List<JSONObject> rows(String me, final String ordertype) {
		List<Contact> l = st.contactsOf(me);
		Collections.sort(l, new Comparator<Contact>() {
			public int compare(Contact a, Contact b) {
				if (("1".equals(ordertype) || "0".equals(ordertype)) && a.allowcompare != b.allowcompare) {
					return (a.allowcompare == "1".equals(ordertype)) ? -1 : 1;
				}
				return st.showName(a).compareTo(st.showName(b));
			}
		});
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Contact c : l) {
			out.add(st.contactJson(c));
		}
		return out;
	}

	private Object indexInfo(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		JSONArray applies = new JSONArray(), compares = new JSONArray();
		for (FriendApply f : st.friendApplies) {
			if (f.state == 0 && f.touserid.equals(me.id)) {
				applies.add(friendApplyJson(f));
			}
		}
		for (CompareApply c : st.compareApplies) {
			if (c.state == 0 && c.touserid.equals(me.id)) {
				compares.add(compareApplyJson(c, me));
			}
		}
		JSONObject d = new JSONObject(true);
		d.put("friendApplyList", applies);
		d.put("applyCompareList", compares);
		d.put("friendList", Store.page(rows(me.id, "1"), r.getInt("curPage", 1), r.getInt("pageSize", 25)));
		return ok(d);
	}

	private Object allFriends(Req r) {
		if (st.user(r.get("userid")) == null) {
			return fail("请先登录!");
		}
		return ok(Store.page(rows(r.get("userid"), r.get("ordertype")), r.getInt("curPage", 1), r.getInt("pageSize", 25)));
	}

	// ---------------------------------------------------------------- comparison switch

	/** The caller's own contact row with this id, or null. */
	private Contact ownRow(Req r, String id) {
		Contact c = st.contactById(id);
		return c != null && c.owner.equals(r.get("userid")) ? c : null;
	}

	private Object compareFlag(Req r, boolean on) {
		Contact c = ownRow(r, r.get("friendid"));
		if (c == null) {
			return fail("联系人不存在!");
		}
		c.allowcompare = on;
		return ok();
	}

	private Object byCompareFlag(Req r) {
		boolean on = "1".equals(r.get("compareFlag"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : rows(r.get("userid"), "")) {
			if ((o.getIntValue("allowcompareflag") == 1) == on) {
				l.add(o);
			}
		}
		return ok(Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 15)));
	}

	private Object batchCompareFlag(Req r) {
		boolean on = r.has("adddata");
		JSONArray ids = r.jsonArray(on ? "adddata" : "deldata");
		if (ids == null || ids.isEmpty()) {
			return fail("请选择联系人!");
		}
		int n = 0;
		for (int i = 0; i < ids.size(); i++) {
			Contact c = ownRow(r, ids.getString(i));
			if (c != null) {
				c.allowcompare = on;
				n++;
			}
		}
		if (n == 0) {
			return fail("联系人不存在!");
		}
		return ok();
	}

	private Object clearCompareFlags(Req r) {
		for (Contact c : st.contactsOf(r.get("userid"))) {
			c.allowcompare = false;
		}
		return ok();
	}

	// ---------------------------------------------------------------- compare applications

	private Object sendCompareApply(Req r) {
		User me = st.user(r.get("userid")), to = st.user(r.get("touserid"));
		if (me == null || to == null || me == to) {
			return fail("用户不存在!");
		}
		if (st.compareAgreed(me.id, to.id)) {
			return fail("你们已经建立对比!");
		}
		if (st.pendingCompare(me.id, to.id) != null) {
			return fail("已申请,请等待对方答复!");
		}
		CompareApply c = new CompareApply();
		c.id = st.newId();
		c.userid = me.id;
		c.touserid = to.id;
		c.content = r.get("msg");
		st.compareApplies.add(c);
		st.pushNotification(to, "共同熟人申请", me.nickname + "请求与您对比共同熟人", 5, null);
		return ok();
	}

	private Object answerCompare(Req r, int state) {
		User me = st.user(r.get("userid"));
		CompareApply c = me == null ? null : st.pendingCompare(r.get("touserid"), me.id);
		if (c == null) {
			return fail("申请不存在或已处理!");
		}
		c.state = state;
		if (state == 1) {
			st.pushNotification(st.user(c.userid), "共同熟人申请已同意", me.nickname + "同意了您的对比申请", 5, null);
		}
		return ok();
	}

	/** TUserRelationInfoRs row for one of owner's contacts. */
	private JSONObject relationJson(User owner, Contact c, String label) {
		User m = st.userByPhone(c.phone);
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("userid", owner.id);
		o.put("usercellphone", owner.phone);
		o.put("touserid", m == null ? "" : m.id);
		o.put("tousercellphone", c.phone);
		o.put("tousershowname", st.showName(c));
		o.put("touserphotopath", m == null ? null : m.photo);
		o.put("type", c.pal ? 1 : 0);
		o.put("label", label);
		return o;
	}

	private Object sameRelation(Req r) {
		User me = st.user(r.get("userid")), other = st.userByPhone(Store.normPhone(r.get("totelphone")));
		if (me == null || other == null) {
			return fail("用户不存在!");
		}
		if (!st.compareAgreed(me.id, other.id)) {
			return fail("尚未建立对比!");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String phone : st.commonPhones(me.id, other.id, true)) {
			l.add(relationJson(me, st.contact(me.id, phone), null));
		}
		return ok(Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 15)));
	}

	/** X -> the users Y who share me with X as a common acquaintance (X and Y compare, both include me). */
	private Map<User, List<User>> comparedMeMap(User me) {
		Map<User, List<User>> m = new LinkedHashMap<User, List<User>>();
		for (CompareApply c : st.compareApplies) {
			if (c.state != 1) {
				continue;
			}
			User x = st.user(c.userid), y = st.user(c.touserid);
			if (x == me || y == me || !includes(x, me) || !includes(y, me)) {
				continue;
			}
			add(m, x, y);
			add(m, y, x);
		}
		return m;
	}

	private static void add(Map<User, List<User>> m, User k, User v) {
		if (!m.containsKey(k)) m.put(k, new ArrayList<User>());
		if (!m.get(k).contains(v)) m.get(k).add(v);
	}

	private boolean includes(User owner, User u) {
		Contact c = st.contact(owner.id, u.phone);
		return c != null && c.allowcompare;
	}

	/** Row for another member as the caller knows them. */
	private JSONObject memberRow(User me, User x, String label) {
		Contact c = st.contact(me.id, x.phone);
		JSONObject o = new JSONObject(true);
		o.put("id", c == null ? x.id : c.id);
		o.put("userid", me.id);
		o.put("usercellphone", me.phone);
		o.put("touserid", x.id);
		o.put("tousercellphone", x.phone);
		o.put("tousershowname", c != null ? st.showName(c) : x.nickname);
		o.put("touserphotopath", x.photo);
		o.put("label", label);
		return o;
	}

	private Object comparedMe(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Map.Entry<User, List<User>> e : comparedMeMap(me).entrySet()) {
			l.add(memberRow(me, e.getKey(), "共同熟人" + e.getValue().size() + "人"));
		}
		return ok(Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 15)));
	}

	private Object comparedMeDetail(Req r) {
		User me = st.user(r.get("userid")), x = st.userByPhone(Store.normPhone(r.get("totelphone")));
		if (me == null || x == null) {
			return fail("用户不存在!");
		}
		List<User> ys = comparedMeMap(me).get(x);
		List<JSONObject> l = new ArrayList<JSONObject>();
		if (ys != null) {
			for (User y : ys) {
				l.add(memberRow(me, y, null));
			}
		}
		return ok(Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 15)));
	}

	// ---------------------------------------------------------------- invitations and witnesses

	private Object invite(Req r) {
		User me = st.user(r.get("userid"));
		Contact c = ownRow(r, r.get("friendid"));
		if (me == null || c == null) {
			return fail("联系人不存在!");
		}
		if (st.userByPhone(c.phone) != null) {
			return fail("对方已是注册用户!");
		}
		JSONObject map = new JSONObject(true);
		map.put("friendNickname", st.showName(c));
		map.put("nickname", me.nickname);
		JSONObject d = new JSONObject(true);
		d.put("content", "{friendNickname}您好，我是{nickname}，邀请您一起拼车出行，注册时请填写我的邀请码" + me.invitecode + "。");
		d.put("mobiles", c.phone);
		d.put("operType", 2);
		d.put("placeholderMap", map);
		return ok(d);
	}

	/** No SMS gateway here: the message is logged and the contact marked as invited. */
	private Object sendInvite(Req r) {
		Contact c = ownRow(r, r.get("friendid"));
		JSONObject sms = r.json("data");
		if (c == null) {
			return fail("联系人不存在!");
		}
		if (sms == null || sms.getString("content") == null) {
			return fail("短信内容为空!");
		}
		c.invited = true;
		JSONObject log = new JSONObject(true);
		log.put("userid", r.get("userid"));
		log.put("mobiles", c.phone);
		log.put("content", sms.getString("content"));
		log.put("time", System.currentTimeMillis());
		st.smsLog.add(log);
		return ok();
	}

	private Object witnessFriends(Req r) {
		User me = st.user(r.get("userid"));
		JSONArray targets = r.jsonArray("data");
		if (me == null || targets == null) {
			return fail("请求数据为空!");
		}
		List<String> ids = new ArrayList<String>();
		for (Object o : targets) {
			if (o instanceof JSONArray) {
				for (Object x : (JSONArray) o) ids.add(String.valueOf(x));
			} else {
				ids.add(String.valueOf(o));
			}
		}
		JSONObject d = new JSONObject(true);
		for (String id : ids) {
			User to = st.user(id);
			if (to == null || d.containsKey(to.nickname)) {
				continue;
			}
			JSONArray group = new JSONArray();
			for (String phone : st.commonPhones(me.id, to.id, false)) {
				group.add(st.contactJson(st.contact(me.id, phone)));
			}
			d.put(to.nickname, group);
		}
		return ok(d);
	}

	private Object saveWitness(Req r) {
		User me = st.user(r.get("userid"));
		Plan p = st.plans.get(r.get("planid"));
		JSONArray chosen = r.jsonArray("data");
		if (me == null || p == null || !p.userid.equals(me.id)) {
			return fail("行程不存在!");
		}
		if (chosen == null || chosen.isEmpty()) {
			return fail("请选择见证人!");
		}
		StringBuilder mobiles = new StringBuilder();
		for (int i = 0; i < chosen.size(); i++) {
			JSONObject f = chosen.getJSONObject(i);
			String phone = f == null ? null : f.getString("friendcellphone");
			if (phone != null) {
				mobiles.append(mobiles.length() > 0 ? "," : "").append(phone);
			}
		}
		p.witness = true;
		User to = st.user(r.get("touserid"));
		JSONObject d = new JSONObject(true);
		d.put("content", "我是" + me.nickname + "，" + p.date + "与" + (to == null ? "拼友" : to.nickname) + "拼车出行，请您做个见证。");
		d.put("mobiles", mobiles.toString());
		d.put("operType", 2);
		d.put("placeholderMap", new JSONObject());
		return ok(d);
	}

	// ---------------------------------------------------------------- friend-list fragments

	/** FriendInfo rows: pal (拼友), contactmember, sameway, compare, nocompare (contacts that are users), nonmember. */
	private Object friendList(Req r, String kind) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (Contact c : st.contactsOf(me.id)) {
			User m = st.userByPhone(c.phone);
			boolean keep;
			if (kind.equals("pal")) keep = c.pal;
			else if (kind.equals("contactmember")) keep = c.name != null && m != null;
			else if (kind.equals("sameway")) keep = m != null && st.partnered(me.id, m.id);
			else if (kind.equals("compare")) keep = c.name != null && m != null && c.allowcompare;
			else if (kind.equals("nocompare")) keep = c.name != null && m != null && !c.allowcompare;
			else keep = c.name != null && m == null;
			if (keep) {
				JSONObject o = new JSONObject(true);
				o.put("id", m == null ? "" : m.id);
				o.put("userid", me.id);
				o.put("nickname", m == null ? st.showName(c) : m.nickname);
				o.put("realname", m == null ? null : m.realname);
				o.put("sex", m == null ? null : m.sex);
				o.put("userphotopath", m == null ? null : m.photo);
				o.put("usercellphone", me.phone);
				o.put("frienduserid", m == null ? "" : m.id);
				o.put("contactstype", c.pal ? 1 : 0);
				o.put("samewaytype", m != null && st.partnered(me.id, m.id) ? 1 : 0);
				o.put("friendcontactsname", c.name);
				o.put("friendtype", c.pal ? "1" : "0");
				o.put("friendcellpone", c.phone);
				o.put("friendcontactnum", m == null ? "0" : String.valueOf(st.commonPhones(me.id, m.id, false).size()));
				l.add(o);
			}
		}
		return ok(Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 15)));
	}
}
