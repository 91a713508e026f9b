/*
 * Opens another user's profile as a second user. profileOf logs the viewer in through the login
 * screen, opens the homepage tab and taps the row whose bean carries the target's user id. Setup
 * goes straight to the backend through api: woman and formal complete a profile, and
 * payCoinByParam raises a grade. Prompts are support dialogs tagged with the activity's class
 * name, read and confirmed through prompt, dialogText and confirm, which settle first. The tests
 * check which screen each action opens and the backend records it leaves: visits, reports, contact
 * views and the message quota.
 */
package com.talnotra.liwuyue.profile;

import static com.talnotra.liwuyue.profile.MyCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.account.LoginActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.PerfectInfoWActivity;
import com.talnotra.liwuyue.ui.activity.my.ShowImageActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeMActivity;
import com.talnotra.liwuyue.ui.activity.my.UpgradeWActivity;
import com.talnotra.stub.host.Host;

import io.rong.imkit.ChatActivity;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 26-27: another user's profile (UserInfoW for a man, UserInfoM for a woman), chat, and a woman's contact details. */
public class ProfileViewTest extends AppTest {

	@Test
	public void manSeesAWomansProfileAndIsCountedAsVisitorAndReportsHer() throws Exception {
		String her = woman("13900000031");
		api("uploadImage", "userid", her, "url", "i1", "imagesize", "", "imageDesc", "", "isopen", "1");
		api("uploadImage", "userid", her, "url", "i2", "imagesize", "", "imageDesc", "", "isopen", "0");
		api("uploadVoice", "userid", her, "voicepath", "a1", "minute", "8");
		api("uploadVedio", "userid", her, "vediopath", "v1", "vedioicon", "i3");
		api("wishGoods", "userid", her, "goodsid", "1", "wishnum", "1", "price", "99");
		// Publishing one date plan gives her profile one row in its date-plan list.
		api("publishAct", "userid", her, "sex", "1", "ideaid", "2", "place", "110105", "timetype", "2", "activitytime", "",
				"giftid", "1", "content", "周末一起看电影", "isgoods", "0");
		String him = newUser("13900000032", "secret", "0", "阿明");
		// profileOf signs in with this phone and the password it hard-codes, which matches the one
		// given to newUser.
		FragmentActivity profile = profileOf("13900000032", her);

		assertEquals("小美", text(profile, R.id.tv_title));
		assertEquals("25岁\t\t170cm\t\t60kg\t\t", text(profile, R.id.tv_basic_info));
		assertEquals("常住地：朝阳区", text(profile, R.id.tv_address));
		assertEquals("百合花篮|纯洁美好", text(profile, R.id.tv_want_gift_name) + "|" + text(profile, R.id.tv_want_gift_des));
		assertEquals("手机号：139********", text(profile, R.id.tv_phone));
		assertEquals("8'", text(profile, R.id.tv_voice_time));
		assertEquals(1, ((ListView) view(profile, R.id.slv_date_plans)).getAdapter().getCount());
		assertEquals(1, ((ViewPager) view(profile, R.id.wish_gifts_viewpager)).getAdapter().getCount());
		// rotated re-creates the activity. The pager's first-page fragment is then found by its
		// switcher tag and must still show her one wished gift.
		profile = rotated(profile); // her wish page is re-created with her gifts
		assertEquals(1, gifts(profile, R.id.wish_gifts_viewpager));
		ViewGroup gallery = view(profile, R.id.ll_picture_gallery);
		View open = gallery.getChildAt(0).findViewById(R.id.blurImageView);
		View hidden = gallery.getChildAt(1).findViewById(R.id.blurImageView);
		assertEquals(1, ((ViewGroup) open).getChildCount());
		// The private photo's view holds more than one child when blurred, while the public one
		// holds a single child.
		assertTrue(((ViewGroup) hidden).getChildCount() > 1); // blurred for a new member
		// Opening her profile records a visit whose fromid is the viewer.
		JSONObject visit = api("seeMe", "userid", her, "page", "1", "pageSize", "10").getJSONArray("objlist").getJSONObject(0);
		assertEquals(him, visit.getString("fromid"));

		click(open);
		assertEquals(ShowImageActivity.class, Host.next().getClass());
		click(hidden);
		// Tapping the blurred photo raises a prompt whose confirm leads to the man's upgrade
		// screen.
		confirm(profile);
		assertEquals(UpgradeMActivity.class, Host.next().getClass());

		click(profile, R.id.ibtn_video_play);
		// For a new member, video play raises a prompt that leads to profile completion instead of
		// playing.
		confirm(profile);
		assertEquals(PerfectInfoMActivity.class, Host.next().getClass());

		click(profile, R.id.ibtn_action);
		// The action menu is a platform dialog, so it is looked up through getFragmentManager.
		android.app.DialogFragment menu = (android.app.DialogFragment) profile.getFragmentManager().findFragmentByTag("UserInfoWActivity");
		click(menu.getView().findViewById(R.id.btn_dlg_op1)); // 举报他（她）
		assertEquals("举报用户成功！", toast());

		setStoredUser(him, "coinnum", "300");
		// He is given 300 coins and pays all 300 for one month of user type 5. His profile view is
		// then reopened so the new grade is read at login.
		api("payCoinByParam", "payType", "0", "amount", "300", "businessType", "3", "usertypeid", "5", "monthnum", "1", "userId", him);
		profile = profileOf("13900000032", her);
		hidden = ((ViewGroup) view(profile, R.id.ll_picture_gallery)).getChildAt(1).findViewById(R.id.blurImageView);
		// With the paid grade, the private photo is no longer blurred and opens straight in the
		// viewer, with no prompt.
		assertEquals(1, ((ViewGroup) hidden).getChildCount()); // not blurred for a paid grade
		click(hidden);
		assertEquals(ShowImageActivity.class, Host.next().getClass());
	}

	@Test
	public void manSeesTheBasicsOfAWomanWithNoDateIntents() throws Exception {
		String her = woman("13900000033");
		// Clearing ideaid leaves her with no dating intents, and the basic details must still
		// render.
		setStoredUser(her, "ideaid", "");
		newUser("13900000034", "secret", "0", "阿明");
		FragmentActivity profile = profileOf("13900000034", her);
		assertEquals("25岁\t\t170cm\t\t60kg\t\t", text(profile, R.id.tv_basic_info));
		assertEquals("常住地：朝阳区", text(profile, R.id.tv_address));
		assertEquals("手机号：139********", text(profile, R.id.tv_phone));
	}

	@Test
	public void womanSeesAMansGiftsAndAsANewMemberIsSentToCompleteHerProfile() throws Exception {
		String him = newUser("13900000041", "secret", "0", "阿明");
		String her = newUser("13900000042", "secret", "1", "小美");
		setStoredUser(him, "coinnum", "1000");
		// He pays 198 coins for 2 of goods 1, which is 99 each, the coinnum of the give below. He
		// gives her one, and confirms the give with oprType 1.
		api("payCoinByParam", "payType", "0", "amount", "198", "businessType", "2", "goodsid", "1", "goodsnum", "2", "userId", him);
		api("giveUserStoreGoods", "fromid", him, "toid", her, "goodsid", "1", "ideaid", "1", "coinnum", "99", "givenum", "1",
				"msg", "", "wishgoodsid", "");
		// The give id is taken from the first row of his give list, the only give created here.
		String give = api("getUserGiveGoods", "userid", him, "page", "1", "pageSize", "8", "isgive", "-1", "querytype", "1")
				.getJSONArray("objlist").getJSONObject(0).getString("id");
		api("confirmGiveGoods", "userid", him, "usergivegoodsid", give, "oprType", "1");
		api("uploadImage", "userid", him, "url", "i3", "imagesize", "", "imageDesc", "", "isopen", "0");
		api("uploadVedio", "userid", him, "vediopath", "v2", "vedioicon", "i4");
		FragmentActivity profile = profileOf("13900000042", him);

		assertEquals("阿明", text(profile, R.id.tv_title));
		assertEquals(1, ((ViewPager) view(profile, R.id.stock_gifts_viewpager)).getAdapter().getCount());
		profile = rotated(profile); // his gift pages are re-created with his gifts
		assertEquals(1, gifts(profile, R.id.stock_gifts_viewpager));
		assertEquals(1, gifts(profile, R.id.send_gifts_viewpager));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_send_gifts).getVisibility());
		// As a new member, she is prompted on his private photo and sent to her upgrade screen.
		// Video and chat instead send her to profile completion.
		click(((ViewGroup) view(profile, R.id.ll_picture_gallery)).getChildAt(0).findViewById(R.id.blurImageView));
		confirm(profile);
		assertEquals(UpgradeWActivity.class, Host.next().getClass());
		click(profile, R.id.ibtn_video_play);
		confirm(profile);
		assertEquals(PerfectInfoWActivity.class, Host.next().getClass());
		click(profile, R.id.ll_chat);
		confirm(profile);
		assertEquals(PerfectInfoWActivity.class, Host.next().getClass());
	}

	@Test
	public void newManIsSentToCompleteHisProfileAndAFormalOneChatsUntilHisMessagesAreUsedUp() throws Exception {
		String her = woman("13900000051");
		String him = newUser("13900000052", "secret", "0", "阿明");
		FragmentActivity profile = profileOf("13900000052", her);
		// A new man pressing chat is prompted and sent to complete his profile.
		click(profile, R.id.ll_chat);
		confirm(profile);
		assertEquals(PerfectInfoMActivity.class, Host.next().getClass());

		// After formal, the same man goes straight into chat, and five messages use up his quota.
		formal(him);
		profile = profileOf("13900000052", her);
		click(profile, R.id.ll_chat);
		chat(5);
		// His remaining count is polled every 50 ms, up to 100 times, until it reads 0. If it
		// never does, the prompt text differs and the assertion fails.
		for (int i = 0; i < 100 && !"0".equals(smsLeft(him)); i++) {
			Host.pause(50);
		}
		click(profile, R.id.ll_chat);
		// With the quota spent, the prompt names a limit of 0 and its confirm opens the upgrade
		// screen.
		assertEquals("您当前等级只能发0条消息收费会员没有限制！", dialogText(profile));
		confirm(profile);
		assertEquals(UpgradeMActivity.class, Host.next().getClass());
	}

	@Test
	public void formalWomanIsToldToUpgradeOnceHerMessagesAreUsedUp() throws Exception {
		String him = newUser("13900000061", "secret", "0", "阿明");
		String her = woman("13900000062");
		FragmentActivity profile = profileOf("13900000062", him);
		click(profile, R.id.ll_chat);
		// Ten messages bring her count to 0, after which chat leads to her upgrade screen.
		chat(10);
		for (int i = 0; i < 100 && !"0".equals(smsLeft(her)); i++) {
			Host.pause(50);
		}
		click(profile, R.id.ll_chat);
		confirm(profile);
		assertEquals(UpgradeWActivity.class, Host.next().getClass());
	}

	@Test
	public void herPhoneAndQqWechatFollowHerSettingAndTheViewersMonthlyQuota() throws Exception {
		String her = woman("13900000071");
		String him = newUser("13900000072", "secret", "0", "阿明");
		formal(him);
		FragmentActivity profile = profileOf("13900000072", her);

		click(profile, R.id.btn_phone);
		android.app.DialogFragment shown = (android.app.DialogFragment) profile.getFragmentManager().findFragmentByTag("UserInfoWActivity");
		// The platform dialog shows her full number. Confirming it records a contact view whose
		// fromid is the viewer.
		assertEquals("手机号为：13900000071", ((TextView) shown.getView().findViewById(R.id.tv_dlg_msg)).getText().toString());
		click(shown.getView().findViewById(R.id.btn_dlg_confirm));
		JSONObject seen = api("phoneAndWxqqList", "userid", her, "page", "1", "pageSize", "10").getJSONArray("objlist").getJSONObject(0);
		assertEquals(him, seen.getString("fromid"));

		click(profile, R.id.btn_phone); // one a month for a formal member
		assertEquals("您本月的查看次数已经用完了,升级后可查看更多！", dialogText(profile));
		confirm(profile);
		assertEquals(UpgradeMActivity.class, Host.next().getClass());
		click(profile, R.id.btn_qq_wechat); // none for a formal member
		assertEquals("您本月的查看次数已经用完了,升级后可查看更多！", dialogText(profile));

		// Raising her phoneauth to 5 and qqwxauth to 10 changes both outcomes. The phone prompt
		// asks for a higher grade, and the QQ and WeChat tap only toasts that they are hidden from
		// everyone.
		api("userSetting", "userid", her, "phoneauth", "5", "qqwxauth", "10");
		click(profile, R.id.btn_phone);
		assertEquals("该用户设置了万元户及以上等级可见，马上升级吧！", dialogText(profile));
		click(profile, R.id.btn_qq_wechat);
		assertEquals("对不起，该用户的QQ&微信设置为所有人不可见！", toast());
	}

	/** A woman with a complete profile (a formal member), her QQ and WeChat, wanting a lily basket. */
	public static String woman(String phone) throws Exception {
		String her = newUser(phone, "secret", "1", "小美");
		// giftid 2 is the wanted gift the first test expects to see on her profile.
		api("modifyUserInfo", "userid", her, "sex", "1", "address", "110105", "introduce", "爱看电影", "giftid", "2", "qq",
				"123456789", "wx", "xiaomei88");
		return her;
	}

	/** Completes a man's profile at the backend: he becomes a formal member. */
	public static void formal(String him) throws Exception {
		api("modifyUserInfo", "userid", him, "sex", "0", "address", "110105", "introduce", "喜欢旅游");
	}

	private static String smsLeft(String userId) throws Exception {
		// smsnum is read as a string, and callers compare it with "0".
		return api("getSmsNum", "userid", userId).getJSONObject("obj").getString("smsnum");
	}

	/** Logs the viewer in (which keeps the viewer's details and chat token on the device), then opens the user's homepage row. */
	public static FragmentActivity profileOf(String phone, String userId) {
		// Each call logs in afresh, so calling it again after a payment reloads the viewer's grade
		// on the device.
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_mobile_no, phone);
		type(login, R.id.et_password, "secret");
		click(login, R.id.btn_login);
		Activity home = Host.tab((MainActivity) Host.next(), "homepage");
		ListView list = ((PullToRefreshListView) view(home, R.id.refreshListView)).getRefreshableView();
		// Every row is scanned, and rows that are not HomepageUserBean are skipped. The target
		// must appear on the first loaded page, and a duplicate matching row would be clicked
		// twice.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof HomepageUserBean && userId.equals(((HomepageUserBean) row).userid)) {
				list.performItemClick(null, i, i);
			}
		}
		return (FragmentActivity) Host.next();
	}

	/** Sends n messages in the chat screen just opened and leaves it. */
	private static void chat(int n) {
		Activity chat = Host.next();
		assertEquals(ChatActivity.class, chat.getClass());
		// The input bar is found by position: the third child of the content view's first child.
		// Its text field is at index 0 and its send button at index 1, so any change to the chat
		// layout breaks this lookup.
		ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2);
		for (int i = 1; i <= n; i++) {
			((EditText) bar.getChildAt(0)).setText("你好" + i);
			click((Button) bar.getChildAt(1));
		}
		// Finishing the chat screen returns to the profile for the next tap.
		chat.finish();
	}

	/** How many gifts the first page of a gift pager shows. */
	private static int gifts(FragmentActivity a, int pager) {
		// A FragmentPagerAdapter tags its fragments "android:switcher:" + container id + ":" +
		// position, so ":0" selects the first page.
		return ((GridView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":0").getView()
				.findViewById(R.id.gv_gifts)).getAdapter().getCount();
	}

	private static DialogFragment prompt(FragmentActivity a) {
		// settle lets a just-shown dialog attach before the tag lookup, which would otherwise
		// return null.
		Host.settle();
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getClass().getSimpleName());
	}

	private static String dialogText(FragmentActivity a) {
		return ((TextView) prompt(a).getView().findViewById(R.id.tv_dlg_msg)).getText().toString();
	}

	private static void confirm(FragmentActivity a) {
		click(prompt(a).getView().findViewById(R.id.btn_dlg_confirm));
	}
}
