// Stand-in for the app's backend (phoneapp/user/*, phoneapp/background/*) and its chat server
// (phoneapp/chat/*): accounts, codes, tokens, profile, verification, cars, blacklists, call records,
// evaluations, surveys, logs, share points, update builds, guide pages and chat messages (queued as
// JPush pushes).
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Part;
import backend.BackendServer.Req;
import backend.Store.CallRecord;
import backend.Store.Eval;
import backend.Store.Plan;
import backend.Store.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class UserApi {

	static final String[] STAR_NAMES = { "守约", "准时", "态度", "车技" };

	private final Store st;

	private UserApi(Store st) {
		this.st = st;
	}

	static void register(Map<String, Api> routes, Store st) {
		final UserApi a = new UserApi(st);
		routes.put("user/getVerifyCodeByPhoneNum", r -> a.regCode(r));
		routes.put("user/verifyRegisteCode", r -> a.verifyRegCode(r));
		routes.put("user/register", r -> a.register(r));
		routes.put("user/login", r -> a.login(r));
		routes.put("user/fetchVerifyCode", r -> a.resetCode(r));
		routes.put("user/forgetPassword", r -> a.forgetPassword(r));
		routes.put("user/modifyPwd", r -> a.modifyPwd(r));
		routes.put("user/getUserDetail", r -> a.userDetail(r));
		routes.put("user/uploadUserHead", r -> a.uploadHead(r));
		routes.put("user/uploadUserImage", r -> a.updateProfile(r));
		routes.put("user/bindCardnum", r -> a.bindCardnum(r));
		routes.put("user/bindDrivercode", r -> a.bindDrivercode(r));
		routes.put("user/getMyAllCars", r -> a.myCars(r));
		routes.put("user/getCarDetail", r -> a.carDetail(r));
		routes.put("user/saveAndUploadCar", r -> a.saveCar(r));
		routes.put("user/deleteMyCar", r -> a.deleteCar(r));
		routes.put("user/feedback", r -> a.feedback(r));
		routes.put("user/myBlackList", r -> a.blackList(r));
		routes.put("user/saveCallPhoneRecord", r -> a.saveCall(r));
		routes.put("user/listIViewedPhone", r -> a.calls(r, true));
		routes.put("user/listWhoViewMyPhone", r -> a.calls(r, false));
		routes.put("user/getUserEvalulateType", r -> a.evaluateType(r));
		routes.put("user/getUserEvaluateList", r -> a.evaluateList(r));
		routes.put("background/timeSynchronize", r -> a.time());
		routes.put("background/appUpdate", r -> a.appUpdate(r));
		routes.put("background/uploadErrorLog", r -> a.errorLog(r));
		routes.put("background/listSurveyTypes", r -> ok(surveyTypes()));
		routes.put("background/saveSurvey", r -> a.saveSurvey(r));
		routes.put("background/shareAppPoint", r -> a.sharePoint(r, 5));
		routes.put("background/shareMyPlanPoint", r -> a.sharePoint(r, 3));
		routes.put("background/getGuidePager", r -> a.guidePager());
		routes.put("chat/textChat", r -> a.chat(r, false));
		routes.put("chat/voiceChat", r -> a.chat(r, true));
	}

	// ---------------------------------------------------------------- account

	private Object regCode(Req r) {
		String phone = r.get("userid").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号!");
		}
		if (st.userByPhone(phone) != null) {
			return fail("该手机号已注册!");
		}
		return newCode(st.regCodes, phone);
	}

	/** A fresh 6-digit code for the phone, kept for the next step and returned in data.code. */
	private Object newCode(Map<String, String> codes, String phone) {
		String code = st.digits(6);
		codes.put(phone, code);
		JSONObject d = new JSONObject();
		d.put("code", code);
		return ok(d);
	}

	private Object verifyRegCode(Req r) {
		String phone = r.get("userid").trim();
		if (!st.regCodes.containsKey(phone)) {
			return fail("请先获取验证码!");
		}
		if (!st.regCodes.get(phone).equals(r.get("verifycode").trim())) {
			return fail("验证码错误!");
		}
		return ok();
	}

	private Object register(Req r) {
		String phone = r.get("userid").trim();
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号!");
		}
		if (st.userByPhone(phone) != null) {
			return fail("该手机号已注册!");
		}
		String code = st.regCodes.get(phone);
		if (code == null || !code.equals(r.get("verifycode").trim())) {
			return fail("验证码错误!");
		}
		if (r.get("pwd").trim().length() < 6) {
			return fail("密码长度最少需要6位!");
		}
		if (r.get("nickname").trim().isEmpty()) {
			return fail("请输入昵称!");
		}
		User u = new User();
		u.id = st.newId();
		u.internalid = st.nextInternalUser++;
		u.phone = phone;
		u.pwd = r.get("pwd");
		u.nickname = r.get("nickname").trim();
		u.sex = r.has("sex") ? r.get("sex") : "3";
		do {
			u.invitecode = st.digits(6);
		} while (inviter(u.invitecode) != null);
		User inviter = inviter(r.get("invitecode").trim());
		u.invitedBy = inviter == null ? null : inviter.id;
		u.androidid = r.get("androidid");
		u.imei = r.get("imei");
		st.users.put(u.id, u);
		st.regCodes.remove(phone);
		st.issueToken(u);
		return ok(loginData(u));
	}

	private User inviter(String code) {
		for (User u : st.users.values()) {
			if (u.invitecode.equals(code)) {
				return u;
			}
		}
		return null;
	}

	private Object login(Req r) {
		User u = st.userByPhone(r.get("userid").trim());
		if (u == null) {
			return fail("用户不存在!");
		}
		if (!u.pwd.equals(r.get("pwd"))) {
			return fail("密码错误!");
		}
		u.androidid = r.get("androidid");
		u.imei = r.get("imei");
		st.issueToken(u);
		return ok(loginData(u));
	}

	private JSONObject loginData(User u) {
		JSONObject d = new JSONObject(true);
		d.put("id", u.id);
		d.put("internalid", u.internalid);
		d.put("userid", u.phone);
		d.put("token", u.token);
		d.put("belonginvitecode", u.invitecode);
		d.put("nickname", u.nickname);
		d.put("userphotopath", u.photo);
		return d;
	}

	private Object resetCode(Req r) {
		String phone = r.get("userid").trim();
		if (phone.isEmpty()) {
			return fail("手机号码不能为空!");
		}
		if (st.userByPhone(phone) == null) {
			return fail("该手机号未注册!");
		}
		return newCode(st.resetCodes, phone);
	}

	private Object forgetPassword(Req r) {
		String phone = r.get("userid").trim();
		User u = st.userByPhone(phone);
		if (u == null) {
			return fail("该手机号未注册!");
		}
		String code = st.resetCodes.get(phone);
		if (code == null || !code.equals(r.get("code").trim())) {
			return fail("验证码错误!");
		}
		if (r.get("password").trim().length() < 6) {
			return fail("密码长度最少需要6位!");
		}
		u.pwd = r.get("password");
		st.resetCodes.remove(phone);
		return ok();
	}

	private Object modifyPwd(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		if (!u.pwd.equals(r.get("opwd"))) {
			return fail("原密码错误!");
		}
		if (r.get("npwd").trim().length() < 6) {
			return fail("密码长度最少需要6位!");
		}
		u.pwd = r.get("npwd");
		return ok();
	}

	// ---------------------------------------------------------------- profile

	private Object userDetail(Req r) {
		User viewer = st.user(r.get("userid"));
		User u = st.user(r.has("touserid") ? r.get("touserid") : r.get("userid"));
		if (u == null) {
			return fail("用户不存在!");
		}
		JSONObject d = st.userJson(u, viewer);
		JSONObject auth = st.authJson(u);
		if (viewer != u) {
			// others see the verification flags, not the numbers and files behind them
			auth.keySet().retainAll(Arrays.asList("cellphoneverifyflag", "cardnumverifyflag", "drivercodeverifyflag", "emailverifyflag"));
		}
		d.put("authentication", auth);
		return ok(d);
	}

	private Object uploadHead(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		Part f = r.file("file");
		if (f == null) {
			return fail("请选择头像!");
		}
		u.photo = st.saveFile("head", f.ext("jpg"), f.bytes);
		return ok();
	}

	private Object updateProfile(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		if (r.has("nickname")) u.nickname = r.get("nickname");
		if (r.has("realname")) u.realname = r.get("realname");
		if (r.has("qqnumber")) u.qqnumber = r.get("qqnumber");
		if (r.has("wechat")) u.wechat = r.get("wechat");
		if (r.has("sex")) u.sex = r.get("sex");
		if (r.has("provincename")) u.provincename = r.get("provincename");
		if (r.has("cityname")) u.cityname = r.get("cityname");
		if (r.has("brithday")) {
			try {
				u.birthday = new SimpleDateFormat("yyyy-M-d").parse(r.get("brithday")).getTime();
			} catch (ParseException e) {
				return fail("生日格式不正确!");
			}
		}
		if (r.has("likemusic")) u.likemusic = "1".equals(r.get("likemusic"));
		if (r.has("likepet")) u.likepet = "1".equals(r.get("likepet"));
		if (r.has("smoke")) u.smoke = "1".equals(r.get("smoke"));
		return ok();
	}

	private Object bindCardnum(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		String card = r.get("cardNum").trim();
		if (!card.matches("\\d{17}[\\dXx]")) {
			return fail("请输入正确的身份证号!");
		}
		u.cardnum = card;
		Part front = r.file("file"), back = r.file("backfile");
		if (front != null) u.cardfile = st.saveFile("card", front.ext("jpg"), front.bytes);
		if (back != null) u.cardbackfile = st.saveFile("card", back.ext("jpg"), back.bytes);
		u.cardflag = 1;
		return ok();
	}

	private Object bindDrivercode(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		if (!r.has("drivercode")) {
			return fail("请输入驾驶证号!");
		}
		u.drivercode = r.get("drivercode").trim();
		Part f = r.file("file");
		if (f != null) u.driverfile = st.saveFile("driver", f.ext("jpg"), f.bytes);
		u.driverflag = 1;
		return ok();
	}

	// ---------------------------------------------------------------- cars

	private Object myCars(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject c : st.cars.values()) {
			if (c.getString("userid").equals(r.get("userid"))) {
				a.add(c);
			}
		}
		return ok(a);
	}

	private Object carDetail(Req r) {
		JSONObject c = st.cars.get(r.get("carid"));
		if (c == null || !c.getString("userid").equals(r.get("userid"))) {
			return fail("车辆不存在!");
		}
		return ok(c);
	}

	private Object saveCar(Req r) {
		String userid = r.get("userid");
		if (st.user(userid) == null) {
			return fail("请先登录!");
		}
		JSONObject c = r.has("id") ? st.cars.get(r.get("id")) : null;
		if (r.has("id") && (c == null || !c.getString("userid").equals(userid))) {
			return fail("车辆不存在!");
		}
		if (c == null && !r.has("carnumber")) {
			return fail("请输入车牌号!");
		}
		if (c == null) {
			c = new JSONObject(true);
			c.put("id", st.newId());
			c.put("userid", userid);
			boolean first = true;
			for (JSONObject o : st.cars.values()) {
				first &= !o.getString("userid").equals(userid);
			}
			c.put("defaultflag", first);
			st.cars.put(c.getString("id"), c);
		}
		for (String k : new String[] { "carnumber", "cartype", "carbrand", "carcolor", "carcomfort", "insurance", "carprovince" }) {
			if (r.has(k) || !c.containsKey(k)) c.put(k, r.get(k)); // a new car's unset fields are empty, not null
		}
		if (r.has("seatnum")) c.put("seatnum", r.getInt("seatnum", 4));
		Part f = r.file("file");
		if (f != null) c.put("carphotopath", st.saveFile("car", f.ext("jpg"), f.bytes));
		c.put("carnumberfullname", (c.getString("carprovince") == null ? "" : c.getString("carprovince")) + c.getString("carnumber"));
		return ok();
	}

	private Object deleteCar(Req r) {
		JSONObject c = st.cars.get(r.get("carid"));
		if (c == null || !c.getString("userid").equals(r.get("userid"))) {
			return fail("车辆不存在!");
		}
		st.cars.remove(r.get("carid"));
		if (c.getBooleanValue("defaultflag")) {
			for (JSONObject o : st.cars.values()) {
				if (o.getString("userid").equals(r.get("userid"))) {
					o.put("defaultflag", true);
					break;
				}
			}
		}
		return ok();
	}

	// ---------------------------------------------------------------- records

	private Object feedback(Req r) {
		if (!r.has("content")) {
			return fail("请输入反馈内容!");
		}
		JSONObject f = new JSONObject(true);
		f.put("userid", r.get("userid"));
		f.put("content", r.get("content"));
		f.put("time", System.currentTimeMillis());
		st.feedbacks.add(f);
		return ok();
	}

	private Object saveCall(Req r) {
		if (st.user(r.get("userid")) == null || st.user(r.get("touserid")) == null) {
			return fail("用户不存在!");
		}
		CallRecord c = new CallRecord();
		c.userid = r.get("userid");
		c.touserid = r.get("touserid");
		c.toplanid = r.get("toplanid");
		c.time = System.currentTimeMillis();
		st.calls.add(c);
		return ok();
	}

	/** The users on my blacklist, a page at a time. */
	private Object blackList(Req r) {
		User me = st.user(r.get("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : st.blacklists.getOrDefault(r.get("userid"), Collections.<String>emptyList())) {
			rows.add(st.userJson(st.user(id), me));
		}
		return ok(Store.page(rows, r.getInt("curPage", 1), r.getInt("pageSize", 10)));
	}

	private Object calls(Req r, boolean iViewed) {
		String me = r.get("userid");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (CallRecord c : st.calls) {
			if (!(iViewed ? c.userid : c.touserid).equals(me)) {
				continue;
			}
			User other = st.user(iViewed ? c.touserid : c.userid);
			JSONObject o = new JSONObject(true);
			o.put("userid", other.id);
			o.put("nickname", other.nickname);
			o.put("sex", other.sex);
			o.put("age", Store.age(other.birthday));
			o.put("userphotopath", other.photo);
			Plan p = st.plans.get(c.toplanid);
			if (p != null) {
				JSONObject rule = st.regulars.get(p.regularid).rule;
				o.put("planid", p.id);
				o.put("plandatestr", p.date);
				o.put("startaddr", rule.getString("startaddr"));
				o.put("destinationaddr", rule.getString("destinationaddr"));
				o.put("planname", rule.getString("startaddr") + "-" + rule.getString("destinationaddr"));
				o.put("startx", rule.getString("startx"));
				o.put("starty", rule.getString("starty"));
				o.put("destinationx", rule.getString("destinationx"));
				o.put("destinationy", rule.getString("destinationy"));
				o.put("usertype", rule.getString("usertype"));
			}
			o.put("time", c.time);
			rows.add(o);
		}
		Collections.reverse(rows);
		return ok(Store.page(rows, r.getInt("curPage", 1), r.getInt("pageSize", 10)));
	}

	private Object evaluateType(Req r) {
		String to = r.get("touserid");
		int[] sum = new int[4], n = new int[4];
		for (Eval e : st.evals) {
			if (!e.touserid.equals(to)) {
				continue;
			}
			for (int i = 0; i < 4; i++) {
				if (e.stars[i] > 0) {
					sum[i] += e.stars[i];
					n[i]++;
				}
			}
		}
		JSONObject d = new JSONObject(true);
		for (int i = 0; i < 4; i++) {
			if (n[i] > 0) {
				d.put(STAR_NAMES[i], Math.round((float) sum[i] / n[i]));
			}
		}
		return ok(d);
	}

	private Object evaluateList(Req r) {
		String to = r.get("touserid");
		JSONArray a = new JSONArray();
		for (int i = st.evals.size() - 1; i >= 0; i--) {
			Eval e = st.evals.get(i);
			if (!e.touserid.equals(to)) {
				continue;
			}
			User from = st.user(e.userid), tu = st.user(e.touserid);
			Plan p = st.plans.get(e.planid), tp = st.plans.get(e.toplanid);
			JSONObject o = new JSONObject(true);
			o.put("userid", from.id);
			o.put("nickname", from.nickname);
			o.put("sex", from.sex);
			o.put("userphotopath", from.photo);
			o.put("usertype", p == null ? null : PlanApi.roleIn(st, p, tp));
			o.put("content", e.content);
			o.put("updatetime", e.time);
			o.put("touserid", tu.id);
			o.put("tonickname", tu.nickname);
			o.put("tosex", tu.sex);
			o.put("touserphotopath", tu.photo);
			o.put("toplanid", e.toplanid);
			o.put("toregularid", tp == null ? null : tp.regularid);
			o.put("tousertype", tp == null ? null : PlanApi.roleIn(st, tp, p));
			a.add(o);
		}
		return ok(a);
	}

	// ---------------------------------------------------------------- background

	private Object time() {
		JSONObject d = new JSONObject();
		d.put("servertime", System.currentTimeMillis());
		return ok(d);
	}

	/**
	 * The newest build held: the APK file named by the setting update.apk, with the versionCode
	 * update.versioncode, when it is newer than the client's; else the client's own version.
	 */
	private Object appUpdate(Req r) {
		String v = r.has("clientVersion") ? r.get("clientVersion") : "1";
		String apk = System.getProperty("update.apk"), held = System.getProperty("update.versioncode");
		String url = "";
		if (apk != null && held != null && Integer.parseInt(held) > Integer.parseInt(v)) {
			try {
				st.files.put("pinche_" + held + ".apk", Files.readAllBytes(Paths.get(apk)));
			} catch (IOException e) {
				return fail("安装包不可读!");
			}
			v = held;
			url = st.fileUrl("pinche_" + held + ".apk");
		}
		JSONObject d = new JSONObject(true);
		d.put("version", v);
		d.put("versionname", v);
		d.put("publisheruser", "");
		d.put("downloadurl", url);
		d.put("isforceupdate", "0");
		d.put("versionremark", "");
		return ok(d);
	}

	private Object errorLog(Req r) {
		List<Part> fs = r.files("file");
		for (Part f : fs) {
			st.saveFile("errorlog", f.ext("log"), f.bytes);
		}
		JSONObject d = new JSONObject();
		d.put("count", fs.size());
		return ok(d);
	}

	static JSONArray surveyTypes() {
		String[][] groups = {
				{ "1", "朋友推荐", "同事", "家人", "同学" },
				{ "2", "网络", "微博", "微信", "论坛" },
				{ "3", "应用市场", "应用商店", "手机助手" },
				{ "4", "线下宣传", "传单", "海报" } };
		JSONArray a = new JSONArray();
		for (String[] g : groups) {
			JSONObject o = new JSONObject(true);
			o.put("channelmethodid", g[0]);
			o.put("channelmethod", g[1]);
			JSONArray infos = new JSONArray();
			for (int i = 2; i < g.length; i++) {
				JSONObject kv = new JSONObject(true);
				kv.put("key", g[0] + (i - 1));
				kv.put("value", g[i]);
				infos.add(kv);
			}
			o.put("channelInfoList", infos);
			a.add(o);
		}
		return a;
	}

	private Object saveSurvey(Req r) {
		JSONObject s = new JSONObject(true);
		s.put("userid", r.get("userid"));
		s.put("telephone", r.get("telephone"));
		s.put("other", r.get("other"));
		s.put("data", r.jsonArray("data"));
		s.put("time", System.currentTimeMillis());
		st.surveys.add(s);
		return ok();
	}

	private Object sharePoint(Req r, int points) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		u.sharepoints += points;
		JSONObject d = new JSONObject();
		d.put("userpoint", u.sharepoints + 10 * st.completedCount(u.id));
		return ok(d);
	}

	private Object guidePager() {
		JSONObject d = new JSONObject(true);
		d.put("version", 1);
		d.put("delaytime", 3000);
		d.put("welcomepager", st.fileUrl("guide_welcome.png"));
		JSONArray list = new JSONArray();
		for (int i = 1; Store.resource("guide/guide_" + i + ".png") != null; i++) {
			list.add(st.fileUrl("guide_" + i + ".png"));
		}
		d.put("guidelist", list);
		return ok(d);
	}

	// ---------------------------------------------------------------- chat

	private Object chat(Req r, boolean voice) {
		User from = st.user(r.get("userid")), to = st.user(r.get("chatuserid"));
		if (from == null || to == null) {
			return fail("用户不存在!");
		}
		JSONObject item = new JSONObject(true);
		item.put("senduserid", from.id);
		item.put("senduserpkid", from.internalid);
		item.put("sendusername", from.nickname);
		item.put("receiveuserid", to.id);
		item.put("receiveuserpkid", to.internalid);
		item.put("receiveusername", to.nickname);
		if (voice) {
			Part f = r.file("voiceFile");
			if (f == null) {
				return fail("语音文件为空!");
			}
			item.put("type", 1);
			item.put("content", "");
			item.put("voicelength", r.get("voiceLength"));
			item.put("voiceurl", st.saveFile("voice", f.ext("amr"), f.bytes));
		} else {
			if (!r.has("message")) {
				return fail("消息内容为空!");
			}
			item.put("type", 0);
			item.put("content", r.get("message"));
		}
		item.put("planid", r.has("planid") ? r.get("planid") : null);
		item.put("planname", r.has("planname") ? r.get("planname") : null);
		item.put("showPlanFlag", r.getInt("showPlanFlag", 0));
		JSONObject stored = new JSONObject(true);
		stored.putAll(item);
		stored.put("time", System.currentTimeMillis());
		st.chats.add(stored);
		st.pushMessage(to, item);
		return ok();
	}
}
