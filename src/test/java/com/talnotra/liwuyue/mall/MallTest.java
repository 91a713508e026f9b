/*
 * Tests the mall tab and the screens it opens: catalogue paging, buying into stock, stock paging
 * after a purchase, quantity limits with a recharge prompt, wishes, and recharge by both payment
 * routes. Each test starts through mall, which registers a user, sets the coins, signs in and
 * opens the tab. Pages are found by pager tag, and rows are built by calling getView on the list's
 * wrapped adapter. PayTask.paid is a static switch that one test sets, and the After method resets
 * it so no later test inherits a paid result.
 */
package com.talnotra.liwuyue.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.mall.BuyGiftActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.activity.mall.RechargeActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;


import org.junit.After;
import org.junit.Test;

/** Jobs 19-23: the mall tab, buying, wishes, the stock and wishes tabs, recharge. */
public class MallTest extends AppTest {

	/**
	 * Runs after every test, whether or not it touched the switch.
	 */
	@After
	public void unpaid() {
		PayTask.paid = false;
	}

	@Test
	public void mallShowsBalanceAndPagesTheCatalogue() throws Exception {
		// A man with 500 coins, on the shop page.
		Fragment shop = page(mall("0", 500), 0);
		assertEquals("您的金币: 500金币", text(shop.getView(), R.id.tv_total_gold));
		ListView list = list(shop);
		// First page of 10; a pull-up brings the total to 12.
		assertEquals(10, adapter(list).getCount());
		assertEquals("红玫瑰11枝", text(row(list, 0), R.id.item_tv_gift_name));
		assertEquals("99金币", text(row(list, 0), R.id.item_tv_price));
		pull(shop, false);
		assertEquals(12, adapter(list).getCount());
	}

	@Test
	public void manBuysGiftsIntoHisStock() throws Exception {
		FragmentActivity mall = mall("0", 500);
		assertEquals("我的库存", text(mall, R.id.tv_tab_text2));
		Fragment shop = page(mall, 0);
		// Row 0 is the 99-coin gift named in the first test.
		Activity buy = buy(shop, 0);
		assertEquals("已售数量：120件", text(buy, R.id.tv_number));
		click(buy, R.id.ibtn_add);
		click(buy, R.id.ibtn_add);
		// Two taps of add take the quantity from 1 to 3: 3 × 99 = 297.
		assertEquals("总计：297金币", text(buy, R.id.tv_gold_count));
		click(buy, R.id.btn_buy);
		assertEquals("礼物购买成功！", toast());
		assertTrue(buy.isFinishing());
		// 500 − 297 = 203, shown on the shop page after the buy screen closes.
		assertEquals("您的金币: 203金币", text(shop.getView(), R.id.tv_total_gold));
		ListView stock = list(page(mall, 1));
		assertEquals(1, adapter(stock).getCount());
		assertEquals("红玫瑰11枝", text(row(stock, 0), R.id.item_tv_gift_name));
		// The three units of the one gift fill a single stock row.
		assertEquals("3件", text(row(stock, 0), R.id.item_tv_number));
		pull(shop, true);
		// Sales rise by the 3 bought, from 120 to 123, after the shop reloads.
		assertEquals("已售数量：123件", text(buy(shop, 0), R.id.tv_number));
	}

	@Test
	public void aPurchaseAfterPagingTheStockReloadsItsFirstPageOnce() throws Exception {
		FragmentActivity mall = mall("0", 5000);
		// Eleven different goods are bought one each through the backend, so the stock holds 11
		// rows over two pages.
		for (int g = 1; g <= 11; g++) {
			api("payCoinByParam", "payType", "0", "businessType", "2", "goodsid", String.valueOf(g), "goodsnum", "1", "userId", me());
		}
		Fragment stock = page(mall, 1);
		// Down then up loads both pages, 11 rows.
		pull(stock, true);
		pull(stock, false);
		assertEquals(11, adapter(list(stock)).getCount());
		click(buy(page(mall, 0), 0), R.id.btn_buy);
		assertEquals("礼物购买成功！", toast());
		// After the purchase the stock list shows a single first page of 10, not 11 and not a
		// repeated page.
		assertEquals(10, adapter(list(stock)).getCount());
	}

	@Test
	public void quantityStaysWithinOneToTenAndTooFewCoinsLeadToRecharge() throws Exception {
		Activity buy = buy(page(mall("0", 500), 0), 0);
		// 12 is over the limit: it is cut to 10 and priced 10 × 99 = 990.
		type(buy, R.id.et_input_content, "12");
		assertEquals("最多输入10件！", toast());
		assertEquals("10", text(buy, R.id.et_input_content));
		assertEquals("总计：990金币", text(buy, R.id.tv_gold_count));
		// 0 is raised to the minimum of 1.
		type(buy, R.id.et_input_content, "0");
		assertEquals("至少输入1件！", toast());
		assertEquals("1", text(buy, R.id.et_input_content));
		type(buy, R.id.et_input_content, "6");
		// 6 × 99 = 594 exceeds the 500 coins, so the buy screen offers a recharge.
		click(buy, R.id.btn_buy);
		DialogFragment dialog = (DialogFragment) ((FragmentActivity) buy).getSupportFragmentManager().findFragmentByTag("BuyGiftActivity");
		assertEquals("您的金币不足，现在去充值？", text(dialog.getView(), R.id.tv_dlg_msg));
		click(dialog.getView().findViewById(R.id.btn_dlg_confirm));
		assertEquals(ChooseMoneyActivity.class, Host.next().getClass());
		// The refused purchase left the balance unchanged.
		assertEquals("500", api("getAccountByUserId", "userid", me()).getJSONObject("obj").getString("coinnum"));
	}

	@Test
	public void womanWishesForAGiftAndFindsItUnderMyWishes() throws Exception {
		// A woman's second tab is her wishes, empty at first.
		FragmentActivity mall = mall("1", 0);
		assertEquals("我的心愿", text(mall, R.id.tv_tab_text2));
		Fragment wishes = page(mall, 1);
		assertEquals(View.VISIBLE, wishes.getView().findViewById(R.id.tv_no_datas).getVisibility());
		click(row(list(page(mall, 0)), 1).findViewById(R.id.item_btn_wish));
		assertEquals("许愿操作成功!", toast());
		// A reload picks up the new wish.
		pull(wishes, true);
		ListView list = list(wishes);
		assertEquals(1, adapter(list).getCount());
		assertEquals("巧克力礼盒", text(row(list, 0), R.id.item_tv_gift_name));
		assertEquals("168金币", text(row(list, 0), R.id.item_tv_price));
	}

	@Test
	public void rechargeByAlipayOrWeChatStaysUnpaid() throws Exception {
		FragmentActivity mall = mall("0", 0);
		click(page(mall, 0).getView().findViewById(R.id.btn_recharge));
		Activity choose = Host.next();
		assertEquals("您的金币账户余额: 0金币", text(choose, R.id.tv_total_gold));
		// The first amount is 6 yuan; with PayTask.paid false the Alipay route reports failure.
		Activity recharge = recharge(choose, 0);
		assertEquals("充值金额: 6元", text(recharge, R.id.tv_money));
		click(recharge, R.id.btn_recharge);
		assertEquals("支付失败！", toast());

		recharge = recharge(choose, 1);
		// Switches to the WeChat route; its screen closes with the balance unchanged.
		click(recharge, R.id.ibtn_wechat);
		click(recharge, R.id.btn_recharge);
		assertTrue(recharge.isFinishing());
		assertEquals("您的金币账户余额: 0金币", text(choose, R.id.tv_total_gold));

		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.rel_transaction);
		ListView records = list(page((FragmentActivity) Host.next(), 0));
		// Both unpaid recharges are listed, the later WeChat one first, each still awaiting
		// payment.
		assertEquals(2, adapter(records).getCount());
		assertEquals("交易类型：充值【微信】", text(row(records, 0), R.id.item_tv_type));
		// The second amount is 30 yuan.
		assertEquals("交易金额：30元", text(row(records, 0), R.id.item_tv_money));
		assertEquals("去支付", text(row(records, 0), R.id.item_tv_status));
		assertEquals("交易类型：充值【支付宝】", text(row(records, 1), R.id.item_tv_type));
		assertEquals("去支付", text(row(records, 1), R.id.item_tv_status));
	}

	@Test
	public void paidRechargeClosesAndReloadsTheBalances() throws Exception {
		FragmentActivity mall = mall("0", 0);
		click(page(mall, 0).getView().findViewById(R.id.btn_recharge));
		Activity choose = Host.next();
		Activity recharge = recharge(choose, 0);
		coins(me(), 60); // the backend learns of the payment from Alipay, not from the app
		// Set after the coins so the reload that follows success reads 60.
		PayTask.paid = true;
		click(recharge, R.id.btn_recharge);
		assertEquals("支付成功！", toast());
		assertTrue(recharge.isFinishing());
		// Both the choose screen and the mall page show the new balance.
		assertEquals("您的金币账户余额: 60金币", text(choose, R.id.tv_total_gold));
		assertEquals("您的金币: 60金币", text(page(mall, 0).getView(), R.id.tv_total_gold));
	}

	// ---- helpers ----

	/** Signs in a new user of the sex with that many coins and opens the mall tab. */
	private static FragmentActivity mall(String sex, int coins) throws Exception {
		// Every test uses the same phone; the nickname follows the sex.
		String id = newUser("13800000011", "secret1", sex, "0".equals(sex) ? "阿明" : "小美");
		coins(id, coins);
		signIn(id, sex);
		return (FragmentActivity) Host.tab(Host.start(MainActivity.class), "mall");
	}

	private static String me() {
		// The userId saved by signIn, or null when no one is signed in.
		return SharedPrefsUtil.getInstance(Host.app()).getString("userId", null);
	}

	/** Sets the user's coins at the backend stand-in (they come only from recharges that are paid and from gifts). */
	private static void coins(String userId, int n) throws Exception {
		setStoredUser(userId, "coinnum", String.valueOf(n));
	}

	private static Activity buy(Fragment shop, int i) {
		// Taps row i's buy button; Host.next returns the buy screen it started.
		click(row(list(shop), i).findViewById(R.id.item_btn_buy));
		return Host.next();
	}

	private static Activity recharge(Activity choose, int i) {
		ListView amounts = view(choose, R.id.lv_amount);
		// Builds row i from the adapter and taps its amount button.
		click(amounts.getAdapter().getView(i, null, amounts).findViewById(R.id.item_btn_money));
		Activity recharge = Host.next();
		assertEquals(RechargeActivity.class, recharge.getClass());
		return recharge;
	}

	private static Fragment page(FragmentActivity a, int position) {
		// Finds pager page i by its FragmentPagerAdapter tag.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
	}

	private static ListView list(Fragment f) {
		return ((PullToRefreshListView) f.getView().findViewById(R.id.refreshListView)).getRefreshableView();
	}

	/** Pulls the fragment's list down (reload) or up (next page), as a finger would. */
	private static void pull(Fragment f, boolean down) {
		pull((PullToRefreshListView) f.getView().findViewById(R.id.refreshListView), down);
	}

	/** The list's own adapter (the pull-to-refresh list wraps it with its loading header and footer). */
	private static ListAdapter adapter(ListView list) {
		// Unwraps the header and footer adapter; the cast fails if the list adds no such wrapper.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(ListView list, int i) {
		return adapter(list).getView(i, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the activity window's decor view.
		return text(a.getWindow().getDecorView(), id);
	}
}
