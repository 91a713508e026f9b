/*
 * Runs the gift flows between a man and a woman created fresh by users at the start of each
 * scenario. Backend state is prepared through api calls that act for the other side or his other
 * device, such as stocking goods, making wishes and giving from stock; then one of the two logs in
 * and works the screens. Results are checked in toasts, dialog texts, list rows and later api
 * reads of coins, stock and gift records. The fields man and woman carry the two user ids from
 * users to give and the tests, so users must run first.
 */
package com.talnotra.liwuyue.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.gift.SgAskForMoreActivity;
import com.talnotra.liwuyue.ui.activity.gift.SgAskForSingleActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.stub.host.Host;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 16-18: a man sends a woman gifts, she asks him for some, he confirms or refuses them, she accepts or refuses. */
public class GiftTest extends AppTest {

	/**
	 * User id of the man (sex "0"), set by users.
	 */
	private String man;
	/**
	 * User id of the woman (sex "1"), set by users.
	 */
	private String woman;

	/** A state list or map of the backend stand-in. */
	private static Object backend(String cls, String field) throws Exception {
		// Loads the named class in com.talnotra.stub.backend through the system class loader and
		// reads one of its static fields, setAccessible letting a private one through.
		Field f = Class.forName("com.talnotra.stub.backend." + cls, true, ClassLoader.getSystemClassLoader()).getDeclaredField(field);
		f.setAccessible(true);
		return f.get(null);
	}

	/** The two users; the man holds coins (the recharge stand-in never pays) and buys n of goods g into his stock. */
	private void users(int coins, String g, int n) throws Exception {
		man = newUser("13900000001", "pw", "0", "阿明");
		woman = newUser("13900000002", "pw", "1", "小美");
		// His coin balance is written straight into the stored user rather than bought.
		setStoredUser(man, "coinnum", String.valueOf(coins));
		if (n > 0) {
			// The purchase spends his coins on n of goods g into his stock; with n of 0 nothing is
			// bought.
			api("payCoinByParam", "payType", "0", "businessType", "2", "goodsid", g, "goodsnum", "" + n, "userId", man);
		}
	}

	/** The man gives one rose from his stock on his other device, for her wish or not. */
	private void give(String ideaid, String wish) throws Exception {
		// Callers pass wish "1" when the rose answers her wish on goods 1 and "0" otherwise.
		api("giveUserStoreGoods", "fromid", man, "toid", woman, "goodsid", "1", "ideaid", ideaid, "givenum", "1", "wishgoodsid", wish);
	}

	/** Logs in as LoginActivity does (profile and chat token) and opens the main screen. */
	private static MainActivity login(String userId, String sex) {
		signIn(userId, sex);
		// Fetching the chat token and settling before MainActivity opens matches the login screen;
		// the chat message check in the confirm test relies on it.
		CommonUtil.getInstance(Host.app()).getTokenForRongCloud(userId);
		Host.settle();
		return Host.start(MainActivity.class);
	}

	/** The profile of the first user on the homepage list. */
	private static Activity profile(MainActivity main) {
		ListView lv = ((PullToRefreshListView) view(Host.tab(main, "homepage"), R.id.refreshListView)).getRefreshableView();
		// The first data row sits after the list's header views, so its position is
		// getHeaderViewsCount.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Host.settle();
		return Host.next();
	}

	private static View row(Activity a, int i) {
		ListView lv = ((PullToRefreshListView) view(a, R.id.refreshListView)).getRefreshableView();
		// Builds the row fresh from the adapter instead of reading an on-screen child, so i counts
		// data rows after the headers and layout does not matter.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	private static int rows(Activity a) {
		ListView lv = ((PullToRefreshListView) view(a, R.id.refreshListView)).getRefreshableView();
		// Counts data rows only, headers and footers subtracted.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Cell i of a profile's gift grid (the first page of the pager). */
	private static View cell(Activity a, int pager, int i) {
		// The pager id picks the wish or stock gift pager; the first gv_gifts grid found under it
		// belongs to the first page.
		GridView g = (GridView) a.findViewById(pager).findViewById(R.id.gv_gifts);
		return g.getAdapter().getView(i, null, g);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View dialog() {
		// Each call reads the most recent dialog, so after a new dialog opens the earlier one is
		// no longer reachable here.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Picks the first date intent on the picker the screen opens; the result comes back as the system hands it. */
	private static void pickIntent(Activity screen) {
		click(screen, R.id.btn_date_intent);
		Activity picker = Host.next();
		click(((ViewGroup) view(picker, R.id.flowLayout)).getChildAt(0));
		// The picker was started for result; the screen is handed RESULT_OK with the picker's own
		// result intent, as the system would deliver it.
		shadowOf(screen).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
	}

	/** The gifts the user sent (querytype "1") or received ("2"), newest first. */
	private static JSONObject gifts(String user, String querytype) throws Exception {
		return api("getUserGiveGoods", "userid", user, "querytype", querytype, "isgive", "-1");
	}

	private static String coins(String user) throws Exception {
		return api("getAccountByUserId", "userid", user).getJSONObject("obj").getString("coinnum");
	}

	@Test
	public void manSendsStockGiftsFromHerProfile() throws Exception {
		// Two roses in stock, shown in the list's first row as 库存2件.
		users(198, "1", 2);
		Activity profile = profile(login(man, "0"));
		click(profile, R.id.ll_save_gift);
		click(dialog().findViewById(R.id.btn_confirm));
		Activity list = Host.next();
		assertEquals("红玫瑰11枝【库存2件】", text(row(list, 0), R.id.item_tv_gift_name));
		click(row(list, 0).findViewById(R.id.item_btn_choose));
		Activity send = Host.next();
		assertTrue(list.isFinishing());
		assertEquals("送给：小美", text(view(send, android.R.id.content), R.id.tv_give_username));
		pickIntent(send);
		click(send, R.id.ibtn_add);
		// ibtn_add raises the count to two roses, so the total is 2 × 99 = 198 coins.
		assertEquals("总计：198金币", text(view(send, android.R.id.content), R.id.tv_gold_count));
		type(send, R.id.et_input, "请你吃饭");
		click(send, R.id.btn_give_gift);

		// Sending does not finish the gift: he must confirm again, and the record below still has
		// isgive "0".
		assertEquals("您的礼物已经送出！您只有再次确认后，对方才能最终收到礼物！", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertTrue(send.isFinishing());
		// Both roses left his stock when sent, before any confirmation.
		assertEquals("0", api("getUserStoreGoods", "userid", man).getString("objcount"));
		String got = gifts(woman, "2").toString();
		assertTrue(got, got.contains("\"givenum\":\"2\"") && got.contains("\"msg\":\"请你吃饭\"") && got.contains("\"isgive\":\"0\""));
	}

	@Test
	public void manFulfilsHerWishesFromStockOrWithCoinsElseIsAskedToRecharge() throws Exception {
		// 99 + 168: buying the rose takes 99, leaving 168 for the chocolate box, so the third wish
		// finds 0 coins.
		users(99 + 168, "1", 1);
		// Wishes are made in the order 3, 2, 1 and shown newest first, so cell 0 is the rose he
		// holds and cells 1 and 2 must be bought.
		for (String g : new String[] { "3", "2", "1" }) {
			api("wishGoods", "userid", woman, "goodsid", g, "wishnum", "1", "price", "0");
		}
		Activity profile = profile(login(man, "0"));
		String[] buttons = { "送出礼物", "购买送出", "购买送出" };
		Activity send = null;
		for (int i = 0; i < 3; i++) {
			click(cell(profile, R.id.wish_gifts_viewpager, i).findViewById(R.id.item_btn_action));
			click(dialog().findViewById(R.id.btn_confirm));
			send = Host.next();
			assertEquals(buttons[i], text(view(send, android.R.id.content), R.id.btn_give_gift));
			pickIntent(send);
			click(send, R.id.btn_give_gift);
		}
		// Stock and coins both end at 0; the bear, third in the grid, is never sent.
		assertEquals("[0, 0]", "[" + api("getUserStoreGoods", "userid", man).getString("objcount") + ", " + coins(man) + "]");
		String got = gifts(woman, "2").toString();
		assertTrue(got, got.contains("巧克力礼盒") && got.contains("红玫瑰11枝") && !got.contains("毛绒熊"));

		// The third attempt finds no coins, and the dialog offers recharge instead of sending.
		assertEquals("您的当前金币为：0\n数量不足，请立即充值！", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals(ChooseMoneyActivity.class, Host.next().getClass());
	}

	@Test
	public void womanAsksForMallGiftAndForOneOfHisStockGifts() throws Exception {
		// He buys one of goods 4 with 299 coins, which his stock pager then shows.
		users(299, "4", 1);
		Activity profile = profile(login(woman, "1"));
		click(profile, R.id.ll_save_gift);
		click(dialog().findViewById(R.id.btn_confirm));
		Activity list = Host.next();
		// Row 1 of her list opens the multi-gift ask screen, and ibtn_add below raises the wanted
		// count to 2.
		click(row(list, 1).findViewById(R.id.item_btn_choose));
		Activity ask = Host.next();
		assertEquals(SgAskForMoreActivity.class, ask.getClass());
		pickIntent(ask);
		click(ask, R.id.ibtn_add);
		click(ask, R.id.btn_ask_for_gift);
		assertEquals("保障礼索要成功！", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertTrue(ask.isFinishing());

		// Cell 0 of his stock pager is the goods 4 he bought; asking for a single stock item gives
		// wantnum 1.
		click(cell(profile, R.id.stock_gifts_viewpager, 0).findViewById(R.id.item_btn_action));
		click(dialog().findViewById(R.id.btn_confirm));
		ask = Host.next();
		assertEquals(SgAskForSingleActivity.class, ask.getClass());
		pickIntent(ask);
		click(ask, R.id.btn_ask_for_gift);
		assertEquals("保障礼索要成功！", text(dialog(), R.id.tv_dlg_msg));
		String wants = backend("GiftApi", "wants").toString();
		// The wants list is read straight from the backend's state; the regex requires the mall
		// ask (goods 2, two wanted) before the stock ask (goods 4, one).
		assertTrue(wants, wants.matches(".*\"goodsid\":\"2\".*\"wantnum\":\"2\".*\"goodsid\":\"4\".*\"wantnum\":\"1\".*"));
	}

	@Test
	public void manConfirmsOneGiftAndRefusesAnotherInMyGifts() throws Exception {
		users(198, "1", 2);
		api("wishGoods", "userid", woman, "goodsid", "1", "wishnum", "1", "price", "0");
		give("1", "1");
		// One rose answers her wish on goods 1 and one is plain; rows come newest first, so row 1
		// is the wished gift and row 0 the plain one.
		give("2", "0");
		Activity gifts = Host.tab(login(man, "0"), "my");
		click(gifts, R.id.rel_gift);
		gifts = Host.next();
		click(row(gifts, 1).findViewById(R.id.item_tv_status));
		assertEquals("送给小美1个红玫瑰11枝，是否确认送出？", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("礼物确认送出成功！", toast());
		List<RongIMClient.Message> sent = RongIMClient.getInstance().getMessages(woman);
		// Confirming also sends her a chat text, checked as the last message in the conversation
		// with her.
		assertEquals("送你的红玫瑰11枝礼物已经确认啦~", ((TextMessage) sent.get(sent.size() - 1).content).getContent());
		click(row(gifts, 0).findViewById(R.id.item_tv_status));
		// Refusing uses the same dialog's cancel button.
		click(dialog().findViewById(R.id.btn_dlg_cancel));
		assertEquals("礼物拒绝送出成功！", toast());

		assertEquals("确认送出", text(row(gifts, 1), R.id.item_tv_status));
		assertEquals("拒绝送出", text(row(gifts, 0), R.id.item_tv_status));
		// Her 99 coins come from the one confirmed rose, the wish it answered is gone, and the
		// refused rose is back in his stock as storenum 1.
		assertEquals("99", coins(woman));
		assertEquals("0", api("getUserWishGoods", "userid", woman).getString("objcount"));
		assertTrue(api("getUserStoreGoods", "userid", man).toString().contains("\"storenum\":\"1\""));
	}

	@Test
	public void giftNoticeHandledOnHisOtherDeviceMeanwhileIsNotConfirmedTwice() throws Exception {
		users(198, "1", 2);
		give("1", "0");
		give("2", "0");
		Activity notices = Host.tab(login(man, "0"), "news");
		click(notices, R.id.ll_news_gift);
		notices = Host.next();
		assertEquals("送给小美的红玫瑰11枝待确认！", text(row(notices, 1), R.id.item_tv_content));
		// The greedy regex keeps the last id in the record list; with newest first that is the
		// first gift given, shown in row 1.
		String first = gifts(man, "1").toString().replaceAll(".*\"id\":\"(\\d+)\".*", "$1");
		// Confirming through the api acts as his other device handling the notice while this
		// screen still shows it.
		api("confirmGiveGoods", "userid", man, "usergivegoodsid", first, "oprType", "1");
		click(row(notices, 1).findViewById(R.id.item_btn_confirm));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("该礼物已经处理过了！", toast());
		// The screen's attempt is refused as already handled, and her coins stay at 99, so the
		// gift was paid once.
		assertEquals("99", coins(woman));

		click(row(notices, 0).findViewById(R.id.item_btn_confirm));
		assertEquals("您确认送出此礼物吗？确认后用户将获取您许诺的礼物！", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("礼物确认送出成功！", toast());
		assertEquals("198", coins(woman));
		// The second confirm pays her another 99, 198 in all, and both handled notices are gone
		// from the list.
		assertEquals(0, rows(notices));
	}

	@Test
	public void womanAcceptsOneDateAndRefusesAnother() throws Exception {
		users(198, "1", 2);
		give("1", "0");
		give("2", "0");
		Activity notices = Host.tab(login(woman, "1"), "news");
		click(notices, R.id.ll_news_gift);
		notices = Host.next();
		assertEquals("他送给您红玫瑰11枝，他想和您看电影!", text(row(notices, 0), R.id.item_tv_content));
		// He has not confirmed yet, so her row reads 对方待确认, yet she can already answer the date.
		assertEquals("对方待确认", text(row(notices, 0), R.id.item_tv_status));
		click(row(notices, 0).findViewById(R.id.item_btn_confirm));
		assertEquals("您确认接受他的约会邀请吗？", text(dialog(), R.id.tv_dlg_msg));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("接受约会成功！", toast());
		click(row(notices, 1).findViewById(R.id.item_btn_refuse));
		click(dialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("拒绝约会成功！", toast());

		assertEquals(View.GONE, row(notices, 0).findViewById(R.id.item_btn_confirm).getVisibility());
		assertEquals(View.GONE, row(notices, 1).findViewById(R.id.item_btn_refuse).getVisibility());
		// Once answered, both action buttons hide, and the records hold isaccept "1" then "2" in
		// list order, for the accepted and refused dates.
		assertTrue(gifts(woman, "2").toString().matches(".*\"isaccept\":\"1\".*\"isaccept\":\"2\".*"));
	}

	@Test
	public void sendingNeedsAnIntentAndTheStockStillOnHand() throws Exception {
		users(99, "1", 1);
		Activity profile = profile(login(man, "0"));
		click(profile, R.id.ll_save_gift);
		click(dialog().findViewById(R.id.btn_confirm));
		click(row(Host.next(), 0).findViewById(R.id.item_btn_choose));
		Activity send = Host.next();
		click(send, R.id.btn_give_gift);
		// The date intent is checked first, before any stock check.
		assertEquals("请选择约会意向", toast());
		pickIntent(send);
		// Giving his only rose through the api empties the stock while the send screen is open, so
		// the second try is refused and she holds just that one gift.
		give("1", "0");
		click(send, R.id.btn_give_gift);
		assertEquals("库存礼物不足！", toast());
		assertEquals("1", gifts(woman, "2").getString("objcount"));
	}
}
