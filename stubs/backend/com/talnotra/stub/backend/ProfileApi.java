package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.num;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profile endpoints of the backend stand-in: profile edits, the member grade with its quotas (seed "usertypes":
 * smsnum, comnum, actnum, phonenum, wxqqnum), seeing contact details, the album and the video, voice and job
 * authentications. Nobody reviews here: photos and authentications pass when submitted ("1").
 */
final class ProfileApi implements Api {

	/** Album photos {imgid, userid, url, imagesize, imagedesc, isopen, status ("1" passed)}. */
	static final List<JsonObject> images = new ArrayList<JsonObject>();
	/** Quota use by userid: quota -> count, quota + "@" -> the period it counts in. */
	static final Map<String, JsonObject> used = new HashMap<String, JsonObject>();
	static int lastId;
	private final String name;

	private ProfileApi(String name) {
		this.name = name;
	}

	static void reset() {
		images.clear();
		used.clear();
		lastId = 0;
	}

	static void register(Backend b) {
		for (String n : new String[] { "modifyUserInfo", "getSmsNum", "searchUserPrivilege", "searchUserTypeSj",
				"searchUserSetting", "phoneCheck", "qqwxCheck", "seePhoneAndWxqq", "searchUsrimgList", "uploadImage",
				"delImage", "vedioCheck", "uploadVedio", "voiceCheck", "uploadVoice", "jobauthCheck", "uploadJobauth", "imRoute" }) {
			b.on(n, new ProfileApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		String id = arg(p, p.containsKey("fromuserid") ? "fromuserid" : "userid");
		JsonObject u = Store.user(id);
		JsonObject o = new JsonObject();
		if ("searchUserTypeSj".equals(name)) {
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonElement e : Store.seed.getAsJsonArray("usertypes")) {
				if (s(e.getAsJsonObject(), "sex").equals(arg(p, "sex"))) {
					l.add(e.getAsJsonObject());
				}
			}
			Collections.sort(l, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return num(s(a, "id"), 0) - num(s(b, "id"), 0);
				}
			});
			return Backend.list(Store.array(l), l.size());
		} else if ("delImage".equals(name)) {
			for (JsonObject i : images) {
				if (s(i, "imgid").equals(arg(p, "imgid"))) {
					images.remove(i);
					album(Store.user(s(i, "userid")));
					return ok();
				}
			}
			return fail("照片不存在！");
		} else if ("imRoute".equals(name)) {
			// the IM service routes every message sent here: a private message uses one of the sender's smsnum
			if (Store.user(arg(p, "fromUserId")) == null) {
				return fail("用户不存在！");
			}
			use(arg(p, "fromUserId"), "smsnum");
			return ok();
		} else if (u == null) {
			return fail("用户不存在！");
		} else if ("modifyUserInfo".equals(name)) {
			Store.put(u, p, "headicon", "age", "height", "weight", "introduce", "qq", "wx");
			if (!arg(p, "nick").isEmpty()) {
				u.addProperty("nickname", arg(p, "nick"));
			}
			for (String k : new String[] { "address", "giftid", "ideaid" }) {
				if (!arg(p, k).isEmpty()) {
					u.addProperty(k, arg(p, k).replace(" ", ""));
				}
			}
			formal(u);
			return ok();
		} else if ("getSmsNum".equals(name)) {
			o.addProperty("smsnum", String.valueOf(left(id, "smsnum")));
		} else if ("searchUserPrivilege".equals(name)) {
			JsonObject t = Store.userType(typeid(u));
			o.addProperty("userid", id);
			o.addProperty("typeid", typeid(u));
			o.addProperty("usertype", s(t, "type"));
			o.addProperty("introduce", s(t, "introduce"));
			o.addProperty("usersmsnum", String.valueOf(quota(id, "smsnum")));
			for (String k : new String[] { "com", "act" }) {
				o.addProperty("user" + k + "num", String.valueOf(used(id, k + "num")));
				o.addProperty(k + "residuenum", String.valueOf(left(id, k + "num")));
			}
			for (String k : new String[] { "phone", "wxqq" }) {
				o.addProperty("user" + k + "num", String.valueOf(quota(id, k + "num")));
				o.addProperty(k + "residuenum", String.valueOf(left(id, k + "num")));
			}
		} else if ("searchUserSetting".equals(name)) {
			Store.copy(u, o, "phoneauth", "qqwxauth");
		} else if (p.containsKey("touserid") && Store.user(arg(p, "touserid")) == null) {
			return fail("用户不存在！");
		} else if ("phoneCheck".equals(name)) {
			o.addProperty("phonetotalnum", String.valueOf(quota(id, "phonenum")));
			o.addProperty("seephonenum", String.valueOf(used(id, "phonenum")));
		} else if ("qqwxCheck".equals(name)) {
			o.addProperty("wxqqtotalnum", String.valueOf(quota(id, "wxqqnum")));
			o.addProperty("seewxqqnum", String.valueOf(used(id, "wxqqnum")));
		} else if ("seePhoneAndWxqq".equals(name)) {
			return see(u, Store.user(arg(p, "touserid")), "0".equals(arg(p, "type")) ? "0" : "1");
		} else if ("searchUsrimgList".equals(name)) {
			JsonArray a = new JsonArray();
			for (JsonObject i : images) {
				if (s(i, "userid").equals(id) && s(i, "isopen").equals(arg(p, "isopen"))) {
					a.add(i);
				}
			}
			return Backend.list(a, a.size());
		} else if ("uploadImage".equals(name)) {
			if (arg(p, "url").isEmpty()) {
				return fail("照片上传失败！");
			}
			o.addProperty("imgid", String.valueOf(++lastId));
			Store.copy(u, o, "userid");
			Store.put(o, p, "url", "imagesize");
			o.addProperty("imagedesc", arg(p, "imageDesc"));
			o.addProperty("isopen", "1".equals(arg(p, "isopen")) ? "1" : "0");
			o.addProperty("status", "1");
			images.add(o);
			album(u);
		} else if ("vedioCheck".equals(name) || "uploadVedio".equals(name)) {
			if (name.startsWith("upload")) {
				if (arg(p, "vediopath").isEmpty()) {
					return fail("视频认证提交失败！");
				}
				u.addProperty("videourl", arg(p, "vediopath"));
				u.addProperty("videoimagepath", arg(p, "vedioicon"));
				u.addProperty("videostatus", "1");
				u.addProperty("videotime", String.valueOf(Store.now()));
			}
			Store.copy(u, o, "userid", "videostatus");
			o.addProperty("videoid", id);
			o.addProperty("vediopath", s(u, "videourl"));
			o.addProperty("vedioicon", s(u, "videoimagepath"));
			o.addProperty("imagepath", s(u, "videoimagepath"));
			o.addProperty("createtimestamp", s(u, "videotime"));
		} else if ("voiceCheck".equals(name)) {
			Store.copy(u, o, "voicestatus", "voicepath", "minute");
		} else if ("jobauthCheck".equals(name)) {
			Store.copy(u, o, "imagepath", "jobstatus", "jobauth");
		} else if ("uploadVoice".equals(name)) {
			if (arg(p, "voicepath").isEmpty() || num(arg(p, "minute"), 0) <= 0) {
				return fail("语音认证提交失败！");
			}
			Store.put(u, p, "voicepath", "minute");
			u.addProperty("voicestatus", "1");
			return ok();
		} else {
			// uploadJobauth: jobstatus is the job, "0" student, "1" model, "2" office worker
			if (arg(p, "imagepath").isEmpty() || !arg(p, "jobstatus").matches("[012]")) {
				return fail("职业认证提交失败！");
			}
			Store.put(u, p, "imagepath", "jobstatus");
			u.addProperty("jobauth", "1");
			return ok();
		}
		return ok(o);
	}

	/** Shows a contact detail ("0" phone, "1" QQ/WeChat) if its owner's setting and the viewer's quota allow it. */
	private static JsonObject see(JsonObject u, JsonObject to, String type) {
		String auth = s(to, "0".equals(type) ? "phoneauth" : "qqwxauth");
		String key = "0".equals(type) ? "phonenum" : "wxqqnum";
		String id = s(u, "userid");
		if ("10".equals(auth)) {
			return fail("对不起，该用户设置为所有人不可见！");
		} else if (typeid(u).compareTo(auth) < 0) {
			return fail("该用户设置了更高等级可见，马上升级吧！");
		} else if (left(id, key) <= 0) {
			return fail("您本月的查看次数已经用完了,升级后可查看更多！");
		}
		use(id, key);
		JsonObject v = new JsonObject();
		v.addProperty("fromid", id);
		v.addProperty("toid", s(to, "userid"));
		v.addProperty("type", type);
		v.addProperty("time", Store.nowMs());
		Store.contactViews.add(v);
		return ok();
	}

	/** A new member (1 man, 3 woman) whose profile is complete becomes a formal one (2, 4). */
	static void formal(JsonObject u) {
		boolean full = true;
		for (String k : new String[] { "nickname", "age", "height", "weight", "address", "introduce" }) {
			full &= !s(u, k).isEmpty();
		}
		if (full && s(u, "typeid").matches("[13]")) {
			u.addProperty("typeid", "1".equals(s(u, "typeid")) ? "2" : "4");
		}
	}

	/** The user's member type; an expired paid grade falls back to the formal one (2 men, 4 women). */
	static String typeid(JsonObject u) {
		String t = s(u, "typeid");
		int exp = num(s(u, "expiretime"), 0);
		if (vip(t) && exp > 0 && exp < Store.now()) {
			t = "1".equals(s(u, "sex")) ? "4" : "2";
			u.addProperty("typeid", t);
		}
		return t;
	}

	/** True for the paid grades (5-9). */
	static boolean vip(String typeid) {
		return !typeid.isEmpty() && !typeid.matches("[1-4]");
	}

	/** The user's quota of its member type: smsnum, comnum, actnum, phonenum or wxqqnum. */
	static int quota(String userid, String key) {
		JsonObject u = Store.user(userid);
		return u == null ? 0 : num(s(Store.userType(typeid(u)), key), 0);
	}

	/** How much of the quota the user has used in its period. */
	static int used(String userid, String key) {
		JsonObject c = used.get(userid);
		return c == null || !s(c, key + "@").equals(period(userid, key)) ? 0 : num(s(c, key), 0);
	}

	static int left(String userid, String key) {
		return Math.max(0, quota(userid, key) - used(userid, key));
	}

	/** Counts one use of the quota: a message sent, a comment, a date published, a contact detail seen. */
	static void use(String userid, String key) {
		int n = used(userid, key) + 1;
		if (!used.containsKey(userid)) {
			used.put(userid, new JsonObject());
		}
		used.get(userid).addProperty(key, String.valueOf(n));
		used.get(userid).addProperty(key + "@", period(userid, key));
	}

	/** Contact details count by month, the paid grades' other quotas by day, the free grades' for good. */
	private static String period(String userid, String key) {
		String f = key.startsWith("phone") || key.startsWith("wxqq") ? "yyyyMM"
				: vip(typeid(Store.user(userid))) ? "yyyyMMdd" : null;
		return f == null ? "" : new SimpleDateFormat(f).format(new Date(Store.nowMs()));
	}

	/** Writes the user's photo lists and count. */
	private static void album(JsonObject u) {
		if (u == null) {
			return;
		}
		StringBuilder open = new StringBuilder();
		StringBuilder closed = new StringBuilder();
		int n = 0;
		for (JsonObject i : images) {
			if (s(i, "userid").equals(s(u, "userid"))) {
				StringBuilder sb = "1".equals(s(i, "isopen")) ? open : closed;
				sb.append(sb.length() > 0 ? "," : "").append(s(i, "url"));
				n++;
			}
		}
		u.addProperty("openimgurl", open.toString());
		u.addProperty("unopenimgurl", closed.toString());
		u.addProperty("imagesnum", String.valueOf(n));
	}
}
