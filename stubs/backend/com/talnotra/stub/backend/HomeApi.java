package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Homepage endpoints of the backend stand-in: the user list, profile views and who viewed whom. */
final class HomeApi implements Api {

	private final String name;

	private HomeApi(String name) {
		this.name = name;
	}

	static void register(Backend b) {
		for (String n : new String[] { "searchUserList", "seeMe", "phoneAndWxqqList", "preview" }) {
			b.on(n, new HomeApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		if ("searchUserList".equals(name)) {
			return searchUserList(p);
		} else if ("preview".equals(name)) {
			String from = arg(p, "fromuserid");
			String to = arg(p, "touserid");
			if (Store.user(from) == null || Store.user(to) == null) {
				return fail("用户不存在！");
			} else if (!from.equals(to)) {
				JsonObject v = new JsonObject();
				v.addProperty("fromid", from);
				v.addProperty("toid", to);
				v.addProperty("time", Store.nowMs());
				Store.previews.add(v);
			}
			return ok();
		}
		// seeMe: one row a viewer of userid's profile; phoneAndWxqqList: one row a view of the contact details
		String userid = arg(p, "userid");
		boolean seeMe = "seeMe".equals(name);
		Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
		List<JsonObject> views = seeMe ? Store.previews : Store.contactViews;
		for (int i = views.size() - 1; i >= 0; i--) {
			JsonObject v = views.get(i);
			JsonObject from = Store.user(s(v, "fromid"));
			if (!s(v, "toid").equals(userid) || from == null) {
				continue;
			}
			String key = seeMe ? s(v, "fromid") : String.valueOf(i);
			JsonObject row = rows.get(key);
			if (row == null) {
				row = new JsonObject();
				row.addProperty("fromid", s(v, "fromid"));
				row.addProperty("userid", userid);
				row.addProperty("nick", s(from, "nickname"));
				Store.avatar(from, row);
				row.addProperty("updatetime", s(v, "time"));
				if (!seeMe) {
					row.addProperty("desc", s(from, "nickname") + ("0".equals(s(v, "type")) ? "|查看了您的手机号码" : "|查看了您的QQ&微信"));
				}
				rows.put(key, row);
			}
			if (seeMe) {
				row.addProperty("previewnum", String.valueOf(Store.num(s(row, "previewnum"), 0) + 1));
			}
		}
		return Backend.page(new ArrayList<JsonObject>(rows.values()), p);
	}

	/** The other sex's users, filtered and ordered as asked: D last login, R newest, N nearest. */
	private static JsonObject searchUserList(Map<String, String> p) {
		String viewer = arg(p, "userid");
		JsonObject me = Store.user(viewer);
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject u : Store.users.values()) {
			String id = s(u, "userid");
			if (id.equals(viewer) || !arg(p, "sex").isEmpty() && !arg(p, "sex").equals(s(u, "sex"))
					|| !inRange(s(u, "age"), arg(p, "age")) || !inRange(s(u, "height"), arg(p, "height"))
					|| !inRange(s(u, "weight"), arg(p, "weight"))
					|| "1".equals(arg(p, "videostatus")) && !"1".equals(s(u, "videostatus"))
					|| !arg(p, "addressname").isEmpty() && !Store.inPlace(s(u, "address"), arg(p, "addressname"))) {
				continue;
			}
			JsonObject row = Store.userInfo(id, null);
			row.remove("phone");
			row.remove("qq");
			row.remove("wx");
			row.remove("loginname");
			row.addProperty("dist", me == null ? "" : Store.dist(me, s(u, "longitude"), s(u, "latitude")));
			List<JsonObject> acts = Store.userActs(id, true);
			row.addProperty("actname", acts.isEmpty() ? "" : DateApi.actName(acts.get(0)));
			found.add(row);
		}
		final String type = arg(p, "searchtype");
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				if ("N".equals(type)) {
					double da = s(a, "dist").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(s(a, "dist"));
					double db = s(b, "dist").isEmpty() ? Double.MAX_VALUE : Double.parseDouble(s(b, "dist"));
					return Double.compare(da, db);
				}
				String key = "R".equals(type) ? "createtimesatmp" : "logintimesatmp";
				return Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong());
			}
		});
		return Backend.page(found, p);
	}

	/** True if range is empty, or value lies in "a-b" (both included) or "a-" (a and up). */
	private static boolean inRange(String value, String range) {
		String r = range.replaceAll("[^0-9-]", "");
		if (r.isEmpty()) {
			return true;
		}
		int v = Store.num(value, -1);
		int dash = r.indexOf('-');
		int low = Store.num(dash < 0 ? r : r.substring(0, dash), 0);
		int high = dash < 0 ? low : Store.num(r.substring(dash + 1), Integer.MAX_VALUE);
		return v >= low && v <= high;
	}
}
