/*
 * End-to-end tests of the My centre screens. Each test seeds backend state through api, newUser,
 * credit and publish, signs in, opens MainActivity on its "my" tab through Host, then clicks its
 * way into a screen and asserts the texts of views and list rows. Host.next returns the activity
 * that the preceding click started, so every click that opens a screen comes before it. Coin
 * balances carry through a test: 1000 credited, minus 300 for one silver month, leaves the 700
 * shown on the "my" tab. The static helpers at the end locate pager pages, list rows, texts and
 * support dialogs.
 */
package com.talnotra.liwuyue.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.my.MyGradeActivity;
import com.talnotra.liwuyue.ui.activity.mall.ChooseMoneyActivity;
import com.talnotra.liwuyue.ui.activity.mall.RechargeActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoWActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.stub.host.Host;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Jobs 33-37: grade and upgrade, my gifts, records, withdrawals, my dates, reached from My centre. */
public class MyCentreListsTest extends AppTest {

	@Test
	public void manUpgradesWithCoinsAndGradeAndCountsFollow() throws Exception {
		// The sex code passed here is the same one later given to signIn: "0" for the man and "1"
		// for the woman.
		String man = newUser("13800000011", "secret1", "0", "阿明");
		String woman = newUser("13800000010", "secret0", "1", "小美");
		api("modifyUserInfo", "userid", man, "address", "110105", "introduce", "你好");
		// This single comment on her date is why the grade screen reports one comment sent and two
		// left at the trial grade.
		api("pubComment", "userid", man, "actid", publish(woman, "2", "310104", "3"), "content", "我也想去");
		// 1000 coins are enough for the 300-coin month, and they leave the 700 asserted at the
		// end.
		credit(man, 1000);
		signIn(man, "0");
		// The tab activity is kept so its coin count can be read again after the upgrade.
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.btn_privilege);
		Activity grade = Host.next();
		assertEquals(MyGradeActivity.class, grade.getClass());
		assertEquals("您会员等级：体验会员", text(grade, R.id.tv_current_grade));
		assertEquals("累计已发评论：1条", text(grade, R.id.tv_comment_num));
		assertEquals("剩余：2条", text(grade, R.id.tv_comment_surplus_num));
		// At the trial grade the privilege layout checked here is GONE.
		assertEquals(View.GONE, grade.findViewById(R.id.lay_my_prerogative_phone_qqwx).getVisibility());

		click(grade, R.id.btn_upgrade);
		UpgradeMActivity upgrade = (UpgradeMActivity) Host.next();
		// Position 2 counts the pull-list header row, as row() does.
		View silver = row(view(upgrade, R.id.lv_grades), 2);
		assertEquals("白银会员", text(silver, R.id.item_tv_grade_name));
		click(silver.findViewById(R.id.item_btn_upgrade));
		// The month picker is the support dialog tagged with UpgradeMActivity's simple name, and
		// each row of its list is a TextView.
		ListView months = dialog(upgrade).getDialog().findViewById(R.id.lv_contents);
		assertEquals("一个月（300金币）", ((TextView) row(months, 0)).getText().toString());
		months.performItemClick(row(months, 0), 0, 0);
		// settle lets the purchase finish before the confirmation dialog is looked up.
		Host.settle();
		// This dialog is a framework DialogFragment in getFragmentManager, not a support one, so
		// dialog() cannot find it.
		android.app.DialogFragment done = (android.app.DialogFragment) upgrade.getFragmentManager().findFragmentByTag("BuyTimeDialog");
		assertTrue(text(done.getView(), R.id.tv_dlg_msg).contains("白银会员"));
		click(done.getView().findViewById(R.id.btn_dlg_confirm));
		// Confirming finishes the upgrade screen, and the grade screen opened earlier is read
		// again below.
		assertTrue(upgrade.isFinishing());

		assertEquals("您会员等级：白银会员", text(grade, R.id.tv_current_grade));
		// The L suffix keeps the product in long: 30 × 86,400,000 = 2,592,000,000 ms, which is
		// more than an int can hold (2,147,483,647).
		String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 30 * 86400000L));
		assertEquals(expiry + " 过期", text(grade, R.id.tv_expiretime));
		// After the upgrade the counter reads per day instead of in total, and it starts at 0.
		assertEquals("当天已发评论：0条", text(grade, R.id.tv_comment_num));
		assertEquals("剩余：10条", text(grade, R.id.tv_comment_surplus_num));
		assertEquals("剩余：20条", text(grade, R.id.tv_chat_surplus_num));
		assertEquals("剩余：3个", text(grade, R.id.tv_phone_surplus_num));
		// 1000 − 300 = 700.
		assertEquals("700金币", text(my, R.id.tv_gold));
	}

	@Test
	public void lowestGradeAsksForProfileAndTooFewCoinsAskForRecharge() throws Exception {
		// She is given no coins, so a paid month must fail and lead to recharge.
		String woman = newUser("13800000012", "secret2", "1", "小美");
		signIn(woman, "1");
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.btn_upgrade);
		UpgradeWActivity upgrade = (UpgradeWActivity) Host.next();
		ListView grades = view(upgrade, R.id.lv_grades);
		// Row 0 holds the status line for the current grade.
		assertEquals("您当前的等级为新会员", text(row(grades, 0), R.id.item_tv_status));
		click(row(grades, 1).findViewById(R.id.item_btn_upgrade));
		click(dialog(upgrade).getView().findViewById(R.id.btn_dlg_confirm));
		// Confirming the dialog from row 1 opens the profile-completion screen.
		assertEquals(PerfectInfoWActivity.class, Host.next().getClass());

		click(row(grades, 2).findViewById(R.id.item_btn_upgrade));
		ListView months = dialog(upgrade).getDialog().findViewById(R.id.lv_contents);
		// Row 3 is picked while the balance is 0.
		months.performItemClick(row(months, 3), 3, 3);
		Host.settle();
		// The dialog is looked up again by tag instead of reusing the earlier reference.
		assertEquals("您的当前金币为0金币\n数量不足，请立即充值！", text(dialog(upgrade).getView(), R.id.tv_dlg_msg));
		click(dialog(upgrade).getView().findViewById(R.id.btn_dlg_confirm));
		assertEquals(ChooseMoneyActivity.class, Host.next().getClass());
		// The backend typeid is unchanged at "3" after the refused purchase.
		assertEquals("3", api("userInfo", "userid", woman).getJSONObject("obj").getString("typeid"));
	}

	@Test
	public void giftListsOfBothSexes() throws Exception {
		String man = newUser("13800000013", "secret3", "0", "阿明");
		String woman = newUser("13800000014", "secret4", "1", "小美");
		credit(man, 1000);
		// 198 coins pay for two of goods 1, at 99 each, the same price used in the records test.
		api("payCoinByParam", "userId", man, "payType", "0", "businessType", "2", "goodsid", "1", "goodsnum", "2", "amount", "198");
		api("payAndGiveGoods", "fromid", man, "toid", woman, "goodsid", "3", "givenum", "1");
		api("wishGoods", "userid", woman, "goodsid", "4", "wishnum", "1");

		signIn(man, "0");
		// The gift list is opened from the "my" tab of a fresh MainActivity.
		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.rel_gift);
		Activity gifts = Host.next();
		assertEquals("送出礼物", text(gifts, R.id.tv_tab_text1));
		// Page 0 is the first tab, and row 1 is its first data row after the header.
		View sent = row(page(gifts, 0), 1);
		assertEquals("毛绒熊", text(sent, R.id.item_tv_gift_name));
		assertEquals("待确认", text(sent, R.id.item_tv_status));
		assertEquals("收礼人: 小美", text(sent, R.id.item_tv_receive));
		View stock = row(page(gifts, 1), 1);
		assertEquals("红玫瑰11枝", text(stock, R.id.item_tv_gift_name));
		// The two pieces bought above show in the stock tab.
		assertEquals("2件", text(stock, R.id.item_tv_number));

		// Signing in as the woman switches the session, so a new MainActivity is started for her.
		signIn(woman, "1");
		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.rel_gift);
		gifts = Host.next();
		assertEquals("收到礼物", text(gifts, R.id.tv_tab_text1));
		View got = row(page(gifts, 0), 1);
		assertEquals("毛绒熊", text(got, R.id.item_tv_name));
		assertEquals("送礼人: 阿明", text(got, R.id.item_tv_giver));
		assertEquals("口红", text(row(page(gifts, 1), 1), R.id.item_tv_gift_name));
	}

	@Test
	public void recordsListGiftBuysUpgradesAndAnUnpaidRechargeThatReopensPayment() throws Exception {
		String man = newUser("13800000015", "secret5", "0", "阿明");
		credit(man, 1000);
		// The gift buy comes first and costs 99 coins.
		api("payCoinByParam", "userId", man, "payType", "0", "businessType", "2", "goodsid", "1", "goodsnum", "1", "amount", "99");
		// The upgrade is made later, for one month at 300 coins.
		api("payCoinByParam", "userId", man, "payType", "0", "businessType", "3", "usertypeid", "5", "monthnum", "1", "amount", "300");
		// The recharge is only prepared and never paid, so it stays open in the records.
		api("getAliConfigByParam", "userId", man, "payType", "1", "rechargedataId", "2", "productName", "300金币", "amount", "30");
		signIn(man, "0");
		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.rel_transaction);
		Activity records = Host.next();
		// The man's records screen has two tabs and no third tab view; the woman's has three (see
		// the withdrawal test).
		assertNull(records.findViewById(R.id.tv_tab_text3));
		ListView[] tabs = { page(records, 0), page(records, 1) };
		// The newest entry is listed first, so the upgrade in row 1 comes before the earlier gift
		// buy in row 2.
		assertEquals("消费类型: 账户升级【白银会员】", text(row(tabs[1], 1), R.id.item_tv_type));
		assertEquals("消费金币: 300元", text(row(tabs[1], 1), R.id.item_tv_money));
		assertEquals("消费类型: 买礼物【红玫瑰11枝】", text(row(tabs[1], 2), R.id.item_tv_type));
		View recharge = row(tabs[0], 1);
		assertEquals("交易类型：充值【支付宝】", text(recharge, R.id.item_tv_type));
		// Clicking the status of the unpaid recharge reopens payment for the same 30 yuan.
		click(recharge.findViewById(R.id.item_tv_status));
		Activity pay = Host.next();
		assertEquals(RechargeActivity.class, pay.getClass());
		assertEquals("充值金额: 30元", text(pay, R.id.tv_money));
		click(pay, R.id.ibtn_alipay);
		click(pay, R.id.btn_recharge);
		assertEquals("支付失败！", toast());
	}

	@Test
	public void womanWithdrawsCoinsAndTheWithdrawalIsListed() throws Exception {
		// She starts with 520 coins.
		String woman = receivedCoins("13800000016", "13800000017");
		signIn(woman, "1");
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.btn_withdrawals);
		Activity w = Host.next();
		assertEquals("520", text(w, R.id.tv_gold));
		// 520 coins are shown as 52 yuan, ten coins to the yuan, so 500 coins become the 50 yuan
		// listed below.
		assertEquals("52元", text(w, R.id.tv_available_money));
		type(w, R.id.et_account, "xm@example.com");
		type(w, R.id.et_real_name, "王小美");
		type(w, R.id.et_money, "500");
		click(w, R.id.btn_submit);
		assertEquals("提现申请已提交成功！", toast());
		// The success dialog is a framework DialogFragment tagged "WithdrawalsActivity".
		click(((android.app.DialogFragment) w.getFragmentManager().findFragmentByTag("WithdrawalsActivity")).getView()
				.findViewById(R.id.btn_dlg_confirm));
		assertTrue(w.isFinishing());
		// 520 − 500 = 20 coins left.
		assertEquals("20金币", text(my, R.id.tv_gold));

		click(my, R.id.rel_transaction);
		Activity records = Host.next();
		// The third tab has to be opened before its page fragment and list exist.
		click(records, R.id.tv_tab_text3);
		View listed = row(page(records, 2), 1);
		assertEquals("提现金额：50元", text(listed, R.id.item_tv_money));
		assertEquals("提现方式：【支付宝】", text(listed, R.id.item_tv_type));
		assertEquals("等待处理", text(listed, R.id.item_tv_status));
	}

	@Test
	public void withdrawalNeedsAccountNameAndFiveHundredToTheBalance() throws Exception {
		String woman = receivedCoins("13800000018", "13800000019");
		signIn(woman, "1");
		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.btn_withdrawals);
		Activity w = Host.next();
		// With every field empty, the account check fails first.
		click(w, R.id.btn_submit);
		assertEquals("请输入支付宝或微信帐号！", toast());
		type(w, R.id.et_account, "xm@example.com");
		type(w, R.id.et_real_name, "王小美");
		// 499 is below the 500 minimum and 521 exceeds the 520 balance, so the bounds tested are
		// 500 and 520 inclusive.
		type(w, R.id.et_money, "499");
		click(w, R.id.btn_submit);
		assertEquals("500金币起提，请重新输入！", toast());
		type(w, R.id.et_money, "521");
		click(w, R.id.btn_submit);
		assertEquals("您当前的金币为520，请重新输入！", toast());
		// No refused attempt reached the backend.
		assertEquals(0, api("getWithdrawByPage", "userid", woman).getJSONArray("objlist").length());
	}

	@Test
	public void myPublishedAndCommentedDatesAndAnotherUsersDates() throws Exception {
		String man = newUser("13800000020", "secret20", "0", "阿明");
		String woman = newUser("13800000021", "secret21", "1", "小美");
		api("modifyUserInfo", "userid", man, "address", "110105", "introduce", "你好");
		api("pubComment", "userid", man, "actid", publish(woman, "2", "310104", "3"), "content", "我也想去");
		// The man publishes his own date after commenting on hers.
		publish(man, "1", "110105", "2");
		signIn(man, "0");
		click(Host.tab(Host.start(MainActivity.class), "my"), R.id.rel_appointment);
		Activity dates = Host.next();
		ListView[] tabs = { page(dates, 0), page(dates, 1) };
		View mine = row(tabs[0], 1);
		assertEquals("约吃饭", text(mine, R.id.item_tv_title));
		// The date was just published, so its creation time is shown as relative.
		assertEquals("刚刚", text(mine, R.id.item_tv_create_time));
		assertEquals("活动时间：不限时间", text(mine, R.id.item_tv_activity_time));
		assertEquals("朝阳区", text(mine, R.id.item_tv_address));
		// The count of data rows excludes header and footer rows, so exactly one own date is
		// listed.
		assertEquals(1, tabs[0].getAdapter().getCount() - tabs[0].getHeaderViewsCount() - tabs[0].getFooterViewsCount());
		View commented = row(tabs[1], 1);
		assertEquals("小美", text(commented, R.id.item_tv_nickname));
		assertEquals("约看电影", text(commented, R.id.item_tv_date_title));

		// The commenter row's avatar opens the poster's profile.
		click(commented.findViewById(R.id.item_iv_avatar));
		Activity profile = Host.next();
		assertEquals(UserInfoWActivity.class, profile.getClass());
		click(profile, R.id.tv_date_plan_num);
		ListView hers = ((PullToRefreshListView) Host.next().findViewById(R.id.refreshListView)).getRefreshableView();
		// substring(5) drops the five-character label "活动时间：" and keeps only the time.
		assertEquals("任意周末", text(row(hers, 1), R.id.item_tv_activity_time).substring(5));
		assertEquals("徐汇区", text(row(hers, 1), R.id.item_tv_address));
	}

	/** A date the user publishes (as on another device) with intent, place and time type: gives its id. */
	private static String publish(String userId, String idea, String place, String timeType) throws Exception {
		api("publishAct", "userid", userId, "ideaid", idea, "place", place, "timetype", timeType, "giftid", "1", "content", "见面聊");
		// The first entry of the user's list is taken as the new date's id; in these tests each
		// user publishes at most one date.
		return api("getUserActList", "userid", userId, "flag", "A").getJSONArray("objlist").getJSONObject(0).getString("actid");
	}

	/** A woman with 520 coins from a gift a man bought her with coins and confirmed: gives her id. */
	private static String receivedCoins(String manPhone, String womanPhone) throws Exception {
		String man = newUser(manPhone, "secret", "0", "阿明");
		String woman = newUser(womanPhone, "secret", "1", "小美");
		credit(man, 1000);
		// One piece of goods 5 is bought for her with his coins.
		api("payAndGiveGoods", "fromid", man, "toid", woman, "goodsid", "5", "givenum", "1");
		// The gift record is named by id "1".
		api("confirmGiveGoods", "userid", man, "usergivegoodsid", "1", "oprType", "1");
		return woman;
	}

	/** Gives a user coins at the backend, as a paid recharge would (the payment stand-ins never pay). */
	static void credit(String userId, int coins) throws Exception {
		// The count is written as a string into the stored user's coinnum field.
		setStoredUser(userId, "coinnum", String.valueOf(coins));
	}

	/** The list on a page of a ViewPager screen (FragmentPagerAdapter tags end in ":position"). */
	static ListView page(Activity a, int position) {
		// The page fragment exists only once the pager has created it (the current page and its
		// neighbours); otherwise f is null and getView fails.
		Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
		return ((PullToRefreshListView) f.getView().findViewById(R.id.refreshListView)).getRefreshableView();
	}

	static String text(Activity a, int id) {
		// The whole window's view tree is searched.
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		// The id must name a TextView present under v, or the cast or the call fails.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The shown row of a list at an adapter position (header rows of pull lists count too). */
	static View row(ListView list, int position) {
		// getChildAt takes an index among laid-out children, so the first visible position is
		// subtracted: with position 0 visible, position 1 is child 1. A row that is not laid out
		// gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static DialogFragment dialog(FragmentActivity a) {
		// The tag is the activity's simple class name, for example "UpgradeWActivity".
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getSimpleName());
	}
}
