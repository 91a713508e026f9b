package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Dates (acts), their comments and the gift catalogue used when publishing, for the backend stand-in. */
final class DateApi implements Api {

	private final String name;

	private DateApi(String name) {
		this.name = name;
	}

	static void register(Backend b) {
		for (String n : new String[] { "getActList", "getActInfo", "commentList", "pubCommentCheck", "pubComment",
				"pubActCheck", "publishAct", "searchGiftTypeList", "searchGiftList", "getUserActList",
				"getUserCommentActList", "getCommentNoticeList" }) {
			b.on(n, new DateApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if ("searchGiftTypeList".equals(name) || "searchGiftList".equals(name)) {
			boolean types = "searchGiftTypeList".equals(name);
			for (JsonElement e : Store.seed.getAsJsonArray(types ? "gifttypes" : "gifts")) {
				if (types || arg(p, "typeid").isEmpty() || arg(p, "typeid").equals(s(e.getAsJsonObject(), "typeid"))) {
					rows.add(e.getAsJsonObject().deepCopy());
				}
			}
			return Backend.list(Store.array(rows), rows.size());
		} else if ("getActList".equals(name)) {
			for (int i = Store.acts.size() - 1; i >= 0; i--) {
				JsonObject a = Store.acts.get(i);
				JsonObject u = Store.user(s(a, "userid"));
				if ("1".equals(s(a, "status")) && (arg(p, "sex").isEmpty() || arg(p, "sex").equals(s(u, "sex")))
						&& (arg(p, "placename").isEmpty() || Store.inPlace(s(a, "place"), arg(p, "placename")))) {
					rows.add(row(a, p));
				}
			}
			return Backend.page(rows, p);
		} else if ("getActInfo".equals(name) || "commentList".equals(name)) {
			JsonObject a = act(arg(p, "actid"));
			if (a == null) {
				return fail("该约会不存在！");
			} else if ("getActInfo".equals(name)) {
				a.addProperty("previewnum", String.valueOf(Store.num(s(a, "previewnum"), 0) + 1));
				return ok(row(a, p));
			}
			for (int i = Store.comments.size() - 1; i >= 0; i--) {
				JsonObject c = Store.comments.get(i);
				JsonObject u = Store.user(s(c, "userid"));
				if (s(c, "actid").equals(s(a, "actid")) && u != null) {
					JsonObject r = new JsonObject();
					Store.copy(c, r, "comid", "userid", "content");
					r.addProperty("activityid", s(a, "actid"));
					r.addProperty("username", s(u, "nickname"));
					Store.copy(u, r, "sex");
					Store.avatar(u, r);
					r.addProperty("createtime", s(c, "time"));
					r.addProperty("status", "1");
					rows.add(r);
				}
			}
			return Backend.page(rows, p);
		}
		JsonObject u = Store.user(arg(p, "userid"));
		if (u == null) {
			return fail("用户不存在！");
		} else if ("getUserActList".equals(name)) {
			// flag "A": the owner's own list, also dates in review; "V": what others see
			for (JsonObject a : Store.userActs(s(u, "userid"), !"A".equals(arg(p, "flag")))) {
				rows.add(row(a, p));
			}
			return Backend.page(rows, p);
		} else if ("getUserCommentActList".equals(name) || "getCommentNoticeList".equals(name)) {
			return commentedDates(u, p, "getCommentNoticeList".equals(name));
		}
		// quotas of the member type, counted with the grade endpoints (ProfileApi)
		boolean comment = name.contains("Comment");
		String key = comment ? "comnum" : "actnum";
		String id = s(u, "userid");
		int left = ProfileApi.left(id, key);
		if (name.endsWith("Check")) {
			JsonObject o = new JsonObject();
			o.addProperty(comment ? "compubnum" : "actpubnum", String.valueOf(left));
			o.addProperty(comment ? "usercomnum" : "useractnum", String.valueOf(ProfileApi.used(id, key)));
			return ok(o);
		} else if (left <= 0) {
			return fail(comment ? "您的评论次数已用完！" : "您可发布约会信息的数量已用完！");
		}
		JsonObject r = comment ? pubComment(u, p) : publishAct(u, p);
		if ("1".equals(s(r, "status"))) {
			ProfileApi.use(id, key);
		}
		return r;
	}

	private static JsonObject pubComment(JsonObject u, Map<String, String> p) {
		JsonObject a = act(arg(p, "actid"));
		if (a == null) {
			return fail("该约会不存在！");
		} else if (arg(p, "content").isEmpty()) {
			return fail("评论内容不能为空！");
		}
		JsonObject c = new JsonObject();
		c.addProperty("comid", String.valueOf(++Store.lastId));
		c.addProperty("actid", s(a, "actid"));
		c.addProperty("userid", s(u, "userid"));
		c.addProperty("content", arg(p, "content"));
		c.addProperty("time", Store.nowMs());
		Store.comments.add(c);
		return ok();
	}

	private static JsonObject publishAct(JsonObject u, Map<String, String> p) {
		boolean goods = "1".equals(arg(p, "isgoods"));
		if (Store.ideaNames(arg(p, "ideaid"), ",").isEmpty()) {
			return fail("约会内容不能为空！");
		} else if (Store.placeName(arg(p, "place")).isEmpty()) {
			return fail("地点不能为空！");
		} else if (Store.find("gifts", "id", arg(p, "giftid")) == null) {
			return fail("请选择礼物！");
		} else if (arg(p, "content").isEmpty()) {
			return fail("请填写约会说明！");
		} else if (goods && (Store.find("goods", "id", arg(p, "goodsid")) == null || Store.num(arg(p, "goodsnum"), 0) < 1)) {
			return fail("担保礼物有误！");
		}
		JsonObject a = new JsonObject();
		a.addProperty("actid", String.valueOf(++Store.lastId));
		a.addProperty("userid", s(u, "userid"));
		a.addProperty("ideaid", arg(p, "ideaid").replace(" ", ""));
		Store.put(a, p, "place", "timetype", "activitytime", "giftid", "content", "longitude", "latitude");
		a.addProperty("isgoods", goods ? "1" : "0");
		a.addProperty("goodsid", goods ? arg(p, "goodsid") : "");
		a.addProperty("goodsnum", goods ? arg(p, "goodsnum") : "");
		a.addProperty("createtime", Store.now());
		a.addProperty("status", "1"); // no reviewer in the stand-in: published dates pass at once
		a.addProperty("previewnum", "0");
		Store.acts.add(a);
		return ok();
	}

	/** The dates u commented on, latest comment first, shown with their publisher. */
	/**
	 * The dates u commented on (one row a date, showing its owner), or as notices the comments others made on u's
	 * dates (one row a comment, showing the commenter).
	 */
	private static JsonObject commentedDates(JsonObject u, Map<String, String> p, boolean notices) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		Set<String> seen = new HashSet<String>();
		String uid = s(u, "userid");
		for (int i = Store.comments.size() - 1; i >= 0; i--) {
			JsonObject c = Store.comments.get(i);
			JsonObject a = act(s(c, "actid"));
			JsonObject owner = a == null ? null : Store.user(s(a, "userid"));
			boolean mine = s(c, "userid").equals(uid);
			if (owner != null && (notices ? !mine && s(owner, "userid").equals(uid) : mine && seen.add(s(a, "actid")))) {
				JsonObject shown = notices ? Store.user(s(c, "userid")) : owner;
				JsonObject r = new JsonObject();
				r.addProperty("actid", s(a, "actid"));
				r.addProperty("comuserid", s(shown, "userid"));
				r.addProperty("username", s(shown, "nickname"));
				Store.copy(shown, r, "typeid");
				Store.avatar(shown, r);
				r.addProperty("createtime", Store.time(c.get("time").getAsLong()));
				r.addProperty("createtimesatmp", String.valueOf(c.get("time").getAsLong() / 1000));
				r.addProperty("actname", actName(a));
				r.addProperty("placename", Store.placeName(s(a, "place")));
				rows.add(r);
			}
		}
		return Backend.page(rows, p);
	}

	private static JsonObject act(String actid) {
		for (JsonObject a : Store.acts) {
			if (s(a, "actid").equals(actid)) {
				return a;
			}
		}
		return null;
	}

	/** The title of a date: "约|" and its intents ("约|吃饭、看电影"); the app drops the "|". */
	static String actName(JsonObject act) {
		return "约|" + Store.ideaNames(s(act, "ideaid"), "、");
	}

	/** A date as the lists and the detail show it, with its publisher and the distance to the asker's position. */
	private static JsonObject row(JsonObject a, Map<String, String> p) {
		JsonObject r = a.deepCopy();
		JsonObject u = Store.user(s(a, "userid"));
		r.addProperty("username", s(u, "nickname"));
		Store.copy(u, r, "typeid", "age", "height", "weight", "sex");
		Store.avatar(u, r);
		r.addProperty("actname", actName(a));
		r.addProperty("ideaname", Store.ideaNames(s(a, "ideaid"), ","));
		r.addProperty("placename", Store.placeName(s(a, "place")));
		r.addProperty("giftname", s(Store.find("gifts", "id", s(a, "giftid")), "name"));
		JsonObject goods = Store.find("goods", "id", s(a, "goodsid"));
		int price = Store.num(s(goods, "price"), 0);
		int num = Store.num(s(a, "goodsnum"), 0);
		r.addProperty("goodname", s(goods, "name"));
		r.addProperty("goodicon", s(goods, "icon"));
		r.addProperty("goodprice", goods == null ? "" : String.valueOf(price));
		r.addProperty("goodnum", goods == null ? "" : String.valueOf(num));
		r.addProperty("goodtotalprice", goods == null ? "" : String.valueOf(price * num));
		int comments = 0;
		for (JsonObject c : Store.comments) {
			comments += s(c, "actid").equals(s(a, "actid")) ? 1 : 0;
		}
		r.addProperty("commentnum", String.valueOf(comments));
		long created = a.get("createtime").getAsLong();
		r.addProperty("createtime", Store.time(created * 1000));
		r.addProperty("createtimesatmp", String.valueOf(created));
		JsonObject here = new JsonObject();
		Store.put(here, p, "longitude", "latitude");
		r.addProperty("dist", Store.dist(here, s(a, "longitude"), s(a, "latitude")));
		r.remove("longitude");
		r.remove("latitude");
		return r;
	}
}
