package com.talnotra.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The backend stand-in's state, shared by all Api classes (guarded by Store.class: the server
 * calls every Api inside synchronized (Store.class)). Users are JsonObjects of string fields (see
 * {@link #newUser}); the catalogue comes from seed.json.
 */
public final class Store {

	/** Users by userid. */
	public static final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	public static int lastUserId;
	/** Catalogue read from seed.json (path: system property backend.seed, else looked up from the working dir). */
	public static final JsonObject seed = loadSeed();
	/** Stored files by name (without extension). */
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** File names issued by the file host's /initial and not uploaded yet. */
	public static final Set<String> issued = new HashSet<String>();
	/** Chat tokens: token -> userid. */
	public static final Map<String, String> tokens = new HashMap<String, String>();
	/** Captchas by phone: {serial, captcha, isregister}. */
	public static final Map<String, JsonObject> captchas = new HashMap<String, JsonObject>();
	/** Profile views {fromid, toid, time (ms)}, oldest first. */
	public static final List<JsonObject> previews = new ArrayList<JsonObject>();
	/** Views of contact details {fromid, toid, type ("0" phone, "1" QQ/WeChat), time (ms)}, oldest first. */
	public static final List<JsonObject> contactViews = new ArrayList<JsonObject>();
	/** Dates {actid, userid, ideaid, place, timetype, activitytime, giftid, content, isgoods, goodsid, goodsnum, longitude, latitude, createtime (s), status, previewnum}. */
	public static final List<JsonObject> acts = new ArrayList<JsonObject>();
	/** Comments on dates {comid, actid, userid, content, time (ms)}, oldest first. */
	public static final List<JsonObject> comments = new ArrayList<JsonObject>();
	/** Feedback and reports as sent, with "time" (ms). */
	public static final List<JsonObject> feedbacks = new ArrayList<JsonObject>();
	public static final List<JsonObject> reports = new ArrayList<JsonObject>();
	/** Counter for ids of dates, comments and files. */
	public static int lastId;

	static {
		reset();
	}

	private Store() {
	}

	/** Clears all state, also the other Api classes' own; only the catalogue's icon files stay served. */
	public static synchronized void reset() {
		users.clear();
		lastUserId = 10000;
		files.clear();
		files.putAll(FileHost.seedIcons(seed));
		for (Map<?, ?> m : new Map<?, ?>[] { tokens, captchas }) {
			m.clear();
		}
		for (List<?> l : new List<?>[] { previews, contactViews, acts, comments, feedbacks, reports }) {
			l.clear();
		}
		issued.clear();
		lastId = 0;
		GiftApi.reset();
		MallApi.reset();
		ProfileApi.reset();
	}

	private static JsonObject loadSeed() {
		String[] paths = { System.getProperty("backend.seed", ""), "stubs/backend/seed.json", "seed.json",
				"main/stubs/backend/seed.json" };
		for (String path : paths) {
			File f = new File(path);
			if (f.isFile()) {
				try {
					Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8");
					try {
						return JsonParser.parseReader(r).getAsJsonObject();
					} finally {
						r.close();
					}
				} catch (Exception e) {
					throw new IllegalStateException("bad seed " + f, e);
				}
			}
		}
		throw new IllegalStateException("seed.json not found (set -Dbackend.seed)");
	}

	/** A new user of the given sex ("0" man, "1" woman) as a new member type, stored and returned. */
	public static JsonObject newUser(String phone, String pwd, String sex) {
		JsonObject u = new JsonObject();
		String id = String.valueOf(++lastUserId);
		String[] fields = { "userid", id, "loginname", phone, "phone", phone, "pwd", pwd, "sex", sex,
				"typeid", "1".equals(sex) ? "3" : "1", "expiretime", "", "nickname", "", "headicon", "",
				"headiconstatus", "", "isvirtual", "0", "age", "", "height", "", "weight", "", "education", "",
				"address", "", "addressname", "", "introduce", "", "ideaid", "", "giftid", "", "qq", "", "wx", "", "phoneauth", "",
				"qqwxauth", "", "videostatus", "0", "videourl", "", "voicestatus", "0", "voicepath", "",
				"minute", "0", "jobstatus", "0", "jobauth", "", "coinnum", "0", "longitude", "", "latitude", "" };
		for (int i = 0; i < fields.length; i += 2) {
			u.addProperty(fields[i], fields[i + 1]);
		}
		u.addProperty("createtimesatmp", nowMs());
		u.addProperty("logintimesatmp", nowMs());
		users.put(id, u);
		return u;
	}

	/**
	 * What userInfo answers for userid (null if unknown): every field of the user except the
	 * password, plus names looked up in the catalogue and counts worked out from the state. Other
	 * Api classes may keep further fields (imagesnum, openimgurl, goodnum, ...) on the user object:
	 * they are passed through. viewerId (may be null) adds the distance between both.
	 */
	public static JsonObject userInfo(String userid, String viewerId) {
		JsonObject u = user(userid);
		if (u == null) {
			return null;
		}
		ProfileApi.typeid(u); // an expired VIP grade falls back first
		JsonObject o = u.deepCopy();
		o.remove("pwd");
		avatar(u, o);
		o.addProperty("addressname", placeName(s(u, "address")));
		o.addProperty("ideananme", ideaNames(s(u, "ideaid"), ","));
		JsonObject gift = find("gifts", "id", s(u, "giftid"));
		o.addProperty("giftname", gift == null ? "" : s(gift, "name"));
		o.addProperty("giftdesc", gift == null ? "" : s(gift, "nickname"));
		o.addProperty("gifticon", gift == null ? "" : s(gift, "icon"));
		JsonObject type = userType(s(u, "typeid"));
		o.addProperty("usertype", type == null ? "" : s(type, "type"));
		o.addProperty("actnum", String.valueOf(userActs(userid, false).size()));
		o.addProperty("actpassnum", String.valueOf(userActs(userid, true).size()));
		int views = 0;
		for (JsonObject v : previews) {
			views += s(v, "toid").equals(userid) ? 1 : 0;
		}
		o.addProperty("previewnum", String.valueOf(views));
		if (!o.has("goodnum")) {
			o.addProperty("goodnum", "0");
		}
		String[] profile = { "headicon", "nickname", "age", "height", "weight", "education", "address", "introduce", "ideaid" };
		int filled = 0;
		for (String f : profile) {
			filled += s(u, f).isEmpty() ? 0 : 1;
		}
		o.addProperty("improveinfo", String.valueOf(filled * 100 / profile.length));
		o.addProperty("createtime", time(u.get("createtimesatmp").getAsLong()));
		o.addProperty("logintime", time(u.get("logintimesatmp").getAsLong()));
		JsonObject viewer = viewerId == null ? null : user(viewerId);
		if (viewer != null) {
			o.addProperty("dist", dist(viewer, s(u, "longitude"), s(u, "latitude")));
		}
		return o;
	}

	/** A user's dates, newest first; passedOnly keeps those that passed review. */
	public static List<JsonObject> userActs(String userid, boolean passedOnly) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject a : acts) {
			if (s(a, "userid").equals(userid) && (!passedOnly || "1".equals(s(a, "status")))) {
				l.add(0, a);
			}
		}
		return l;
	}

	// ---- small helpers ----

	public static JsonObject user(String id) {
		return id == null ? null : users.get(id);
	}

	/** Seconds since 1970. */
	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static long nowMs() {
		return System.currentTimeMillis();
	}

	/** "yyyy-MM-dd HH:mm:ss" of a time in ms. */
	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	/** A request parameter, "" when missing. */
	public static String arg(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	/** A member as a string, "" when missing or null. */
	public static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** The leading whole number of s ("170cm" -> 170), or def. */
	public static int num(String s, int def) {
		int i = 0;
		String t = s == null ? "" : s.trim();
		while (i < t.length() && (Character.isDigit(t.charAt(i)) || i == 0 && t.charAt(i) == '-')) {
			i++;
		}
		try {
			return Integer.parseInt(t.substring(0, i));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The item of the seed array name whose key equals value, or null. */
	public static JsonObject find(String name, String key, String value) {
		for (JsonElement e : seed.getAsJsonArray(name)) {
			if (s(e.getAsJsonObject(), key).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The member type row of seed "usertypes" for a typeid, or null. */
	public static JsonObject userType(String typeid) {
		return find("usertypes", "id", typeid);
	}

	/** The province holding a city id or with that province id, or null. */
	public static JsonObject province(String id) {
		for (JsonElement e : seed.getAsJsonArray("provinces")) {
			JsonObject p = e.getAsJsonObject();
			if (s(p, "provinceid").equals(id) || city(p, id) != null) {
				return p;
			}
		}
		return null;
	}

	private static JsonObject city(JsonObject province, String id) {
		for (JsonElement c : province.getAsJsonArray("citylist")) {
			if (s(c.getAsJsonObject(), "cityid").equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	/** The name of a city id or province id, "" if unknown. */
	public static String placeName(String id) {
		JsonObject p = province(id);
		JsonObject c = p == null ? null : city(p, id);
		return c != null ? s(c, "city") : p != null ? s(p, "province") : "";
	}

	/** True if place (city or province id) equals filter or lies in the province filter. */
	public static boolean inPlace(String place, String filter) {
		JsonObject p = province(place);
		return place.equals(filter) || p != null && s(p, "provinceid").equals(filter) || placeName(place).equals(filter);
	}

	/** The names of a comma list of dating intent ids ("1, 3"), joined with sep. */
	public static String ideaNames(String ids, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			JsonObject idea = find("ideas", "id", id.trim());
			if (idea != null) {
				sb.append(sb.length() == 0 ? "" : sep).append(s(idea, "name"));
			}
		}
		return sb.toString();
	}

	/** Distance in km ("12.3") from a user's stored position to a position, "" if either is unknown. */
	public static String dist(JsonObject from, String lon, String lat) {
		double[] a = pos(s(from, "longitude"), s(from, "latitude"));
		double[] b = pos(lon, lat);
		if (a == null || b == null) {
			return "";
		}
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLon = Math.toRadians(b[0] - a[0]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.pow(Math.sin(dLon / 2), 2);
		double km = 2 * 6371 * Math.asin(Math.sqrt(h));
		return String.valueOf(Math.round(km * 10) / 10.0);
	}

	/** {longitude, latitude}, or null unless both parse and are not 0,0. */
	static double[] pos(String lon, String lat) {
		try {
			double x = Double.parseDouble(lon);
			double y = Double.parseDouble(lat);
			return x == 0 && y == 0 || Double.isNaN(x) || Double.isNaN(y) ? null : new double[] { x, y };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Copies headicon, isvirtual and headiconstatus: nobody reviews avatars here, so one without a status shows ("1"). */
	public static void avatar(JsonObject u, JsonObject to) {
		copy(u, to, "headicon", "isvirtual");
		String status = s(u, "headiconstatus");
		to.addProperty("headiconstatus", status.isEmpty() && !s(u, "headicon").isEmpty() ? "1" : status);
	}

	/** Copies the listed members of from into to (as strings). */
	public static void copy(JsonObject from, JsonObject to, String... keys) {
		for (String k : keys) {
			to.addProperty(k, s(from, k));
		}
	}

	/** The given objects as a JsonArray. */
	public static JsonArray array(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) {
			a.add(o);
		}
		return a;
	}

	/** Sets every non-null parameter named in keys on the object. */
	public static void put(JsonObject o, Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (p.get(k) != null) {
				o.addProperty(k, p.get(k));
			}
		}
	}
}
