// Stand-in for the app's backend, plan part (phoneapp/myplan/*, phoneapp/plan/*): publishing,
// route matching, applications and their answers, trip states, confirmations and evaluations.
// Plan events are queued as JPush notifications for the user concerned.
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Req;
import backend.Store.Apply;
import backend.Store.Eval;
import backend.Store.Plan;
import backend.Store.Regular;
import backend.Store.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.fail;
import static backend.BackendServer.ok;

final class PlanApi {

	private static final String[] RULE_KEYS = { "startaddr", "destinationaddr", "startx", "starty", "destinationx",
			"destinationy", "necessaryroadname", "plantype", "usertype", "usersubtype", "earlisthour", "earlistminute",
			"lastesthour", "lastestminute", "offerseatnum", "leavemember", "takemiles", "driverseatunitprice",
			"passengerseatunitprice", "samewaypsngrseatunitprice", "driverpricemethod", "passengerpricemethod",
			"samewaypsngrpricemethod", "drivernearmiles", "passengernearmiles", "samewaypsngrnearmiles",
			"driverstarttypeflag", "driverdestinationtypeflag", "passengerstarttypeflag",
			"passengerdestinationtypeflag", "startplandatestr", "endplandatestr", "totaldays" };

	private final Store st;

	private PlanApi(Store st) {
		this.st = st;
	}

	static void register(Map<String, Api> routes, Store st) {
		final PlanApi a = new PlanApi(st);
		routes.put("myplan/savePlan", r -> a.savePlan(r));
		routes.put("plan/driverFindPassengers", r -> a.search(r, true));
		routes.put("plan/passengersFindSameWay", r -> a.search(r, false));
		routes.put("plan/countPlansByDay", r -> a.countByDay(r));
		routes.put("myplan/viewPlanDetail", r -> a.viewPlanDetail(r));
		routes.put("myplan/loadRoute", r -> a.loadRoute(r));
		routes.put("myplan/showOurSameFriend", r -> a.sameFriends(r));
		routes.put("myplan/newPlanLoadAvailableDates", r -> a.newPlanDates(r));
		routes.put("myplan/newPlanApply", r -> a.newPlanApply(r));
		routes.put("myplan/myPlanLoadAvailableDates", r -> a.myPlanDates(r));
		routes.put("myplan/myPlanApplyRegularPlan", r -> a.myPlanApplyRegular(r));
		routes.put("myplan/myPlanApply", r -> a.myPlanApply(r));
		routes.put("myplan/myPlanCount", r -> a.count(r));
		routes.put("myplan/listMyToPublicPlans", r -> a.list(r, "topublic"));
		routes.put("myplan/listMyStoppedPlans", r -> a.list(r, "stopped"));
		routes.put("myplan/listMyUnexecutPlans", r -> a.list(r, "unexecut"));
		routes.put("myplan/listMyUnconfirmPlans", r -> a.list(r, "unconfirm"));
		routes.put("myplan/listMySuccessfulPlans", r -> a.list(r, "complete"));
		routes.put("myplan/listMyExpireTimePlans", r -> a.list(r, "expire"));
		routes.put("myplan/listMyMissTimePlans", r -> a.list(r, "miss"));
		routes.put("myplan/deletePlan", r -> a.setFlag(r, "delete"));
		routes.put("myplan/stopPlanToPublic", r -> a.setFlag(r, "stop"));
		routes.put("myplan/continuePlanToPublic", r -> a.setFlag(r, "continue"));
		routes.put("myplan/planOnMyWay", r -> a.setFlag(r, "onway"));
		routes.put("myplan/viewMyPlanDetail", r -> a.viewMyPlanDetail(r));
		routes.put("myplan/listUnReply", r -> a.listUnReply(r));
		routes.put("myplan/listUnReplyApplys", r -> a.listUnReplyApplys(r));
		routes.put("myplan/applyAgreeOrRefuse", r -> a.agreeOrRefuse(r));
		routes.put("myplan/comfirmCompleteMyPlan", r -> a.confirmComplete(r));
		routes.put("myplan/comfirmFailMyPlan", r -> a.confirmFail(r));
		routes.put("myplan/loadEvaluationUserList", r -> a.evaluationUsers(r));
		routes.put("myplan/evaluateDriver", r -> a.evaluate(r));
		routes.put("myplan/evaluatePassengers", r -> a.evaluate(r));
	}

	// ---------------------------------------------------------------- geometry

	static double dist(double lat1, double lng1, double lat2, double lng2) {
		double r = 6378137;
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Metres from p to the polyline (each point {lat,lng}), on a local flat projection. */
	static double distToRoute(double[] p, List<double[]> route) {
		if (route.size() == 1) {
			return dist(p[0], p[1], route.get(0)[0], route.get(0)[1]);
		}
		double best = Double.MAX_VALUE;
		double kx = 111320 * Math.cos(Math.toRadians(p[0])), ky = 110540;
		for (int i = 0; i + 1 < route.size(); i++) {
			double[] a = route.get(i), b = route.get(i + 1);
			double ax = (a[1] - p[1]) * kx, ay = (a[0] - p[0]) * ky, bx = (b[1] - p[1]) * kx, by = (b[0] - p[0]) * ky;
			double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
			double t = len == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / len));
			double x = ax + t * dx, y = ay + t * dy;
			best = Math.min(best, Math.sqrt(x * x + y * y));
		}
		return best;
	}

	static double[] start(Regular g) {
		return new double[] { g.rule.getDoubleValue("starty"), g.rule.getDoubleValue("startx") };
	}

	static double[] end(Regular g) {
		return new double[] { g.rule.getDoubleValue("destinationy"), g.rule.getDoubleValue("destinationx") };
	}

	static List<double[]> route(Regular g) {
		List<double[]> l = new ArrayList<double[]>();
		l.add(start(g));
		l.addAll(g.path);
		l.add(end(g));
		return l;
	}

	/** Either trip lies along the other: both ends of one within r of the other's route. */
	static boolean routesMatch(List<double[]> a, List<double[]> b, double r) {
		return (distToRoute(a.get(0), b) <= r && distToRoute(a.get(a.size() - 1), b) <= r)
				|| (distToRoute(b.get(0), a) <= r && distToRoute(b.get(b.size() - 1), a) <= r);
	}

	static List<double[]> points(JSONArray arr) {
		List<double[]> l = new ArrayList<double[]>();
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				JSONObject o = arr.getJSONObject(i);
				if (o != null && o.getDouble("lat") != null && o.getDouble("lng") != null) {
					l.add(new double[] { o.getDoubleValue("lat"), o.getDoubleValue("lng") });
				}
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- plan states

	Regular reg(Plan p) {
		return st.regulars.get(p.regularid);
	}

	static String two(String s, String def) {
		if (s == null || s.trim().isEmpty()) {
			return def;
		}
		return s.trim().length() == 1 ? "0" + s.trim() : s.trim();
	}

	long endTime(Plan p) {
		JSONObject rule = reg(p).rule;
		String h = rule.getString("lastesthour"), m = rule.getString("lastestminute");
		if (h == null || h.isEmpty()) {
			h = two(rule.getString("earlisthour"), "23");
			m = two(rule.getString("earlistminute"), "59");
		}
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(p.date + " " + h + ":" + two(m, "00")).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	boolean past(Plan p) {
		return System.currentTimeMillis() > endTime(p);
	}

	boolean done(Plan p) {
		return p.completed || p.failed;
	}

	/** Agreed applications touching this plan. */
	List<Apply> pairs(Plan p) {
		List<Apply> l = new ArrayList<Apply>();
		for (Apply a : st.applies) {
			if (a.state == 1 && (p.id.equals(a.planid) || p.id.equals(a.toplanid))) {
				l.add(a);
			}
		}
		return l;
	}

	List<Plan> partners(Plan p) {
		List<Plan> l = new ArrayList<Plan>();
		for (Apply a : pairs(p)) {
			Plan o = st.plans.get(p.id.equals(a.planid) ? a.toplanid : a.planid);
			if (o != null && !l.contains(o)) {
				l.add(o);
			}
		}
		return l;
	}

	/** Partners that can be rated: those confirmed when the plan was completed, else all. */
	List<Plan> ratable(Plan p) {
		List<Plan> all = partners(p), conf = new ArrayList<Plan>();
		for (Plan o : all) {
			if (st.confirmed.contains(p.id + "@" + o.id)) {
				conf.add(o);
			}
		}
		return p.completed && !conf.isEmpty() ? conf : all;
	}

	/** Role ("1" driver, "2" passenger) of plan p in its pairing with q. */
	static String roleIn(Store st, Plan p, Plan q) {
		for (Apply a : st.applies) {
			if (q != null && ((p.id.equals(a.planid) && q.id.equals(a.toplanid)) || (q.id.equals(a.planid) && p.id.equals(a.toplanid)))) {
				boolean applicant = p.id.equals(a.planid);
				if ("1".equals(a.combinetype)) return applicant ? "1" : "2";
				if ("2".equals(a.combinetype)) return applicant ? "2" : "1";
				return "2";
			}
		}
		String t = st.regulars.get(p.regularid).rule.getString("usertype");
		return "1".equals(t) ? "1" : "2";
	}

	int evaluatedCount(Plan p, String userid) {
		int n = 0;
		for (Plan o : ratable(p)) {
			if (rated(userid, p.id, o.id)) {
				n++;
			}
		}
		return n;
	}

	boolean rated(String userid, String planid, String toplanid) {
		for (Eval e : st.evals) {
			if (e.userid.equals(userid) && e.toplanid.equals(toplanid) && (planid == null || planid.equals(e.planid))) {
				return true;
			}
		}
		return false;
	}

	boolean applied(User viewer, Plan target) {
		if (viewer == null) {
			return false;
		}
		for (Apply a : st.applies) {
			if (a.state != 2 && a.userid.equals(viewer.id) && a.toplanid.equals(target.id)) {
				return true;
			}
		}
		return false;
	}

	/** Whether plan p belongs to one of the record lists; a published plan with partners is in two. */
	boolean in(Plan p, String cat) {
		if (p.deleted) return false;
		if (cat.equals("complete")) return p.completed;
		if (cat.equals("miss")) return p.failed;
		if (done(p)) return false;
		boolean partnered = !partners(p).isEmpty();
		if (cat.equals("unexecut")) return partnered && !past(p);
		if (cat.equals("unconfirm")) return partnered && past(p);
		if (cat.equals("expire")) return !partnered && past(p);
		if (cat.equals("topublic")) return !p.applyMade && p.published && !past(p);
		if (cat.equals("stopped")) return !p.applyMade && !p.published && !past(p);
		return false;
	}

	/**
	 * Open to searches and applications: published, not deleted, not finished, not past, and not
	 * a passenger-only plan that already has its ride.
	 */
	boolean open(Plan p) {
		return p.published && !p.applyMade && !p.deleted && !done(p) && !past(p)
				&& !("2".equals(reg(p).rule.getString("usertype")) && !partners(p).isEmpty());
	}

	JSONObject car(String userid) {
		JSONObject first = null;
		for (JSONObject c : st.cars.values()) {
			if (c.getString("userid").equals(userid)) {
				if (c.getBooleanValue("defaultflag")) return c;
				if (first == null) first = c;
			}
		}
		return first;
	}

	/** The TPlan / PlanResult keys of one daily plan, as seen by viewer. */
	JSONObject planJson(Plan p, User viewer) {
		Regular g = reg(p);
		JSONObject o = new JSONObject(true);
		o.put("id", p.id);
		o.put("internalid", p.internalid);
		o.put("regularid", p.regularid);
		o.put("userid", p.userid);
		for (String k : RULE_KEYS) {
			o.put(k, g.rule.get(k));
		}
		o.put("planname", g.rule.getString("startaddr") + "-" + g.rule.getString("destinationaddr"));
		o.put("necessaryRoute", g.rule.getString("necessaryroadname"));
		o.put("plandatestr", p.date);
		o.put("planmode", p.applyMade ? "1" : "0");
		o.put("leaveseatnum", p.leaveseatnum);
		o.put("preaftertime", 0);
		List<Plan> partners = p.completed ? ratable(p) : partners(p);
		// a plan with agreed partners is a combined plan: its owner and the partners ride together
		o.put("combineflag", partners.isEmpty() ? "0" : "1");
		if (!partners.isEmpty()) {
			JSONArray users = new JSONArray();
			users.add(st.userJson(st.user(p.userid), viewer));
			for (Plan q : partners) {
				users.add(st.userJson(st.user(q.userid), viewer));
			}
			o.put("combineUserList", users);
		}
		o.put("combineMember", String.valueOf(partners.size()));
		o.put("evaluateUserNum", evaluatedCount(p, p.userid));
		o.put("friendWitness", p.witness);
		o.put("ihaveApply", applied(viewer, p));
		User owner = st.user(p.userid);
		o.put("user", st.userJson(owner, viewer));
		o.put("mutualFriendInfo", st.mutualFriendInfo(viewer, p.userid));
		JSONObject rule = new JSONObject();
		rule.put("leavemsg", g.rule.getString("leavemsg"));
		o.put("rule", rule);
		if (!"2".equals(g.rule.getString("usertype"))) {
			o.put("planCarInfo", car(p.userid));
		}
		return o;
	}

	/** A partner's plan inside planList: its role in the pairing, its owner and the rating state. */
	JSONObject partnerJson(Plan p, Plan partner, User viewer) {
		JSONObject o = planJson(partner, viewer);
		o.put("usertype", roleIn(st, partner, p));
		o.put("evaluate", viewer != null && rated(viewer.id, p.id, partner.id));
		return o;
	}

	JSONObject myPlanJson(Plan p, User viewer, boolean candidates) {
		JSONObject o = planJson(p, viewer);
		JSONArray list = new JSONArray();
		for (Plan q : p.completed ? ratable(p) : partners(p)) {
			list.add(partnerJson(p, q, viewer));
		}
		o.put("planList", list);
		List<Plan> matches = matches(p);
		o.put("matchPlanNum", matches.size());
		if (candidates) {
			JSONArray ml = new JSONArray();
			for (Plan q : matches) {
				ml.add(planJson(q, viewer));
			}
			o.put("matchPlanList", ml);
		}
		return o;
	}

	/** Other users' open plans on the same day whose role and route fit this plan. */
	List<Plan> matches(Plan p) {
		List<Plan> l = new ArrayList<Plan>();
		if (p.deleted || done(p) || past(p)) {
			return l;
		}
		JSONObject rule = reg(p).rule;
		String t = rule.getString("usertype");
		List<Plan> partners = partners(p);
		for (Plan q : st.plans.values()) {
			if (q.userid.equals(p.userid) || !open(q) || !q.date.equals(p.date) || partners.contains(q)) {
				continue;
			}
			JSONObject qr = reg(q).rule;
			String qt = qr.getString("usertype");
			double r = -1;
			if (!"2".equals(t) && !"1".equals(qt)) {
				r = rule.getIntValue("drivernearmiles");
			}
			if (!"1".equals(t) && !"2".equals(qt) && q.leaveseatnum >= rule.getIntValue("leavemember")) {
				r = Math.max(r, rule.getIntValue("passengernearmiles"));
			}
			if ("1".equals(rule.getString("usersubtype")) && !"1".equals(t) && "1".equals(qr.getString("usersubtype"))) {
				r = Math.max(r, rule.getIntValue("samewaypsngrnearmiles"));
			}
			if (r >= 0 && routesMatch(route(reg(p)), route(reg(q)), r)) {
				l.add(q);
			}
		}
		return l;
	}

	Plan planById(String id) {
		Plan p = st.plans.get(id);
		return p == null || p.deleted ? null : p;
	}

	/** The caller's own plan named by planid, or null. */
	Plan ownPlan(Req r) {
		Plan p = planById(r.get("planid"));
		return p != null && p.userid.equals(r.get("userid")) ? p : null;
	}

	Plan planByInternal(String internalid) {
		for (Plan p : st.plans.values()) {
			if (String.valueOf(p.internalid).equals(internalid) && !p.deleted) {
				return p;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- publishing

	private Object savePlan(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		JSONObject data = r.json("data");
		if (data == null) {
			return fail("行程数据为空!");
		}
		JSONObject sp = data.getJSONObject("startPoint"), ep = data.getJSONObject("endPoint");
		if (sp == null || ep == null || sp.getDouble("lat") == null || ep.getDouble("lat") == null) {
			return fail("请设置起点和终点!");
		}
		List<String> dates = new ArrayList<String>();
		JSONArray dl = data.getJSONArray("listRegualarDateList");
		if (dl != null) {
			for (int i = 0; i < dl.size(); i++) {
				if (!dates.contains(dl.getString(i))) dates.add(dl.getString(i));
			}
		}
		if (dates.isEmpty() && data.getString("plandatestr") != null && !data.getString("plandatestr").isEmpty()) {
			dates.add(data.getString("plandatestr"));
		}
		if (dates.isEmpty()) {
			return fail("请选择出行日期!");
		}
		String userType = data.getString("userType");
		if (userType == null || !userType.matches("[123]")) {
			return fail("请选择出行身份!");
		}
		Collections.sort(dates);
		JSONObject rule = new JSONObject(true);
		rule.putAll(data);
		rule.put("usertype", userType);
		String sub = data.getString("usersubtype");
		rule.put("usersubtype", "1".equals(sub) ? "1" : "");
		rule.put("plantype", dates.size() > 1 ? "1" : "0");
		rule.put("startplandatestr", dates.get(0));
		rule.put("endplandatestr", dates.get(dates.size() - 1));
		rule.put("totaldays", dates.size());
		String pp = price(data.getString("passengerseatunitprice"));
		String sw = price(data.getString("samewaypsngrseatunitprice"));
		rule.put("driverseatunitprice", toInt(price(data.getString("driverseatunitprice"))));
		rule.put("passengerseatunitprice", toInt(pp));
		rule.put("samewaypsngrseatunitprice", toInt(sw.isEmpty() ? pp : sw));
		JSONArray via = data.getJSONObject("keyRoute") == null ? null : data.getJSONObject("keyRoute").getJSONArray("points");
		JSONArray path = data.getJSONObject("pathRoute") == null ? null : data.getJSONObject("pathRoute").getJSONArray("points");
		Regular g = newRegular(u, rule, sp, ep, via, path, data);
		for (String d : dates) {
			newPlan(g, d, false);
		}
		return ok(g.id);
	}

	private static String price(String s) {
		return s == null ? "" : s.trim();
	}

	private static Integer toInt(String s) {
		try {
			return s.isEmpty() ? null : (int) Math.round(Double.parseDouble(s));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Fills the rule keys read back by the client from the points and sizes sent. */
	private Regular newRegular(User u, JSONObject rule, JSONObject sp, JSONObject ep, JSONArray via, JSONArray path, JSONObject data) {
		rule.put("startaddr", sp.getString("name"));
		rule.put("startx", sp.getDouble("lng"));
		rule.put("starty", sp.getDouble("lat"));
		rule.put("startcity", sp.getString("cityname"));
		rule.put("destinationaddr", ep.getString("name"));
		rule.put("destinationx", ep.getDouble("lng"));
		rule.put("destinationy", ep.getDouble("lat"));
		rule.put("destinationcity", ep.getString("cityname"));
		StringBuilder names = new StringBuilder();
		if (via != null) {
			for (int i = 0; i < via.size(); i++) {
				JSONObject v = via.getJSONObject(i);
				if (v != null && v.getString("name") != null) {
					names.append(names.length() > 0 ? "@" : "").append(v.getString("name"));
				}
			}
		}
		rule.put("necessaryroadname", names.toString());
		double distance = data.getDoubleValue("distance");
		if (distance <= 0) {
			distance = dist(sp.getDoubleValue("lat"), sp.getDoubleValue("lng"), ep.getDoubleValue("lat"), ep.getDoubleValue("lng"));
		}
		rule.put("takemiles", (int) Math.round(distance));
		rule.put("takeminutes", data.getIntValue("takeminutes"));
		rule.put("offerseatnum", data.getInteger("offerseatnum") == null ? 4 : data.getInteger("offerseatnum"));
		rule.put("leavemember", data.getInteger("leavemember") == null ? 1 : data.getInteger("leavemember"));
		rule.put("drivernearmiles", data.getInteger("drivernearmiles") == null ? 1000 : data.getInteger("drivernearmiles"));
		rule.put("passengernearmiles", data.getInteger("passengernearmiles") == null ? 500 : data.getInteger("passengernearmiles"));
		rule.put("samewaypsngrnearmiles", data.getInteger("samewaypsngrnearmiles") == null ? 1000 : data.getInteger("samewaypsngrnearmiles"));
		for (String k : new String[] { "driverstarttypeflag", "driverdestinationtypeflag", "passengerstarttypeflag", "passengerdestinationtypeflag" }) {
			rule.put(k, data.getBoolean(k));
		}
		for (String k : new String[] { "earlisthour", "earlistminute", "lastesthour", "lastestminute" }) {
			rule.put(k, data.getString(k) == null || data.getString(k).isEmpty() ? null : two(data.getString(k), null));
		}
		rule.remove("listRegualarDateList");
		rule.remove("pathRoute");
		Regular g = new Regular();
		g.id = st.newId();
		g.userid = u.id;
		g.rule = rule;
		g.path = points(path);
		st.regulars.put(g.id, g);
		return g;
	}

	private Plan newPlan(Regular g, String date, boolean applyMade) {
		Plan p = new Plan();
		p.id = st.newId();
		p.internalid = st.nextInternalPlan++;
		p.regularid = g.id;
		p.userid = g.userid;
		p.date = date;
		p.applyMade = applyMade;
		p.published = !applyMade;
		p.leaveseatnum = g.rule.getIntValue("offerseatnum");
		st.plans.put(p.id, p);
		return p;
	}

	// ---------------------------------------------------------------- search

	/** Pool, date, time, sex, seat and route filters of the two search lists (see the client's query). */
	private List<Plan> searchPool(User viewer, JSONObject q, boolean driverTab, String date) {
		String sub = q.getString("usersubtype") == null ? "" : q.getString("usersubtype");
		JSONObject sp = q.getJSONObject("startPoint"), ep = q.getJSONObject("endPoint");
		List<double[]> mine = new ArrayList<double[]>();
		if (sp != null && sp.getDouble("lat") != null) {
			mine.add(new double[] { sp.getDoubleValue("lat"), sp.getDoubleValue("lng") });
		}
		if (mine.isEmpty()) {
			return new ArrayList<Plan>();
		}
		boolean hasEnd = ep != null && ep.getDouble("lat") != null;
		if (hasEnd) {
			JSONObject pr = q.getJSONObject("pathRoute");
			mine.addAll(points(pr == null ? null : pr.getJSONArray("points")));
			mine.add(new double[] { ep.getDoubleValue("lat"), ep.getDoubleValue("lng") });
		}
		double r;
		if (driverTab) {
			r = q.getInteger("drivernearmiles") == null ? 1000 : q.getIntValue("drivernearmiles");
		} else if ("1".equals(sub)) {
			r = q.getInteger("samewaypsngrnearmiles") == null ? 1000 : q.getIntValue("samewaypsngrnearmiles");
		} else {
			r = q.getInteger("passengernearmiles") == null ? 500 : q.getIntValue("passengernearmiles");
		}
		String timepart = q.getString("timepart");
		String sex = q.getString("sex");
		List<Plan> l = new ArrayList<Plan>();
		for (Plan p : st.plans.values()) {
			if (!open(p) || (viewer != null && p.userid.equals(viewer.id))) {
				continue;
			}
			JSONObject rule = reg(p).rule;
			String t = rule.getString("usertype");
			boolean driverPlan = !"2".equals(t), passengerPlan = !"1".equals(t);
			if (driverTab) {
				if ("2".equals(sub) ? !driverPlan : !passengerPlan) continue;
				Integer seats = q.getInteger("offerseatnum");
				if (!"2".equals(sub) && seats != null && rule.getIntValue("leavemember") > seats) continue;
			} else if ("1".equals(sub)) {
				if (!passengerPlan || !"1".equals(rule.getString("usersubtype"))) continue;
			} else {
				if (!driverPlan || p.leaveseatnum <= 0) continue;
				Integer need = q.getInteger("leavemember");
				if (need != null && p.leaveseatnum < need) continue;
			}
			if (date != null ? !date.equals(p.date) : p.date.compareTo(Store.today()) < 0) continue;
			if (!inTimepart(rule.getString("earlisthour"), timepart)) continue;
			if (sex != null && !sex.isEmpty() && !sex.equals(st.user(p.userid).sex)) continue;
			List<double[]> theirs = route(reg(p));
			boolean near = hasEnd ? routesMatch(mine, theirs, r) : dist(mine.get(0)[0], mine.get(0)[1], theirs.get(0)[0], theirs.get(0)[1]) <= r;
			if (near) {
				l.add(p);
			}
		}
		final double[] s = mine.get(0);
		Collections.sort(l, new Comparator<Plan>() {
			public int compare(Plan a, Plan b) {
				double da = dist(s[0], s[1], start(reg(a))[0], start(reg(a))[1]);
				double db = dist(s[0], s[1], start(reg(b))[0], start(reg(b))[1]);
				int c = Double.compare(Math.round(da / 100), Math.round(db / 100));
				return c != 0 ? c : Long.compare(endTime(a), endTime(b));
			}
		});
		return l;
	}

	static boolean inTimepart(String hour, String part) {
		int[][] w = { { 0, 24 }, { 6, 11 }, { 11, 14 }, { 14, 18 }, { 18, 23 }, { 0, 6 } };
		int i;
		try {
			i = Integer.parseInt(part);
		} catch (Exception e) {
			return true;
		}
		if (i <= 0 || i >= w.length) {
			return true;
		}
		int h;
		try {
			h = Integer.parseInt(hour);
		} catch (Exception e) {
			return false;
		}
		return h >= w[i][0] && h < w[i][1];
	}

	private Object search(Req r, boolean driverTab) {
		User viewer = st.user(r.get("userid"));
		JSONObject q = r.json("data");
		if (q == null) {
			return fail("查询条件为空!");
		}
		String date = q.getString("plandatestr");
		List<Plan> l = searchPool(viewer, q, driverTab, date == null || date.isEmpty() ? null : date);
		JSONObject paging = q.getJSONObject("paging");
		int cur = paging == null ? 1 : paging.getIntValue("curPage"), size = paging == null ? 10 : paging.getIntValue("pageSize");
		JSONArray out = new JSONArray();
		for (Object o : Store.page(l, cur, size)) {
			out.add(planJson((Plan) o, viewer));
		}
		return ok(out);
	}

	private Object countByDay(Req r) {
		User viewer = st.user(r.get("userid"));
		JSONObject q = r.json("data");
		if (q == null) {
			return fail("查询条件为空!");
		}
		int year = r.getInt("year", 0), month = r.getInt("month", 0);
		if (year <= 0 || month < 1 || month > 12) {
			return fail("年月不正确!");
		}
		String t = q.getString("usertype");
		boolean driverTab = "1".equals(t);
		if ("3".equals(t)) {
			q.put("usersubtype", "1");
		} else {
			q.remove("usersubtype");
		}
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		JSONArray counts = new JSONArray();
		for (int d = 1; d <= days; d++) {
			String date = String.format("%04d-%02d-%02d", year, month, d);
			counts.add(searchPool(viewer, q, driverTab, date).size());
		}
		JSONObject data = new JSONObject();
		data.put("days", counts);
		return ok(data);
	}

	// ---------------------------------------------------------------- details

	private Object viewPlanDetail(Req r) {
		User viewer = st.user(r.get("userid"));
		Plan p = planByInternal(r.get("planpkid"));
		if (p == null) {
			return fail("行程不存在!");
		}
		JSONObject o = planJson(p, viewer);
		JSONArray list = new JSONArray();
		List<Plan> partners = partners(p);
		if (!partners.isEmpty()) {
			// a combined plan lists every plan of the combination, the owner's first
			list.add(partnerJson(partners.get(0), p, viewer));
		}
		for (Plan q : partners) {
			list.add(partnerJson(p, q, viewer));
		}
		o.put("planList", list);
		return ok(o);
	}

	private Object loadRoute(Req r) {
		Regular g = st.regulars.get(r.get("regularid"));
		if (g == null) {
			return fail("行程不存在!");
		}
		JSONArray pts = new JSONArray();
		List<double[]> l = g.path.isEmpty() ? route(g) : g.path;
		for (int i = 0; i < l.size(); i++) {
			JSONObject o = new JSONObject(true);
			o.put("lat", l.get(i)[0]);
			o.put("lng", l.get(i)[1]);
			o.put("name", i == 0 ? g.rule.getString("startaddr") : i == l.size() - 1 ? g.rule.getString("destinationaddr") : "");
			pts.add(o);
		}
		JSONObject d = new JSONObject();
		d.put("points", pts);
		return ok(d);
	}

	private Object sameFriends(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null || st.user(r.get("touserid")) == null) {
			return fail("用户不存在!");
		}
		JSONArray a = new JSONArray();
		for (String phone : st.commonPhones(me.id, r.get("touserid"), false)) {
			a.add(st.contactJson(st.contact(me.id, phone)));
		}
		return ok(a);
	}

	private Object viewMyPlanDetail(Req r) {
		User viewer = st.user(r.get("userid"));
		Plan p = r.has("planid") ? planById(r.get("planid")) : planByInternal(r.get("planpkid"));
		if (p == null) {
			return fail("行程不存在!");
		}
		return ok(myPlanJson(p, viewer, "1".equals(r.get("showCandidate"))));
	}

	// ---------------------------------------------------------------- applications

	private Object newPlanDates(Req r) {
		Regular g = st.regulars.get(r.get("toregularid"));
		if (g == null) {
			return fail("行程不存在!");
		}
		int need = r.getInt("leavemember", 1);
		JSONArray a = new JSONArray();
		for (Plan p : st.plans.values()) {
			if (p.regularid.equals(g.id) && open(p) && (!"2".equals(r.get("combinetype")) || p.leaveseatnum >= need)) {
				JSONObject o = new JSONObject(true);
				o.put("plandatestr", p.date);
				o.put("toplanid", p.id);
				a.add(o);
			}
		}
		return ok(a);
	}

	/** Checks one application of plan mine (null: made on agreement of the form) to target. */
	private String checkApply(User u, Plan target, String combinetype, int leavemember) {
		if (target == null || !open(target)) {
			return "行程不存在或已过期!";
		}
		if (target.userid.equals(u.id)) {
			return "不能申请自己的行程!";
		}
		if (applied(u, target)) {
			return "您已申请过该行程!";
		}
		if ("2".equals(combinetype) && target.leaveseatnum < leavemember) {
			return "座位不足!";
		}
		return null;
	}

	private Apply addApply(User u, Plan mine, Plan target, String combinetype, String msg, String batch) {
		Apply a = new Apply();
		a.id = st.newId();
		a.userid = u.id;
		a.planid = mine.id;
		a.touserid = target.userid;
		a.toplanid = target.id;
		a.combinetype = combinetype;
		a.content = msg;
		a.batchno = batch;
		a.time = System.currentTimeMillis();
		st.applies.add(a);
		st.pushNotification(st.user(target.userid), "拼车申请", u.nickname + "向您发起了拼车申请", 2, target.id);
		return a;
	}

	private Object newPlanApply(Req r) {
		User u = st.user(r.get("userid"));
		if (u == null) {
			return fail("请先登录!");
		}
		JSONObject data = r.json("data");
		JSONArray sel = data == null ? null : data.getJSONArray("selectPlans");
		if (sel == null || sel.isEmpty()) {
			return fail("请选择行程!");
		}
		String tousertype = data.getString("tousertype");
		String combinetype = "1".equals(tousertype) ? "1" : "3".equals(tousertype) ? "3" : "2";
		int leavemember = data.getInteger("leavemember") == null ? 1 : data.getIntValue("leavemember");
		List<Plan> targets = new ArrayList<Plan>();
		for (int i = 0; i < sel.size(); i++) {
			Plan t = planById(sel.getString(i));
			String err = checkApply(u, t, combinetype, leavemember);
			if (err != null) {
				return fail(err);
			}
			targets.add(t);
		}
		JSONObject sp = data.getJSONObject("startPoint"), ep = data.getJSONObject("endPoint");
		String batch = "B" + (st.nextBatch++);
		for (Plan t : targets) {
			Plan mine = ownPlanFor(u, t.date, combinetype);
			if (mine == null) {
				JSONObject tr = reg(t).rule;
				JSONObject rule = new JSONObject(true);
				rule.put("usertype", "1".equals(combinetype) ? "1" : "2");
				rule.put("usersubtype", "3".equals(combinetype) ? "1" : "");
				rule.put("plantype", "0");
				rule.put("startplandatestr", t.date);
				rule.put("endplandatestr", t.date);
				rule.put("totaldays", 1);
				rule.put("leavemsg", data.getString("msg"));
				for (String k : new String[] { "earlisthour", "earlistminute", "lastesthour", "lastestminute", "driverpricemethod",
						"passengerpricemethod", "samewaypsngrpricemethod", "driverseatunitprice", "passengerseatunitprice",
						"samewaypsngrseatunitprice" }) {
					rule.put(k, tr.get(k));
				}
				JSONObject pr = data.getJSONObject("pathRoute");
				Regular g = newRegular(u, rule, sp != null ? sp : startPoint(tr), ep != null ? ep : endPoint(tr), null,
						pr == null ? null : pr.getJSONArray("points"), data);
				mine = newPlan(g, t.date, true);
			}
			addApply(u, mine, t, combinetype, data.getString("msg"), batch);
		}
		return ok();
	}

	private static JSONObject startPoint(JSONObject rule) {
		JSONObject o = new JSONObject();
		o.put("name", rule.getString("startaddr"));
		o.put("lat", rule.get("starty"));
		o.put("lng", rule.get("startx"));
		return o;
	}

	private static JSONObject endPoint(JSONObject rule) {
		JSONObject o = new JSONObject();
		o.put("name", rule.getString("destinationaddr"));
		o.put("lat", rule.get("destinationy"));
		o.put("lng", rule.get("destinationx"));
		return o;
	}

	/** The applicant's own unfinished plan that day in the role the application takes. */
	private Plan ownPlanFor(User u, String date, String combinetype) {
		for (Plan p : st.plans.values()) {
			if (p.userid.equals(u.id) && p.date.equals(date) && !p.deleted && !done(p)) {
				String t = reg(p).rule.getString("usertype");
				if ("1".equals(combinetype) ? !"2".equals(t) : !"1".equals(t)) {
					return p;
				}
			}
		}
		return null;
	}

	private Object myPlanDates(Req r) {
		Regular mine = st.regulars.get(r.get("regularid")), theirs = st.regulars.get(r.get("toregularid"));
		if (mine == null || theirs == null) {
			return fail("行程不存在!");
		}
		JSONArray a = new JSONArray();
		for (Plan p : st.plans.values()) {
			if (!p.regularid.equals(mine.id) || p.deleted || done(p) || past(p)) {
				continue;
			}
			for (Plan q : st.plans.values()) {
				if (q.regularid.equals(theirs.id) && q.date.equals(p.date) && open(q)) {
					JSONObject o = new JSONObject(true);
					o.put("plandatestr", p.date);
					o.put("planid", p.id);
					o.put("toplanid", q.id);
					a.add(o);
				}
			}
		}
		return ok(a);
	}

	private Object applyPairs(User u, List<String[]> pairs, String combinetype, String msg) {
		if (u == null) {
			return fail("请先登录!");
		}
		if (pairs.isEmpty()) {
			return fail("请选择行程!");
		}
		for (String[] pr : pairs) {
			Plan mine = planById(pr[0]), t = planById(pr[1]);
			if (mine == null || !mine.userid.equals(u.id)) {
				return fail("行程不存在!");
			}
			String err = checkApply(u, t, combinetype, reg(mine).rule.getIntValue("leavemember"));
			if (err != null) {
				return fail(err);
			}
		}
		String batch = "B" + (st.nextBatch++);
		for (String[] pr : pairs) {
			Plan mine = planById(pr[0]);
			String ct = combinetype.matches("[123]") ? combinetype : "1".equals(reg(mine).rule.getString("usertype")) ? "1" : "2";
			addApply(u, mine, planById(pr[1]), ct, msg, batch);
		}
		return ok();
	}

	private Object myPlanApplyRegular(Req r) {
		List<String[]> pairs = new ArrayList<String[]>();
		JSONArray sel = r.jsonArray("selectPlans");
		if (sel != null) {
			for (int i = 0; i < sel.size(); i++) {
				String[] pr = String.valueOf(sel.get(i)).split("@");
				if (pr.length == 2) pairs.add(pr);
			}
		}
		return applyPairs(st.user(r.get("userid")), pairs, r.get("combinetype"), r.get("msg"));
	}

	private Object myPlanApply(Req r) {
		List<String[]> pairs = new ArrayList<String[]>();
		if (r.has("planid") && r.has("toplanid")) {
			pairs.add(new String[] { r.get("planid"), r.get("toplanid") });
		}
		return applyPairs(st.user(r.get("userid")), pairs, r.get("combinetype"), r.get("msg"));
	}

	/** Pending applications, grouped by the target regular. received: to the caller, else by the caller. */
	private Map<String, List<Apply>> pendingByRegular(String me, boolean received) {
		Map<String, List<Apply>> m = new LinkedHashMap<String, List<Apply>>();
		for (int i = st.applies.size() - 1; i >= 0; i--) {
			Apply a = st.applies.get(i);
			Plan t = st.plans.get(a.toplanid), mine = st.plans.get(a.planid);
			if (a.state != 0 || t == null || t.deleted || mine == null || mine.deleted || !(received ? a.touserid : a.userid).equals(me)) {
				continue;
			}
			List<Apply> l = m.get(t.regularid);
			if (l == null) {
				l = new ArrayList<Apply>();
				m.put(t.regularid, l);
			}
			l.add(a);
		}
		return m;
	}

	private Object listUnReply(Req r) {
		boolean received = !"1".equals(r.get("type"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, List<Apply>> e : pendingByRegular(r.get("userid"), received).entrySet()) {
			Plan first = st.plans.get(e.getValue().get(0).toplanid);
			JSONObject o = planJson(first, st.user(r.get("userid")));
			o.put("id", e.getKey());
			o.put("applyNum", e.getValue().size());
			if (!received) {
				o.put("usertype", reg(st.plans.get(e.getValue().get(0).planid)).rule.getString("usertype"));
			}
			rows.add(o);
		}
		return ok(Store.page(rows, r.getInt("curPage", 1), r.getInt("pageSize", 10)));
	}

	private Object listUnReplyApplys(Req r) {
		String me = r.get("userid");
		boolean received = !"1".equals(r.get("type"));
		List<Apply> l = pendingByRegular(me, received).get(r.get("toregularid"));
		JSONArray out = new JSONArray();
		if (l == null) {
			return ok(out);
		}
		Map<String, List<Apply>> byPerson = new LinkedHashMap<String, List<Apply>>();
		for (Apply a : l) {
			String person = received ? a.userid : a.touserid;
			if (!byPerson.containsKey(person)) byPerson.put(person, new ArrayList<Apply>());
			byPerson.get(person).add(a);
		}
		User viewer = st.user(me);
		for (Map.Entry<String, List<Apply>> e : byPerson.entrySet()) {
			JSONArray details = new JSONArray();
			for (Apply a : e.getValue()) {
				details.add(applyDetail(a, received, viewer));
			}
			JSONObject o = details.getJSONObject(0).clone();
			o.put("applydays", e.getValue().size());
			o.put("applydetails", details);
			out.add(o);
		}
		return ok(out);
	}

	/** One ApplyDetail: the other person and their plan, plus the application itself. */
	private JSONObject applyDetail(Apply a, boolean received, User viewer) {
		Plan p = st.plans.get(received ? a.planid : a.toplanid);
		User person = st.user(received ? a.userid : a.touserid);
		JSONObject o = planJson(p, viewer);
		o.put("id", person.id);
		o.put("userid", person.id);
		o.put("nickname", person.nickname);
		o.put("sex", person.sex);
		o.put("age", Store.age(person.birthday));
		o.put("userphotopath", person.photo);
		o.put("combinetype", a.combinetype);
		o.put("applycontent", a.content);
		o.put("batchno", a.batchno);
		o.put("applyid", a.id);
		o.put("planid", a.planid);
		o.put("toplanid", a.toplanid);
		o.put("applydays", 1);
		return o;
	}

	private Object agreeOrRefuse(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		String who = r.get("regularid"), toregularid = r.get("toregularid");
		List<Apply> l = new ArrayList<Apply>();
		for (Apply a : st.applies) {
			Plan t = st.plans.get(a.toplanid), mine = st.plans.get(a.planid);
			if (a.state == 0 && a.touserid.equals(me.id) && t.regularid.equals(toregularid)
					&& (who.equals(a.userid) || who.equals(mine.regularid) || who.equals(a.id) || who.equals(a.batchno))) {
				l.add(a);
			}
		}
		if (l.isEmpty()) {
			return fail("申请不存在或已处理!");
		}
		boolean agree = "1".equals(r.get("command"));
		if (agree) {
			for (Apply a : l) {
				Plan[] dp = driverAndPassenger(a);
				if (dp != null && dp[0].leaveseatnum < reg(dp[1]).rule.getIntValue("leavemember")) {
					return fail("座位不足!");
				}
			}
		}
		for (Apply a : l) {
			a.state = agree ? 1 : 2;
			User applicant = st.user(a.userid);
			if (agree) {
				Plan[] dp = driverAndPassenger(a);
				if (dp != null) {
					dp[0].leaveseatnum -= reg(dp[1]).rule.getIntValue("leavemember");
				}
				st.pushNotification(applicant, "拼车申请已同意", me.nickname + "同意了您的拼车申请", 3, a.planid);
			} else {
				st.pushNotification(applicant, "拼车申请未通过", me.nickname + "拒绝了您的拼车申请", 0, a.planid);
			}
		}
		return ok();
	}

	/** {driver plan, passenger plan} of an application, or null when both ride. */
	private Plan[] driverAndPassenger(Apply a) {
		Plan mine = st.plans.get(a.planid), t = st.plans.get(a.toplanid);
		if ("1".equals(a.combinetype)) return new Plan[] { mine, t };
		if ("2".equals(a.combinetype)) return new Plan[] { t, mine };
		return null;
	}

	// ---------------------------------------------------------------- my plans

	private Object count(Req r) {
		String me = r.get("userid");
		Map<String, Integer> n = new LinkedHashMap<String, Integer>();
		for (String c : new String[] { "topublic", "stopped", "expire", "miss", "unexecut", "unconfirm", "complete" }) {
			int k = 0;
			for (Plan p : st.plans.values()) {
				if (p.userid.equals(me) && in(p, c)) k++;
			}
			n.put(c, k);
		}
		int sent = pendingByRegular(me, false).size(), recv = pendingByRegular(me, true).size();
		int telnotes = 0;
		for (Store.CallRecord c : st.calls) {
			if (c.touserid.equals(me)) telnotes++;
		}
		int candidates = 0;
		for (Plan p : st.plans.values()) {
			if (p.userid.equals(me) && in(p, "topublic")) candidates += matches(p).size();
		}
		JSONObject d = new JSONObject(true);
		d.put("topublic", n.get("topublic"));
		d.put("stopTopublic", n.get("stopped"));
		d.put("expiretime", n.get("expire"));
		d.put("misstime", n.get("miss"));
		d.put("unreplys", sent + recv);
		d.put("mysendunreplys", sent);
		d.put("receivedunreplys", recv);
		d.put("unexecutors", n.get("unexecut"));
		d.put("unconfirms", n.get("unconfirm"));
		d.put("completes", n.get("complete"));
		d.put("unsuccess", n.get("expire") + n.get("miss"));
		d.put("canditators", candidates);
		d.put("telnotes", telnotes);
		return ok(d);
	}

	private Object list(Req r, final String cat) {
		User me = st.user(r.get("userid"));
		List<Plan> l = new ArrayList<Plan>();
		for (Plan p : st.plans.values()) {
			if (me != null && p.userid.equals(me.id) && in(p, cat)) {
				l.add(p);
			}
		}
		final boolean newestFirst = cat.equals("complete") || cat.equals("expire") || cat.equals("miss");
		Collections.sort(l, new Comparator<Plan>() {
			public int compare(Plan a, Plan b) {
				int c = Long.compare(endTime(a), endTime(b));
				return newestFirst ? -c : c;
			}
		});
		JSONArray out = new JSONArray();
		for (Object o : Store.page(l, r.getInt("curPage", 1), r.getInt("pageSize", 10))) {
			Plan p = (Plan) o;
			JSONObject j = planJson(p, me);
			j.put("matchPlanNum", "topublic".equals(cat) ? matches(p).size() : 0);
			out.add(j);
		}
		return ok(out);
	}

	private Object setFlag(Req r, String op) {
		Plan p = ownPlan(r);
		if (p == null) {
			return fail("行程不存在!");
		}
		if (op.equals("delete")) {
			p.deleted = true;
			for (Apply a : st.applies) {
				if (a.state == 0 && (a.planid.equals(p.id) || a.toplanid.equals(p.id))) {
					a.state = 2;
				}
			}
		} else if (op.equals("onway")) {
			if (partners(p).isEmpty()) {
				return fail("没有约定的同路人!");
			}
			p.onway = true;
		} else {
			if (done(p) || past(p)) {
				return fail("行程已结束!");
			}
			p.published = op.equals("continue");
		}
		return ok();
	}

	// ---------------------------------------------------------------- confirmation and evaluation

	private Object confirmComplete(Req r) {
		Plan p = ownPlan(r);
		if (p == null) {
			return fail("行程不存在!");
		}
		if (done(p)) {
			return fail("该行程已确认!");
		}
		List<Plan> partners = partners(p);
		JSONArray data = r.jsonArray("data");
		List<String> chosen = new ArrayList<String>();
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject c = data.getJSONObject(i);
				Plan q = c == null ? null : st.plans.get(c.getString("toplanid"));
				if (q != null && partners.contains(q)) {
					chosen.add(q.id);
				}
			}
		}
		if (chosen.isEmpty()) {
			return fail("请选择同路人!");
		}
		for (String id : chosen) {
			st.confirmed.add(p.id + "@" + id);
		}
		p.completed = true;
		return ok();
	}

	private Object confirmFail(Req r) {
		Plan p = ownPlan(r);
		if (p == null) {
			return fail("行程不存在!");
		}
		if (done(p)) {
			return fail("该行程已确认!");
		}
		p.failed = true;
		return ok();
	}

	private Object evaluationUsers(Req r) {
		User me = st.user(r.get("userid"));
		Plan p = planById(r.get("planid"));
		JSONArray a = new JSONArray();
		if (p == null) {
			JSONObject f = fail("行程不存在!");
			f.put("data", a);
			return f;
		}
		for (Plan q : ratable(p)) {
			a.add(partnerJson(p, q, me));
		}
		return ok(a);
	}

	private Object evaluate(Req r) {
		User me = st.user(r.get("userid"));
		if (me == null) {
			return fail("请先登录!");
		}
		JSONArray data = r.jsonArray("data");
		if (data == null || data.isEmpty()) {
			return fail("请填写评价!");
		}
		List<Eval> add = new ArrayList<Eval>();
		for (int i = 0; i < data.size(); i++) {
			JSONObject item = data.getJSONObject(i);
			JSONObject notes = item == null ? null : item.getJSONObject("notes");
			JSONArray stars = item == null ? null : item.getJSONArray("starList");
			JSONObject ref = notes != null && notes.getString("toplanid") != null ? notes
					: stars != null && !stars.isEmpty() ? stars.getJSONObject(0) : null;
			Plan q = ref == null ? null : planById(ref.getString("toplanid"));
			if (q == null) {
				return fail("评价的行程不存在!");
			}
			Eval e = new Eval();
			e.userid = me.id;
			e.touserid = q.userid;
			e.planid = ref.getString("planid");
			e.toplanid = q.id;
			e.content = notes == null ? null : notes.getString("content");
			e.time = System.currentTimeMillis();
			for (int k = 0; stars != null && k < stars.size() && k < 4; k++) {
				JSONObject s = stars.getJSONObject(k);
				e.stars[k] = s == null ? 0 : Math.max(0, Math.min(5, s.getIntValue("value")));
			}
			add.add(e);
		}
		for (Eval e : add) {
			for (int i = st.evals.size() - 1; i >= 0; i--) {
				Eval o = st.evals.get(i);
				if (o.userid.equals(e.userid) && o.toplanid.equals(e.toplanid) && String.valueOf(o.planid).equals(String.valueOf(e.planid))) {
					st.evals.remove(i);
				}
			}
			st.evals.add(e);
		}
		return ok();
	}
}
