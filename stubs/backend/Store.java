// Stand-in for the app's backend, chat server and JPush push service: the in-memory store behind
// BackendServer (users, codes, tokens, plans, applications, friends, chat, pushes, files).
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class Store {

	static final class User {
		String id, phone, pwd, nickname, sex = "3", token = "", invitecode, invitedBy, androidid = "", imei = "";
		int internalid;
		String realname, qqnumber, wechat, email, provincename, cityname, photo;
		Long birthday;
		Boolean likemusic = false, likepet = false, smoke = false;
		String cardnum, cardfile, cardbackfile, drivercode, driverfile;
		int cardflag, driverflag;
		int sharepoints;
	}

	static final class Regular {
		String id, userid;
		JSONObject rule;
		List<double[]> path = new ArrayList<double[]>();
	}

	static final class Plan {
		String id, regularid, userid, date;
		int internalid;
		boolean published = true, deleted, completed, failed, onway, witness;
		boolean applyMade; // made by newPlanApply for an applicant with no plan that day
		int leaveseatnum;
	}

	static final class Apply {
		String id, userid, planid, touserid, toplanid, combinetype, content, batchno;
		int state; // 0 pending, 1 agreed, 2 refused
		long time;
	}

	static final class Eval {
		String userid, touserid, planid, toplanid, content;
		int[] stars = new int[4];
		long time;
	}

	static final class Contact {
		String id, owner, phone, name;
		boolean pal, allowcompare, invited;
	}

	static final class FriendApply {
		String id, userid, touserid, content;
		int state; // 0 pending, 1 agreed, 3 refused, 4 ignored
	}

	static final class CompareApply {
		String id, userid, touserid, content;
		int state; // 0 pending, 1 agreed, 2 refused, 3 ignored
	}

	static final class CallRecord {
		String userid, touserid, toplanid;
		long time;
	}

	final int port;
	final SecureRandom random = new SecureRandom();
	int nextInternalUser = 10001, nextInternalPlan = 1001, nextBatch = 1;

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, String> regCodes = new HashMap<String, String>();
	final Map<String, String> resetCodes = new HashMap<String, String>();
	final Map<String, String> tokens = new HashMap<String, String>(); // every token issued -> user id
	final Map<String, Regular> regulars = new LinkedHashMap<String, Regular>();
	final Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
	final List<Apply> applies = new ArrayList<Apply>();
	final Set<String> confirmed = new LinkedHashSet<String>(); // "planid@toplanid"
	final List<Eval> evals = new ArrayList<Eval>();
	final List<Contact> contacts = new ArrayList<Contact>();
	final List<FriendApply> friendApplies = new ArrayList<FriendApply>();
	final List<CompareApply> compareApplies = new ArrayList<CompareApply>();
	final List<CallRecord> calls = new ArrayList<CallRecord>();
	final Map<String, List<String>> blacklists = new HashMap<String, List<String>>(); // user id -> blocked user ids
	final Map<String, JSONObject> cars = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	final List<JSONObject> surveys = new ArrayList<JSONObject>();
	final List<JSONObject> chats = new ArrayList<JSONObject>();
	final List<JSONObject> smsLog = new ArrayList<JSONObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, JSONArray> pushes = new HashMap<String, JSONArray>();

	Store(int port) {
		this.port = port;
	}

	// ---------------------------------------------------------------- ids, time, files

	String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append((char) ('0' + random.nextInt(10)));
		}
		return sb.toString();
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	String fileUrl(String name) {
		return "http://127.0.0.1:" + port + "/files/" + name;
	}

	/** Stores bytes under a fresh name and returns its absolute URL. */
	String saveFile(String prefix, String ext, byte[] bytes) {
		String name = prefix + "_" + newId().substring(0, 12) + "." + ext;
		files.put(name, bytes);
		return fileUrl(name);
	}

	byte[] fileBytes(String name) {
		byte[] b = files.get(name);
		if (b == null && name.startsWith("guide_") && name.matches("[a-z0-9_]+\\.png")) {
			b = resource("guide/" + name);
		}
		return b;
	}

	/** A file shipped beside these sources: from the class path, else from stubs/backend. */
	static byte[] resource(String rel) {
		try {
			InputStream in = Store.class.getResourceAsStream("/backend/" + rel);
			if (in == null) {
				File f = new File("stubs/backend/" + rel);
				if (!f.exists()) {
					return null;
				}
				in = new FileInputStream(f);
			}
			try {
				return BackendServer.readAll(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- users and tokens

	User user(String id) {
		return id == null ? null : users.get(id);
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	String issueToken(User u) {
		u.token = newId();
		tokens.put(u.token, u.id);
		return u.token;
	}

	boolean isStaleToken(String token) {
		User u = token == null ? null : user(tokens.get(token));
		return u != null && !token.equals(u.token);
	}

	static String sexname(String sex) {
		return "1".equals(sex) ? "男" : "2".equals(sex) ? "女" : "保密";
	}

	static String age(Long birthday) {
		if (birthday == null) {
			return "";
		}
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
		if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return String.valueOf(Math.max(0, age));
	}

	/** Friends (拼友), partners of an agreed plan, or the same person may see each other's phone. */
	boolean mayShowPhone(User viewer, User u) {
		return viewer != null && (viewer == u || isPal(viewer.id, u.id) || partnered(viewer.id, u.id));
	}

	int evaluatePoint(String userid) {
		int sum = 0, n = 0;
		for (Eval e : evals) {
			if (e.touserid != null && e.touserid.equals(userid)) {
				for (int s : e.stars) {
					if (s > 0) {
						sum += s;
						n++;
					}
				}
			}
		}
		return n == 0 ? 0 : Math.round((float) sum / n);
	}

	int completedMetres(String userid) {
		int m = 0;
		for (Plan p : plans.values()) {
			if (p.completed && !p.deleted && p.userid.equals(userid)) {
				m += regulars.get(p.regularid).rule.getIntValue("takemiles");
			}
		}
		return m;
	}

	int completedCount(String userid) {
		int n = 0;
		for (Plan p : plans.values()) {
			if (p.completed && !p.deleted && p.userid.equals(userid)) {
				n++;
			}
		}
		return n;
	}

	/** The User / TUserinfo keys, as seen by viewer. */
	JSONObject userJson(User u, User viewer) {
		JSONObject o = new JSONObject(true);
		if (u == null) {
			return o;
		}
		o.put("id", u.id);
		o.put("internalid", u.internalid);
		o.put("userid", mayShowPhone(viewer, u) ? u.phone : "******");
		o.put("nickname", u.nickname);
		o.put("realname", u.realname);
		o.put("sex", u.sex);
		o.put("sexname", sexname(u.sex));
		o.put("age", age(u.birthday));
		o.put("birthday", u.birthday);
		o.put("userphotopath", u.photo);
		o.put("cardnum", viewer == u ? u.cardnum : null);
		o.put("userEvaluatePoint", evaluatePoint(u.id));
		o.put("userpoint", u.sharepoints + 10 * completedCount(u.id));
		o.put("reducecarbon", Math.round(completedMetres(u.id) / 1000f * 0.2f));
		o.put("friend", viewer != null && isPal(viewer.id, u.id));
		o.put("email", u.email);
		o.put("qqnumber", u.qqnumber);
		o.put("wechat", u.wechat);
		o.put("provincename", u.provincename);
		o.put("cityname", u.cityname);
		o.put("islikemusic", u.likemusic);
		o.put("islikepet", u.likepet);
		o.put("issmoke", u.smoke);
		o.put("cellphoneverifyflag", 2);
		o.put("cardnumverifyflag", u.cardflag);
		o.put("drivercodeverifyflag", u.driverflag);
		return o;
	}

	JSONObject authJson(User u) {
		JSONObject a = new JSONObject(true);
		a.put("id", u.id);
		a.put("userid", u.id);
		a.put("realname", u.realname);
		a.put("cellphone", u.phone);
		a.put("cellphoneverifyflag", 2);
		a.put("cellphoneverifymsg", "已认证");
		a.put("cardnum", u.cardnum);
		a.put("cardfilepath", u.cardfile);
		a.put("cardnumverifyflag", u.cardflag);
		a.put("cardnumverifymsg", verifyMsg(u.cardflag));
		a.put("drivercode", u.drivercode);
		a.put("drivername", u.realname);
		a.put("drivercodepath", u.driverfile);
		a.put("drivercodeverifyflag", u.driverflag);
		a.put("drivercodeverifymsg", verifyMsg(u.driverflag));
		a.put("email", u.email);
		a.put("emailverifyflag", 0);
		return a;
	}

	static String verifyMsg(int flag) {
		return flag == 1 ? "认证中" : flag == 2 ? "已认证" : flag == 3 ? "认证失败" : "未认证";
	}

	// ---------------------------------------------------------------- relations

	/** Phone numbers as 11 digits, without a +86/86 prefix or separators. */
	static String normPhone(String phone) {
		String d = phone == null ? "" : phone.replaceAll("[^0-9]", "");
		if (d.length() == 13 && d.startsWith("86")) {
			d = d.substring(2);
		}
		return d;
	}

	List<Contact> contactsOf(String owner) {
		List<Contact> l = new ArrayList<Contact>();
		for (Contact c : contacts) {
			if (c.owner.equals(owner)) {
				l.add(c);
			}
		}
		return l;
	}

	Contact contact(String owner, String phone) {
		for (Contact c : contacts) {
			if (c.owner.equals(owner) && c.phone.equals(phone)) {
				return c;
			}
		}
		return null;
	}

	Contact contactById(String id) {
		for (Contact c : contacts) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	Contact addContact(String owner, String phone, String name) {
		Contact c = contact(owner, phone);
		if (c == null) {
			c = new Contact();
			c.id = newId();
			c.owner = owner;
			c.phone = phone;
			contacts.add(c);
		}
		if (name != null && !name.isEmpty()) {
			c.name = name;
		}
		return c;
	}

	boolean isPal(String a, String b) {
		User ub = user(b);
		Contact c = ub == null ? null : contact(a, ub.phone);
		return c != null && c.pal;
	}

	boolean partnered(String a, String b) {
		for (Apply ap : applies) {
			if (ap.state == 1 && ((ap.userid.equals(a) && ap.touserid.equals(b)) || (ap.userid.equals(b) && ap.touserid.equals(a)))) {
				return true;
			}
		}
		return false;
	}

	boolean compareAgreed(String a, String b) {
		for (CompareApply c : compareApplies) {
			if (c.state == 1 && ((c.userid.equals(a) && c.touserid.equals(b)) || (c.userid.equals(b) && c.touserid.equals(a)))) {
				return true;
			}
		}
		return false;
	}

	CompareApply pendingCompare(String from, String to) {
		for (CompareApply c : compareApplies) {
			if (c.state == 0 && c.userid.equals(from) && c.touserid.equals(to)) {
				return c;
			}
		}
		return null;
	}

	/** The contacts (phones) both users hold, leaving out the two users themselves. */
	List<String> commonPhones(String a, String b, boolean compareOnly) {
		User ua = user(a), ub = user(b);
		List<String> l = new ArrayList<String>();
		if (ua == null || ub == null) {
			return l;
		}
		for (Contact c : contactsOf(a)) {
			if (c.phone.equals(ub.phone) || (compareOnly && !c.allowcompare)) {
				continue;
			}
			Contact d = contact(b, c.phone);
			if (d != null && !d.phone.equals(ua.phone) && (!compareOnly || d.allowcompare)) {
				l.add(c.phone);
			}
		}
		return l;
	}

	/** Relation state of a contact row: 0 可邀请, 1 可发起申请, 2 我已申请, 3 待我答复, 4 已建立对比, 5 我已邀请. */
	int contactState(Contact c) {
		User m = userByPhone(c.phone);
		if (m == null) {
			return c.invited ? 5 : 0;
		}
		if (compareAgreed(c.owner, m.id)) {
			return 4;
		}
		if (pendingCompare(c.owner, m.id) != null) {
			return 2;
		}
		if (pendingCompare(m.id, c.owner) != null) {
			return 3;
		}
		return 1;
	}

	String showName(Contact c) {
		if (c.name != null && !c.name.isEmpty()) {
			return c.name;
		}
		User m = userByPhone(c.phone);
		return m != null ? m.nickname : c.phone;
	}

	/** The MyFriendInfo / TFriendInfo keys for one contact row. */
	JSONObject contactJson(Contact c) {
		User owner = user(c.owner);
		User m = userByPhone(c.phone);
		JSONObject o = new JSONObject(true);
		o.put("id", c.id);
		o.put("userid", c.owner);
		o.put("usercellphone", owner.phone);
		o.put("frienduserid", m == null ? "" : m.id);
		o.put("touserid", m == null ? "" : m.id);
		o.put("friendcellphone", c.phone);
		o.put("tousercellphone", c.phone);
		o.put("friendcontactsname", c.name);
		o.put("friendshowname", showName(c));
		o.put("tousershowname", showName(c));
		o.put("friendphotopath", m == null ? null : m.photo);
		o.put("contactstype", c.pal ? 1 : 0);
		o.put("friendtype", c.pal ? 1 : 0);
		o.put("friendFromName", c.name != null ? "通讯录" : "拼友");
		o.put("allowcompareflag", c.allowcompare ? 1 : 0);
		int same = m == null ? 0 : commonPhones(c.owner, m.id, false).size();
		o.put("samecontactnum", same);
		o.put("tosamecontactnum", same);
		o.put("reservesamecontactnum", m == null ? 0 : commonPhones(c.owner, m.id, true).size());
		o.put("samewaytype", m != null && partnered(c.owner, m.id) ? 1 : 0);
		o.put("state", contactState(c));
		return o;
	}

	JSONObject mutualFriendInfo(User viewer, String touserid) {
		JSONObject o = new JSONObject(true);
		o.put("userid", viewer == null ? null : viewer.id);
		o.put("touserid", touserid);
		o.put("totalfriendnum", viewer == null ? 0 : commonPhones(viewer.id, touserid, false).size());
		o.put("isfriend", viewer != null && isPal(viewer.id, touserid));
		return o;
	}

	// ---------------------------------------------------------------- pushes

	void pushMessage(User to, JSONObject chatItem) {
		JSONObject p = new JSONObject(true);
		p.put("kind", "message");
		p.put("msgid", newId());
		p.put("message", chatItem.toJSONString());
		p.put("extras", "{}");
		queue(to, p);
	}

	void pushNotification(User to, String title, String alert, int type, String toplanid) {
		JSONObject extras = new JSONObject(true);
		extras.put("type", type);
		extras.put("toplanid", toplanid);
		JSONObject p = new JSONObject(true);
		p.put("kind", "notification");
		p.put("msgid", newId());
		p.put("title", title);
		p.put("alert", alert);
		p.put("extras", extras.toJSONString());
		queue(to, p);
	}

	private void queue(User to, JSONObject push) {
		if (to == null) {
			return;
		}
		JSONArray q = pushes.get(to.androidid);
		if (q == null) {
			q = new JSONArray();
			pushes.put(to.androidid, q);
		}
		q.add(push);
	}

	JSONArray pollPushes(String alias) {
		JSONArray q = pushes.remove(alias);
		return q == null ? new JSONArray() : q;
	}

	static JSONArray page(List<?> all, int curPage, int pageSize) {
		JSONArray a = new JSONArray();
		int from = Math.max(0, (Math.max(1, curPage) - 1) * Math.max(1, pageSize));
		for (int i = from; i < all.size() && i < from + Math.max(1, pageSize); i++) {
			a.add(all.get(i));
		}
		return a;
	}
}
