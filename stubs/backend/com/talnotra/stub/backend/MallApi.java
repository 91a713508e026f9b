package com.talnotra.stub.backend;

import static com.talnotra.stub.backend.Backend.fail;
import static com.talnotra.stub.backend.Backend.ok;
import static com.talnotra.stub.backend.Store.arg;
import static com.talnotra.stub.backend.Store.num;
import static com.talnotra.stub.backend.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Mall and money endpoints of the backend stand-in: the gift catalogue, coin accounts, men's stock, women's wishes,
 * buying gifts and member grades with coins, recharge orders (they stay unpaid: the payment stand-in never pays),
 * withdrawals and the records of all three.
 */
final class MallApi implements Api {

	/** Mall goods, copies of seed "goods" (sellnum grows with every sale). */
	static final List<JsonObject> goods = new ArrayList<JsonObject>();
	/** Men's stock {id, userid, goodsid, goodsname, goodsicon, price, storenum, objtype "1"}. */
	static final List<JsonObject> stocks = new ArrayList<JsonObject>();
	/** Women's wishes {id, userid, goodsid, goodsname, goodsicon, price, wishnum, createtime}. */
	static final List<JsonObject> wishes = new ArrayList<JsonObject>();
	/** Coin payments (category "2" gifts, "3" upgrade), recharge orders and withdrawals, oldest first. */
	static final List<JsonObject> orders = new ArrayList<JsonObject>(), czorders = new ArrayList<JsonObject>(),
			withdraws = new ArrayList<JsonObject>();
	static int lastId;
	private final String name;

	private MallApi(String name) {
		this.name = name;
	}

	static void reset() {
		for (List<?> l : new List<?>[] { goods, stocks, wishes, orders, czorders, withdraws }) {
			l.clear();
		}
		lastId = 0;
	}

	static void register(Backend b) {
		for (String n : new String[] { "getAccountByUserId", "getGoodsByPage", "getUserStoreGoods", "getUserWishGoods",
				"wishGoods", "payCoinByParam", "getRechargeDataList", "getAliConfigByParam", "getWxConfigByParam",
				"getCzordersByPage", "getOrdersByPage", "getWithdrawByPage", "getWithdrawRate", "doWithDrwaByParam" }) {
			b.on(n, new MallApi(n));
		}
	}

	@Override
	public JsonObject call(Map<String, String> p) {
		String uid = arg(p, "userid");
		JsonObject u = Store.user(uid.isEmpty() ? arg(p, "userId") : uid);
		if ("getGoodsByPage".equals(name)) {
			return Backend.page(goods(), p);
		} else if ("getRechargeDataList".equals(name)) {
			JsonArray a = Store.seed.getAsJsonArray("recharge");
			return Backend.list(a, a.size());
		} else if ("getWithdrawRate".equals(name)) {
			JsonObject o = new JsonObject();
			o.addProperty("withdrawrate", s(Store.seed, "withdrawrate"));
			return ok(o);
		} else if (u == null) {
			return fail("用户不存在！");
		} else if ("getAccountByUserId".equals(name)) {
			JsonObject o = new JsonObject();
			Store.copy(u, o, "userid", "coinnum");
			return ok(o);
		} else if ("getUserStoreGoods".equals(name) || "getUserWishGoods".equals(name)) {
			return Backend.page(of(name.contains("Store") ? stocks : wishes, uid), p);
		} else if ("getCzordersByPage".equals(name) || "getWithdrawByPage".equals(name)) {
			return Backend.page(of(name.contains("Cz") ? czorders : withdraws, uid), p);
		} else if ("getOrdersByPage".equals(name)) {
			// category "0": all
			List<JsonObject> l = new ArrayList<JsonObject>();
			for (JsonObject o : of(orders, uid)) {
				if (num(arg(p, "category"), 0) == 0 || arg(p, "category").equals(s(o, "category"))) {
					l.add(o);
				}
			}
			return Backend.page(l, p);
		} else if ("wishGoods".equals(name)) {
			JsonObject g = goods(arg(p, "goodsid"));
			int n = num(arg(p, "wishnum"), 0);
			if (g == null || n < 1) {
				return fail("许愿失败！");
			}
			JsonObject w = row(wishes, uid, g);
			if (w == null) {
				w = add(wishes, g, uid, "wishnum");
				w.addProperty("createtime", Store.time(Store.nowMs()));
			}
			w.addProperty("wishnum", String.valueOf(num(s(w, "wishnum"), 0) + n));
			return ok();
		} else if ("payCoinByParam".equals(name)) {
			return "2".equals(arg(p, "businessType")) ? buyGoods(u, p) : upgrade(u, p);
		} else if ("doWithDrwaByParam".equals(name)) {
			return withdraw(u, p);
		}
		// getAliConfigByParam / getWxConfigByParam: an unpaid recharge order
		JsonObject r = Store.find("recharge", "id", arg(p, "rechargedataId"));
		if (r == null) {
			return fail("充值金额不存在！");
		}
		String no = "CZ" + Store.nowMs() + (++lastId);
		JsonObject c = record(czorders, u, no);
		c.addProperty("rechargedataid", s(r, "id"));
		c.addProperty("coinnum", s(r, "coinnum"));
		c.addProperty("amount", s(r, "coinnum"));
		c.addProperty("status", "0");
		c.addProperty("payType", arg(p, "payType"));
		JsonObject o = new JsonObject();
		o.addProperty("orderNo", no);
		o.addProperty("productName", arg(p, "productName"));
		o.addProperty("amount", s(r, "coinnum"));
		if (name.contains("Wx")) {
			o.addProperty("prepayId", "wx" + no);
		} else {
			o.addProperty("notify_url", "http://api.example/aliNotify");
		}
		return ok(o);
	}

	/** businessType "2": goodsnum pieces of goodsid into the stock, paid with coins. */
	private static JsonObject buyGoods(JsonObject u, Map<String, String> p) {
		JsonObject g = goods(arg(p, "goodsid"));
		int n = num(arg(p, "goodsnum"), 0);
		if (g == null || n < 1) {
			return fail("礼物不存在！");
		}
		JsonObject f = buy(u, g, n);
		if (f == null) {
			stock(s(u, "userid"), g, n);
		}
		return f != null ? f : ok();
	}

	/** businessType "3": member type usertypeid for monthnum months; the same type extends its expiry. */
	private static JsonObject upgrade(JsonObject u, Map<String, String> p) {
		String tid = arg(p, "usertypeid");
		JsonObject t = Store.userType(tid);
		int months = num(arg(p, "monthnum"), 0);
		String price = months == 1 ? "onecoinnum" : months == 3 ? "threecoinnum" : months == 6 ? "sixcoinnum"
				: months == 12 ? "twelvecoinnum" : null;
		if (t == null || price == null || !s(t, "sex").equals(s(u, "sex")) || !ProfileApi.vip(tid)) {
			return fail("该会员等级不能购买！");
		}
		int cost = num(s(t, price), 0);
		if (coins(u) < cost) {
			return fail("金币不足，请充值！");
		}
		long now = Store.now();
		long exp = tid.equals(ProfileApi.typeid(u)) ? Math.max(now, num(s(u, "expiretime"), 0)) : now;
		u.addProperty("coinnum", String.valueOf(coins(u) - cost));
		u.addProperty("typeid", tid);
		u.addProperty("expiretime", String.valueOf(exp + months * 30L * 86400));
		JsonObject o = order(u, "3", cost);
		o.addProperty("usertypeid", tid);
		o.addProperty("usertypename", s(t, "type"));
		o.addProperty("monthnum", String.valueOf(months));
		o.addProperty("starttime", Store.time(exp * 1000));
		o.addProperty("endtime", Store.time((exp + months * 30L * 86400) * 1000));
		return ok();
	}

	/** From 500 coins and no more than the balance; the coins leave the account at once, the transfer waits. */
	private static JsonObject withdraw(JsonObject u, Map<String, String> p) {
		int n = num(arg(p, "coinnum"), 0);
		int have = coins(u);
		if (arg(p, "account").isEmpty() || arg(p, "realname").isEmpty()) {
			return fail("请输入提现帐号和真实姓名！");
		} else if (n < 500) {
			return fail("500金币起提，请重新输入！");
		} else if (n > have) {
			return fail("您当前的金币为" + have + "，请重新输入！");
		}
		u.addProperty("coinnum", String.valueOf(have - n));
		JsonObject w = record(withdraws, u, "TX" + Store.nowMs() + (++lastId));
		Store.put(w, p, "plattype", "account", "realname");
		w.addProperty("coinnum", String.valueOf(n));
		w.addProperty("amount", String.valueOf((long) (n * Double.parseDouble(s(Store.seed, "withdrawrate")))));
		w.addProperty("status", "0");
		w.addProperty("coinstatus", "0");
		w.addProperty("oldcoinnum", String.valueOf(have));
		w.addProperty("newcoinnum", String.valueOf(have - n));
		return ok();
	}

	/** The mall goods, copied from the seed on first use after a reset. */
	static List<JsonObject> goods() {
		if (goods.isEmpty()) {
			for (JsonElement e : Store.seed.getAsJsonArray("goods")) {
				JsonObject g = e.getAsJsonObject().deepCopy();
				g.addProperty("issale", "1");
				g.addProperty("objtype", "0");
				goods.add(g);
			}
		}
		return goods;
	}

	static JsonObject goods(String id) {
		for (JsonObject g : goods()) {
			if (s(g, "id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** Pays n pieces of the goods with the user's coins and records it: null when paid, else the failure reply. */
	static JsonObject buy(JsonObject u, JsonObject g, int n) {
		int cost = num(s(g, "price"), 0) * n;
		if (coins(u) < cost) {
			return fail("金币不足，请充值！");
		}
		u.addProperty("coinnum", String.valueOf(coins(u) - cost));
		g.addProperty("sellnum", String.valueOf(num(s(g, "sellnum"), 0) + n));
		JsonObject o = order(u, "2", cost);
		o.addProperty("goodsid", s(g, "id"));
		o.addProperty("goodsname", s(g, "name"));
		o.addProperty("goodsnum", String.valueOf(n));
		return null;
	}

	/** Adds n (less than 0 takes) to the man's stock of the goods (a row that reaches 0 goes); goodnum counts it all. */
	static void stock(String uid, JsonObject g, int n) {
		JsonObject r = row(stocks, uid, g);
		if (r == null) {
			r = add(stocks, g, uid, "storenum");
			r.addProperty("objtype", "1");
		}
		r.addProperty("storenum", String.valueOf(num(s(r, "storenum"), 0) + n));
		if (num(s(r, "storenum"), 0) <= 0) {
			stocks.remove(r);
		}
		int all = 0;
		for (JsonObject x : of(stocks, uid)) {
			all += num(s(x, "storenum"), 0);
		}
		Store.user(uid).addProperty("goodnum", String.valueOf(all));
	}

	/** The user's row of the goods in stocks or wishes, or null. */
	static JsonObject row(List<JsonObject> rows, String uid, JsonObject g) {
		for (JsonObject r : rows) {
			if (s(r, "userid").equals(uid) && s(r, "goodsid").equals(s(g, "id"))) {
				return r;
			}
		}
		return null;
	}

	private static JsonObject add(List<JsonObject> rows, JsonObject g, String uid, String count) {
		JsonObject r = new JsonObject();
		r.addProperty("id", String.valueOf(++lastId));
		r.addProperty("userid", uid);
		r.addProperty("goodsid", s(g, "id"));
		r.addProperty("goodsname", s(g, "name"));
		r.addProperty("goodsicon", s(g, "icon"));
		r.addProperty("price", s(g, "price"));
		r.addProperty(count, "0");
		rows.add(r);
		return r;
	}

	private static JsonObject order(JsonObject u, String category, int cost) {
		JsonObject o = record(orders, u, "XF" + Store.nowMs() + (++lastId));
		o.addProperty("status", "1");
		o.addProperty("payType", "0");
		o.addProperty("category", category);
		o.addProperty("amount", String.valueOf(cost));
		o.addProperty("coinnum", String.valueOf(cost));
		o.addProperty("paytime", s(o, "createtime"));
		return o;
	}

	private static JsonObject record(List<JsonObject> l, JsonObject u, String serial) {
		JsonObject o = new JsonObject();
		o.addProperty("id", String.valueOf(++lastId));
		o.addProperty("serialnum", serial);
		o.addProperty("userid", s(u, "userid"));
		o.addProperty("createtime", Store.time(Store.nowMs()));
		l.add(o);
		return o;
	}

	static int coins(JsonObject u) {
		return num(s(u, "coinnum"), 0);
	}

	/** The user's rows, newest first. */
	static List<JsonObject> of(List<JsonObject> rows, String uid) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			if (s(r, "userid").equals(uid)) {
				l.add(0, r);
			}
		}
		return l;
	}
}
