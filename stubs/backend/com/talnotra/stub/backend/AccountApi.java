package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;

/** Launch data, account and settings endpoints of the backend stand-in. */
final class AccountApi implements Api {

	private static final SecureRandom RANDOM = new SecureRandom();
	private final String name;

	private AccountApi(String name) {
		this.name = name;
	}

	static void register(Backend b) {
		for (String n : new String[] { "checkBaseChange", "getPlace", "getLeadpage", "updateCoords", "captcha",
				"searchIdea", "register", "login", "resetpwd", "logout", "userFeedback", "userSetting", "userInfo",
				"getToken", "userTalkInfo", "upDeviceInfo", "userReport" }) {
			b.on(n, new AccountApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		JsonObject seed = Store.seed;
		if ("checkBaseChange".equals(name)) {
			// datatype "1,2" with version "1,1": changed when any version differs from the seed's
			String[] types = arg(p, "datatype").split(",");
			String[] versions = arg(p, "version").split(",");
			boolean change = false;
			for (int i = 0; i < types.length; i++) {
				String v = s(seed.getAsJsonObject("versions"), types[i].trim());
				change |= !v.isEmpty() && (i >= versions.length || !v.equals(versions[i].trim()));
			}
			JsonObject r = ok();
			r.addProperty("isChange", String.valueOf(change));
			return r;
		} else if ("getPlace".equals(name)) {
			JsonArray provinces = seed.getAsJsonArray("provinces").deepCopy();
			for (JsonElement e : provinces) {
				for (JsonElement c : e.getAsJsonObject().getAsJsonArray("citylist")) {
					c.getAsJsonObject().addProperty("provinceid", s(e.getAsJsonObject(), "provinceid"));
				}
			}
			return Backend.list(provinces, provinces.size());
		} else if ("getLeadpage".equals(name)) {
			JsonObject o = new JsonObject();
			o.addProperty("loadimage", s(seed, "leadpage"));
			return ok(o);
		} else if ("searchIdea".equals(name)) {
			JsonArray ideas = seed.getAsJsonArray("ideas").deepCopy();
			return Backend.list(ideas, ideas.size());
		} else if ("captcha".equals(name)) {
			return captcha(p);
		} else if ("register".equals(name)) {
			return register(p);
		} else if ("login".equals(name)) {
			JsonObject u = byPhone(arg(p, "loginname"));
			if (u == null) {
				return fail("该手机号尚未注册！");
			} else if (!s(u, "pwd").equals(arg(p, "pwd"))) {
				return fail("密码错误，请重新输入！");
			}
			u.addProperty("logintimesatmp", Store.nowMs());
			coords(u, p);
			return ok(account(u));
		} else if ("resetpwd".equals(name)) {
			return resetPwd(p);
		}
		JsonObject u = Store.user(arg(p, "userid"));
		if ("userReport".equals(name)) {
			if (Store.user(arg(p, "touserid")) == null) {
				return fail("被举报的用户不存在！");
			}
			JsonObject report = new JsonObject();
			Store.put(report, p, "fromuserid", "touserid", "reason", "type", "activityid", "userimageid");
			report.addProperty("time", Store.nowMs());
			Store.reports.add(report);
			return ok();
		} else if (u == null) {
			return fail("用户不存在！");
		} else if ("updateCoords".equals(name)) {
			coords(u, p);
		} else if ("userFeedback".equals(name)) {
			if (arg(p, "feedback").isEmpty()) {
				return fail("反馈内容不能为空！");
			}
			JsonObject f = new JsonObject();
			Store.put(f, p, "userid", "feedback");
			f.addProperty("time", Store.nowMs());
			Store.feedbacks.add(f);
		} else if ("userSetting".equals(name)) {
			Store.put(u, p, "phoneauth", "qqwxauth");
		} else if ("upDeviceInfo".equals(name)) {
			Store.put(u, p, "baiduuserid", "channelid", "devicetype");
		} else if ("userInfo".equals(name)) {
			return ok(Store.userInfo(arg(p, "userid"), null));
		} else if ("userTalkInfo".equals(name)) {
			JsonObject o = new JsonObject();
			Store.copy(u, o, "userid", "nickname");
			Store.avatar(u, o);
			return ok(o);
		} else if ("getToken".equals(name)) {
			String token = null;
			for (Map.Entry<String, String> e : Store.tokens.entrySet()) {
				token = e.getValue().equals(s(u, "userid")) ? e.getKey() : token;
			}
			if (token == null) {
				// the IM service reads the user from the part before ":"
				token = s(u, "userid") + ":" + Long.toHexString(RANDOM.nextLong());
				Store.tokens.put(token, s(u, "userid"));
			}
			JsonObject o = new JsonObject();
			o.addProperty("token", token);
			o.addProperty("userid", s(u, "userid"));
			return ok(o);
		}
		return ok(); // logout and the calls above without a reply of their own
	}

	/** Issues a code for a phone: isregister "0" (register) needs a new phone, "2" (reset) a known one. */
	private static JsonObject captcha(Map<String, String> p) {
		String phone = arg(p, "phone");
		if (!phone.matches("1\\d{10}")) {
			return fail("手机号码格式不正确！");
		} else if ("0".equals(arg(p, "isregister")) && byPhone(phone) != null) {
			return fail("该手机号已注册！");
		} else if ("2".equals(arg(p, "isregister")) && byPhone(phone) == null) {
			return fail("该手机号尚未注册！");
		}
		JsonObject c = new JsonObject();
		c.addProperty("serial", Long.toHexString(Store.nowMs()) + (++Store.lastId));
		c.addProperty("captcha", String.valueOf(100000 + RANDOM.nextInt(900000)));
		c.addProperty("isregister", arg(p, "isregister"));
		Store.captchas.put(phone, c);
		return ok(c.deepCopy());
	}

	/** True if serial and captcha are the last ones issued for the phone; they are used up then. */
	private static boolean useCaptcha(Map<String, String> p, String phone) {
		JsonObject c = Store.captchas.get(phone);
		if (c == null || !s(c, "serial").equals(arg(p, "serial")) || !s(c, "captcha").equals(arg(p, "captcha"))) {
			return false;
		}
		Store.captchas.remove(phone);
		return true;
	}

	private static JsonObject register(Map<String, String> p) {
		String phone = arg(p, "loginname");
		String sex = arg(p, "sex");
		if (phone.isEmpty()) {
			return fail("手机号码不能为空！");
		} else if (byPhone(phone) != null) {
			return fail("该手机号已注册！");
		} else if (arg(p, "pwd").isEmpty()) {
			return fail("密码不能为空！");
		} else if (!"0".equals(sex) && !"1".equals(sex)) {
			return fail("请选择性别！");
		} else if (!useCaptcha(p, phone)) {
			return fail("验证码错误或已失效！");
		}
		JsonObject u = Store.newUser(phone, arg(p, "pwd"), sex);
		Store.put(u, p, "headicon", "age", "height", "weight", "education", "address", "qq", "wx", "yaoqingma",
				"phoneauth", "qqwxauth");
		u.addProperty("nickname", arg(p, "nick"));
		u.addProperty("ideaid", arg(p, "ideaid").replace(" ", ""));
		u.addProperty("addressname", Store.placeName(s(u, "address")));
		coords(u, p);
		return ok(account(u));
	}

	private static JsonObject resetPwd(Map<String, String> p) {
		JsonObject u;
		if (arg(p, "pwd").isEmpty()) {
			return fail("密码不能为空！");
		} else if ("R".equals(arg(p, "type"))) {
			u = byPhone(arg(p, "phone"));
			if (u == null) {
				return fail("该手机号尚未注册！");
			} else if (!useCaptcha(p, arg(p, "phone"))) {
				return fail("验证码错误或已失效！");
			}
		} else if ("M".equals(arg(p, "type"))) {
			u = Store.user(arg(p, "userid"));
			if (u == null) {
				return fail("用户不存在！");
			} else if (!s(u, "pwd").equals(arg(p, "oldpwd"))) {
				return fail("原密码错误！");
			}
		} else {
			return fail("参数错误！");
		}
		u.addProperty("pwd", arg(p, "pwd"));
		return ok();
	}

	private static JsonObject byPhone(String phone) {
		for (JsonObject u : Store.users.values()) {
			if (!phone.isEmpty() && s(u, "loginname").equals(phone)) {
				return u;
			}
		}
		return null;
	}

	/** The obj of register and login (UserBean). */
	private static JsonObject account(JsonObject u) {
		JsonObject o = new JsonObject();
		Store.copy(u, o, "userid", "sex", "loginname", "typeid");
		o.addProperty("nick", s(u, "nickname"));
		return o;
	}

	/** Keeps the position sent with a request, when it is a real one. */
	static void coords(JsonObject u, Map<String, String> p) {
		if (Store.pos(arg(p, "longitude"), arg(p, "latitude")) != null) {
			Store.put(u, p, "longitude", "latitude");
		}
	}
}
