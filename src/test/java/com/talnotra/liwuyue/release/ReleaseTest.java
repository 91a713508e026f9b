/*
 * Publishes dates from the release tab and picks dating intents. Each child screen is chained to
 * its caller, and back hands the child's result over by hand. Dialogs are found by tag. Wheels are
 * either confirmed as they open or moved with drag. byText walks a view tree for a label, so gifts
 * and tags can be tapped without ids. Each test reads the backend afterwards with getUserActList
 * or userInfo, and member completes a profile first so the user may publish.
 */
package com.talnotra.liwuyue.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.liwuyue.ui.activity.mall.BuyGiftActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.stub.host.Host;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 14-15: publishing a date (intent, place, time, gifts) and choosing several dating intents. */
public class ReleaseTest extends AppTest {

	@Test
	public void manPublishesDateWithGuaranteeGiftBoughtInMallAndFindsItInMyDates() throws Exception {
		String me = member("13900000001", "0", "阿明");
		// A balance of 500 coins covers buying a gift in the mall during the test.
		setStoredUser(me, "coinnum", "500");
		MainActivity main = login(me, "0");
		FragmentActivity release = (FragmentActivity) Host.tab(main, "release");

		click(release, R.id.btn_date_content);
		pick(Host.next(), release, "看电影");
		click(release, R.id.btn_address);
		// The address and time wheels are confirmed as they open, and the later checks expect
		// tomorrow's date.
		confirmWheel(release);
		click(release, R.id.btn_time);
		// The third option of the date-choice dialog leads to a second wheel, confirmed at its
		// opening row.
		click(dialog(release, "dateChoose"), R.id.btn_dlg_op3);
		confirmWheel(release);
		click(release, R.id.btn_give_gift);
		Activity gifts = rotated(Host.next()); // turned: the gift pages are re-created
		AbsListView grid = view(gifts, R.id.gridView);
		// The first grid cell is passed as the clicked view so the adapter's click handler has a
		// view to read.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		back(gifts, release);
		click(release, R.id.rb_send_gift);
		// The save screen is rotated before use. Tab 2 offers goods to buy, and tab 1 the stock
		// that can be chosen.
		FragmentActivity save = (FragmentActivity) rotated(Host.next());
		click(save, R.id.tv_tab_text2);
		click(byText(save.getWindow().getDecorView(), "购买"));
		Activity buy = Host.next();
		assertEquals(BuyGiftActivity.class, buy.getClass());
		click(buy, R.id.btn_buy);
		click(save, R.id.tv_tab_text1);
		click(byText(save.getWindow().getDecorView(), "选择"));
		// Confirming the stock dialog attaches the bought item to the date as its gift.
		click(dialog(save, "SaveGiftsAdapterMStock"), R.id.btn_confirm);
		back(save, release);
		assertEquals("红玫瑰11枝", text(release, R.id.tv_gift_name));
		type(release, R.id.et_introduction, "周末一起看电影");
		click(release, R.id.btn_action);
		click(((android.app.DialogFragment) release.getFragmentManager().findFragmentByTag("ReleaseMaleActivity")).getView(),
				R.id.btn_dlg_confirm);
		// After publishing, the date, place and time buttons are cleared, so their joined text is
		// empty.
		assertEquals("", text(release, R.id.btn_date_content) + text(release, R.id.btn_address) + text(release, R.id.btn_time));

		click(Host.tab(main, "my"), R.id.rel_appointment);
		// Child 0 of the dates list is skipped, so the new plan is expected at child 1.
		View row = rows(Host.next()).getChildAt(1);
		// Tomorrow is the current time plus 86 400 000 ms, which is 24 hours, formatted in the
		// default time zone.
		String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 86400000L);
		assertEquals("约看电影", text(row, R.id.item_tv_title));
		assertEquals("活动时间：" + tomorrow, text(row, R.id.item_tv_activity_time));
		assertEquals("深圳市", text(row, R.id.item_tv_address));
		JSONObject act = api("getUserActList", "userid", me, "flag", "A").getJSONArray("objlist").getJSONObject(0);
		// The stored plan is compared as one joined string: a 00:00:00 time, the wanted gift,
		// isgoods 1 for the bought item, its name and a count of 1.
		assertEquals(tomorrow + " 00:00:00 一束玫瑰 1 红玫瑰11枝 1", act.getString("activitytime") + " "
				+ act.getString("giftname") + " " + act.getString("isgoods") + " "
				+ act.getString("goodname") + " " + act.getString("goodnum"));
	}

	@Test
	public void womanPublishesWeekendDateInAnotherProvinceWantingTwoMallGifts() throws Exception {
		String me = member("13900000002", "1", "小美");
		FragmentActivity release = (FragmentActivity) Host.tab(login(me, "1"), "release");

		click(release, R.id.btn_date_content);
		pick(Host.next(), release, "吃饭");
		click(release, R.id.btn_address);
		View wheels = dialog(release, "ReleaseWomanActivity");
		// The first address wheel is dragged up 40 px, to later items. The test then expects a
		// different city on the button.
		drag(wheels.findViewById(R.id.wheelView1), -40);
		click(wheels, R.id.btn_confirm);
		click(release, R.id.btn_time);
		// The second option picks any weekend, which is stored as timetype 3.
		click(dialog(release, "dateChoose"), R.id.btn_dlg_op2);
		click(release, R.id.btn_wish_gift);
		Activity gifts = Host.next();
		click(byText(view(gifts, R.id.tabPageIndicator), "饰品"));
		// The gift grid is the grandparent of the label's view. Position 1 is tapped with row id
		// 0.
		AbsListView grid = (AbsListView) byText(gifts.getWindow().getDecorView(), "珍珠项链").getParent().getParent();
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		back(gifts, release);
		click(release, R.id.rb_want_gift);
		FragmentActivity save = (FragmentActivity) Host.next();
		// The choose button in row 2 opens a count dialog, and ibtn_add raises the count to the 2
		// checked below.
		click(byText(rows(save).getChildAt(2), "选择"));
		View choose = dialog(save, "SaveGiftsAdapterW");
		click(choose, R.id.ibtn_add);
		click(choose, R.id.btn_confirm);
		back(save, release);
		assertEquals("成都市 任意周末 珍珠项链 2件", text(release, R.id.btn_address) + " " + text(release, R.id.btn_time) + " "
				+ text(release, R.id.btn_wish_gift) + " " + text(release, R.id.tv_gift_num));
		type(release, R.id.et_introduction, "想找人一起吃火锅");
		click(release, R.id.btn_action);

		JSONObject act = api("getUserActList", "userid", me, "flag", "A").getJSONArray("objlist").getJSONObject(0);
		// giftname holds the item chosen on the gift pages, and goodname the one chosen on the
		// save screen with a count of 2.
		assertEquals("约|吃饭 成都市 3 珍珠项链 巧克力礼盒 2", act.getString("actname") + " " + act.getString("placename") + " "
				+ act.getString("timetype") + " " + act.getString("giftname") + " " + act.getString("goodname") + " "
				+ act.getString("goodnum"));
	}

	@Test
	public void lowestGradeIsOfferedUpgradeAndRegularMembersMeetFormChecksAndQuota() throws Exception {
		FragmentActivity release = (FragmentActivity) Host.tab(login(newUser("13900000003", "secret1", "0", "阿新"), "0"), "release");
		click(release, R.id.btn_action);
		click(dialog(release, "ReleaseMaleActivity"), R.id.btn_dlg_confirm);
		// The upgrade screen is checked through the application's started-activity queue rather
		// than through Host.next.
		assertEquals(UpgradeMActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		String me = member("13900000004", "0", "阿明");
		release = (FragmentActivity) Host.tab(login(me, "0"), "release");
		click(release, R.id.btn_action);
		assertEquals("约会内容不能为空!", toast());
		click(release, R.id.rb_send_gift);
		Activity save = Host.next();
		// Backing out of the save screen without choosing leaves the not-send option checked.
		save.onBackPressed();
		back(save, release);
		assertTrue(((RadioButton) view(release, R.id.rb_not_send_gift)).isChecked());
		// A plan published directly at the backend fills the one-plan quota, so the screen's next
		// publish is refused with a toast.
		assertEquals("1", api("publishAct", "userid", me, "ideaid", "1", "place", "110105", "timetype", "2", "giftid", "1",
				"content", "吃饭", "isgoods", "0").getString("status"));
		click(release, R.id.btn_action);
		assertEquals("对不起，您一共可发布1条约会计划！", toast());
	}

	@Test
	public void womanPicksAtMostThreeDatingIntentsForHerProfile() throws Exception {
		String me = member("13900000005", "1", "小美");
		Activity my = Host.tab(login(me, "1"), "my");
		click(my, R.id.rel_perfect_info);
		Activity perfect = Host.next();
		click(perfect, R.id.btn_date_content);
		Activity intents = Host.next();
		View tags = view(intents, R.id.flowLayout);
		click(intents, R.id.btn_action);
		assertEquals("约会意向不能为空，请选择！", toast());
		for (String tag : new String[] { "吃饭", "看电影", "唱歌", "旅游" }) {
			click(byText(tags, tag));
		}
		// The fourth tag is refused with a toast, leaving 吃饭, 看电影 and 唱歌 selected.
		assertEquals("约会意向最多只能选择3个！", toast());
		click(byText(tags, "看电影"));
		// Deselecting 看电影 and tapping 旅游 gives three intents, stored below as ids 1,3,4.
		click(byText(tags, "旅游"));
		assertEquals("吃饭,唱歌,旅游", text(intents, R.id.tv_intent));
		click(intents, R.id.btn_action);
		back(intents, perfect);
		click(perfect, R.id.btn_action);
		assertEquals("个人信息修改成功！", toast());
		assertEquals("吃饭,唱歌,旅游", text(perfect, R.id.btn_date_content));
		assertEquals("1,3,4", api("userInfo", "userid", me, "searchtype", "P").getJSONObject("obj").getString("ideaid"));
	}

	// ---- helpers ----

	/** A user whose completed profile made them a regular member (man type 2, woman 4). */
	private static String member(String phone, String sex, String nick) throws Exception {
		String id = newUser(phone, "secret1", sex, nick);
		// Completing these fields makes the user a regular member who may publish.
		api("modifyUserInfo", "userid", id, "sex", sex, "nick", nick, "age", "26", "height", "170", "weight", "60",
				"address", "110105", "introduce", "你好");
		return id;
	}

	/** Signs in as a login does (user id, sex, the user's details) and launches the app to its main tabs. */
	private static MainActivity login(String userId, String sex) {
		signIn(userId, sex);
		// Starting the splash launches MainActivity, which Host.next returns.
		Host.start(SplashActivity.class);
		return (MainActivity) Host.next();
	}

	/** Taps the tag with this text on a dating intent screen and hands its result back. */
	private static void pick(Activity intents, Activity caller, String text) {
		click(byText(intents.findViewById(R.id.flowLayout), text));
		back(intents, caller);
	}

	/** Hands the result a finished screen set to the screen that started it. */
	private static void back(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		// The result is delivered under the child's own launch intent so the caller's pending
		// request matches. settle then lets the caller apply it.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Host.settle();
	}

	/** Confirms the wheel dialog shown last, as it stands. */
	private static void confirmWheel(FragmentActivity activity) {
		click(dialog(activity, activity.getClass().getSimpleName()), R.id.btn_confirm);
	}

	private static View dialog(FragmentActivity activity, String tag) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private static AbsListView rows(Activity activity) {
		return ((PullToRefreshListView) view(activity, R.id.refreshListView)).getRefreshableView();
	}

	/** Drags a wheel by dy pixels (negative: upwards, to later items) and lets go without flinging. */
	private static void drag(View wheel, int dy) {
		long t = SystemClock.uptimeMillis();
		// The touch moves from y=100 in two equal steps. For dy -40, the points are 100, 80 and
		// 60.
		int[] ys = { 100, 100 + dy / 2, 100 + dy };
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, ys[1], 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, ys[2], 0));
		// Lifting 1.8 s after the last move leaves no velocity, so the wheel stops without
		// flinging.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, ys[2], 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void click(View root, int id) {
		click(root.findViewById(id));
	}

	/** The first view under root showing exactly this text. */
	private static View byText(View root, String text) {
		// The search is depth-first in child order, and a node is matched by its own exact text.
		// It returns null when nothing matches, and callers pass that result straight to click.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = byText(((ViewGroup) root).getChildAt(i), text);
			if (v != null) {
				return v;
			}
		}
		return null;
	}
}
