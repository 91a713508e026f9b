package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.num;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gift endpoints of the backend stand-in. A man gives from his stock, or buys and gives at once; the gift waits
 * (isgive "0") until he confirms it ("1": she receives it, its worth in coins, and her wish for it is met) or refuses
 * it ("2": it goes back to his stock). She accepts or refuses the date that comes with it (isaccept). A woman may
 * also ask a man for a gift (wantGoods).
 */
final class GiftApi implements Api {

	/** Gifts given {id, fromid, toid, goodsid, goodsname, goodsicon, givenum, price, ideaid, msg, wishgoodsid, isgive, isaccept, createtimestamp (s)}. */
	static final List<JsonObject> gives = new ArrayList<JsonObject>();
	/** Gifts asked for {id, fromid, toid, goodsid, price, wantnum, ideaid, msg, createtimestamp (s)}. */
	static final List<JsonObject> wants = new ArrayList<JsonObject>();
	static int lastId;
	private final String name;

	private GiftApi(String name) {
		this.name = name;
	}

	static void reset() {
		gives.clear();
		wants.clear();
		lastId = 0;
	}

	static void register(Backend b) {
		for (String n : new String[] { "giveUserStoreGoods", "getGoodsInfoByUserId", "payAndGiveGoods", "wantGoods",
				"getUserGiveGoods", "confirmGiveGoods", "isAcceptGiveGoods" }) {
			b.on(n, new GiftApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		String uid = arg(p, "userid");
		JsonObject g = MallApi.goods(arg(p, "goodsid"));
		if ("getGoodsInfoByUserId".equals(name)) {
			// objtype "1": the user holds it in stock; else the mall goods (objtype "0")
			JsonObject r = g == null ? null : MallApi.row(MallApi.stocks, uid, g);
			return g == null ? fail("礼物不存在！") : ok((r != null ? r : g).deepCopy());
		} else if ("getUserGiveGoods".equals(name)) {
			return list(p);
		} else if ("confirmGiveGoods".equals(name) || "isAcceptGiveGoods".equals(name)) {
			return confirm(p, "confirmGiveGoods".equals(name));
		}
		// giveUserStoreGoods, payAndGiveGoods, wantGoods
		String from = arg(p, "fromid");
		JsonObject u = Store.user(from);
		JsonObject to = Store.user(arg(p, "toid"));
		int n = num(arg(p, name.equals("wantGoods") ? "wantnum" : "givenum"), 0);
		if (u == null || to == null) {
			return fail("用户不存在！");
		} else if (s(u, "sex").equals(s(to, "sex"))) {
			return fail("只能与异性互送礼物！");
		} else if (g == null || n < 1) {
			return fail("礼物不存在！");
		}
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(++lastId));
		Store.put(r, p, "fromid", "toid", "ideaid", "msg");
		r.addProperty("goodsid", s(g, "id"));
		r.addProperty("price", s(g, "price"));
		r.addProperty("createtimestamp", String.valueOf(Store.now()));
		if ("wantGoods".equals(name)) {
			r.addProperty("wantnum", String.valueOf(n));
			wants.add(r);
			return ok();
		} else if ("giveUserStoreGoods".equals(name)) {
			JsonObject st = MallApi.row(MallApi.stocks, from, g);
			if (st == null || num(s(st, "storenum"), 0) < n) {
				return fail("库存礼物不足！");
			}
			MallApi.stock(from, g, -n);
		} else {
			JsonObject f = MallApi.buy(u, g, n);
			if (f != null) {
				return f;
			}
		}
		r.addProperty("goodsname", s(g, "name"));
		r.addProperty("goodsicon", s(g, "icon"));
		r.addProperty("givenum", String.valueOf(n));
		r.addProperty("wishgoodsid", String.valueOf(num(arg(p, "wishgoodsid"), 0)));
		r.addProperty("isgive", "0");
		r.addProperty("isaccept", "0");
		gives.add(r);
		return ok();
	}

	/** querytype "1": sent by userid, "2": received; isgive "-1": all, else that state. Newest first, with the other party. */
	private static JsonObject list(Map<String, String> p) {
		boolean got = "2".equals(arg(p, "querytype"));
		String isgive = arg(p, "isgive");
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : gives) {
			if (s(r, got ? "toid" : "fromid").equals(arg(p, "userid"))
					&& (isgive.isEmpty() || "-1".equals(isgive) || isgive.equals(s(r, "isgive")))) {
				JsonObject o = r.deepCopy();
				JsonObject other = Store.user(s(r, got ? "fromid" : "toid"));
				Store.copy(other, o, "nickname", "headicon", "isvirtual");
				o.addProperty("typeid", ProfileApi.typeid(other));
				o.addProperty("ideaname", Store.ideaNames(s(r, "ideaid"), "、"));
				o.addProperty("createtime", Store.time(num(s(r, "createtimestamp"), 0) * 1000L));
				l.add(0, o);
			}
		}
		return Backend.page(l, p);
	}

	/** The giver confirms ("1") or refuses ("2") the gift; the receiver accepts or refuses the date (isaccept). */
	private static JsonObject confirm(Map<String, String> p, boolean giver) {
		String op = arg(p, "oprType");
		String key = giver ? "isgive" : "isaccept";
		JsonObject r = null;
		for (JsonObject x : gives) {
			if (s(x, "id").equals(arg(p, "usergivegoodsid")) && s(x, giver ? "fromid" : "toid").equals(arg(p, "userid"))) {
				r = x;
			}
		}
		if (r == null) {
			return fail("礼物记录不存在！");
		} else if (!"0".equals(s(r, key))) {
			return fail("该礼物已经处理过了！");
		} else if (!"1".equals(op) && !"2".equals(op)) {
			return fail("操作类型错误！");
		}
		r.addProperty(key, op);
		int n = num(s(r, "givenum"), 0);
		JsonObject g = MallApi.goods(s(r, "goodsid"));
		if (giver && "2".equals(op)) {
			MallApi.stock(s(r, "fromid"), g, n);
		} else if (giver) {
			JsonObject to = Store.user(s(r, "toid"));
			to.addProperty("coinnum", String.valueOf(MallApi.coins(to) + n * num(s(r, "price"), 0)));
			to.addProperty("goodnum", String.valueOf(num(s(to, "goodnum"), 0) + n));
			JsonObject w = MallApi.row(MallApi.wishes, s(r, "toid"), g);
			if (w != null && !"0".equals(s(r, "wishgoodsid"))) {
				w.addProperty("wishnum", String.valueOf(num(s(w, "wishnum"), 0) - n));
				if (num(s(w, "wishnum"), 0) <= 0) {
					MallApi.wishes.remove(w);
				}
			}
		}
		return ok();
	}
}
