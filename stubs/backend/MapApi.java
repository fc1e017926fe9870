// Stand-in for the Baidu web API (geocoder/v2 reverse geocoding, place/v2/search) on the small
// place list shipped as places.json (BD-09 degrees): nearest places, keyword, region and radius
// matches computed from that list.
package backend;

import backend.BackendServer.Req;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class MapApi {

	private static JSONArray places;

	private MapApi() {
	}

	private static synchronized JSONArray places() {
		if (places == null) {
			byte[] b = Store.resource("places.json");
			places = b == null ? new JSONArray() : JSON.parseArray(new String(b, StandardCharsets.UTF_8));
		}
		return places;
	}

	private static List<JSONObject> allPlaces() {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < places().size(); i++) {
			l.add(places().getJSONObject(i));
		}
		return l;
	}

	private static double[] latLng(String s) {
		try {
			String[] p = s.split(",");
			return new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) };
		} catch (Exception e) {
			return null;
		}
	}

	private static double dist(double[] at, JSONObject place) {
		return PlanApi.dist(at[0], at[1], place.getDoubleValue("lat"), place.getDoubleValue("lng"));
	}

	/** Places ordered by distance from at. */
	private static List<JSONObject> byDistance(final double[] at) {
		List<JSONObject> l = allPlaces();
		Collections.sort(l, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(dist(at, a), dist(at, b));
			}
		});
		return l;
	}

	private static JSONObject error(int status, String message) {
		JSONObject o = new JSONObject(true);
		o.put("status", status);
		o.put("message", message);
		return o;
	}

	/** geocoder/v2/?location=LAT,LNG&pois=1: the address of the nearest place and the places around. */
	static Object geocoder(Req r) {
		// Only location is read here: Baidu checks the ak key and applies coordtype, but this stub
		// ignores both. A request without a valid key still succeeds, and the point is always
		// taken as BD-09.
		double[] at = latLng(r.get("location"));
		if (at == null) {
			return error(2, "Parameter Invalid");
		}
		List<JSONObject> l = byDistance(at);
		JSONObject result = new JSONObject(true);
		JSONObject comp = new JSONObject(true);
		// Baidu answers from its full map data, so any point in a covered city gets its address.
		// Here, a point more than 50 km from every listed place gets empty address fields and no
		// pois.
		JSONObject nearest = l.isEmpty() || dist(at, l.get(0)) > 50000 ? null : l.get(0);
		JSONObject loc = new JSONObject(true);
		loc.put("lat", at[0]);
		loc.put("lng", at[1]);
		result.put("location", loc);
		StringBuilder business = new StringBuilder();
		JSONArray pois = new JSONArray();
		if (nearest != null) {
			result.put("formatted_address", nearest.getString("city") + nearest.getString("district") + nearest.getString("address"));
			comp.put("province", nearest.getString("province"));
			comp.put("city", nearest.getString("city"));
			comp.put("district", nearest.getString("district"));
			comp.put("street", nearest.getString("address"));
			for (JSONObject p : l) {
				double d = dist(at, p);
				if (d > 3000 || pois.size() >= 10) {
					break;
				}
				if (business.length() == 0 || business.toString().split(",").length < 3) {
					business.append(business.length() > 0 ? "," : "").append(p.getString("name"));
				}
				JSONObject poi = new JSONObject(true);
				poi.put("name", p.getString("name"));
				poi.put("addr", p.getString("address"));
				poi.put("poiType", p.getString("poiType"));
				poi.put("distance", String.valueOf(Math.round(d)));
				JSONObject pt = new JSONObject(true);
				pt.put("x", p.getDoubleValue("lng"));
				pt.put("y", p.getDoubleValue("lat"));
				poi.put("point", pt);
				pois.add(poi);
			}
		} else {
			result.put("formatted_address", "");
			comp.put("province", "");
			comp.put("city", "");
			comp.put("district", "");
			comp.put("street", "");
		}
		result.put("business", business.toString());
		result.put("addressComponent", comp);
		result.put("pois", pois);
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("result", result);
		return o;
	}

	static String bare(String city) {
		String c = city == null ? "" : city.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	static boolean keywordMatch(JSONObject p, String q) {
		if (q.isEmpty()) {
			return true;
		}
		for (String k : new String[] { "name", "address", "poiType", "tag", "district" }) {
			String v = p.getString(k);
			if (v != null && v.contains(q)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * place/v2/search: query plus region (a city; "全国" or none means any), or query plus
	 * location and radius (nearby, nearest first). page_size and page_num (0-based) page it.
	 */
	static Object placeSearch(Req r) {
		// As in geocoder, the ak key that Baidu requires is never checked.
		String q = r.get("query").trim();
		if (q.isEmpty()) {
			return error(2, "Parameter Invalid");
		}
		double[] at = latLng(r.get("location"));
		int radius = r.getInt("radius", 1000);
		String region = bare(r.get("region"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : at != null ? byDistance(at) : allPlaces()) {
			if (!keywordMatch(p, q)) {
				continue;
			}
			if (at != null) {
				if (dist(at, p) > radius) continue;
			} else if (!region.isEmpty() && !region.equals("全国") && !bare(p.getString("city")).equals(region)
					&& !p.getString("province").startsWith(region)) {
				continue;
			}
			l.add(p);
		}
		int size = Math.max(1, Math.min(20, r.getInt("page_size", 10))), page = Math.max(0, r.getInt("page_num", 0));
		JSONArray results = new JSONArray();
		for (int i = page * size; i < l.size() && i < (page + 1) * size; i++) {
			JSONObject p = l.get(i);
			JSONObject o = new JSONObject(true);
			o.put("name", p.getString("name"));
			JSONObject loc = new JSONObject(true);
			loc.put("lat", p.getDoubleValue("lat"));
			loc.put("lng", p.getDoubleValue("lng"));
			o.put("location", loc);
			o.put("address", p.getString("address"));
			o.put("province", p.getString("province"));
			o.put("city", p.getString("city"));
			o.put("area", p.getString("district"));
			o.put("uid", p.getString("uid"));
			if (at != null) {
				JSONObject detail = new JSONObject();
				detail.put("distance", Math.round(dist(at, p)));
				o.put("detail_info", detail);
			}
			results.add(o);
		}
		JSONObject o = new JSONObject(true);
		o.put("status", 0);
		o.put("message", "ok");
		o.put("total", l.size());
		o.put("results", results);
		return o;
	}
}
