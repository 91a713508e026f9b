/*
 * Exercises the homepage list and the standalone HomepageActivity against backend data seeded
 * through api calls. Tests read rows straight from the list through rows and names, pull up for
 * the next page or down to reload, and follow taps into the next started screen with Host.next.
 * The package-level helpers openFilter, wheel and confirmFilter open FilterActivity, set wheels in
 * its dialog, and hand the filter's result back to the opening screen by hand before settling.
 * Other tests cover the photo album opened from a row, the first-use prompt that differs by sex,
 * and HomepageActivity's users and dates tabs.
 */
package com.talnotra.liwuyue.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.wheel.AbWheelView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.DateBean;
import com.talnotra.liwuyue.bean.homepage.HomepageUserBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.ShowPictureActivity;
import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.liwuyue.ui.activity.homepage.DateDetailActivity;
import com.talnotra.liwuyue.ui.activity.homepage.FilterActivity;
import com.talnotra.liwuyue.ui.activity.homepage.HomepageActivity;
import com.talnotra.liwuyue.ui.activity.my.AlbumActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseMaleActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9, 11, 13: browse the other sex, filter the list (also after a pull-up), the first-use prompt, HomepageActivity. */
public class HomepageTest extends AppTest {

	/**
	 * Collects nicknames in adapter order; callers sort the result or compare whole lists when
	 * order matters.
	 */
	private static List<String> names(PullToRefreshListView list) {
		List<String> l = new ArrayList<String>();
		for (Object o : rows(list)) {
			l.add(((HomepageUserBean) o).nickname);
		}
		return l;
	}

	@Test
	public void manBrowsesWomenPageByPageAndOpensOne() throws Exception {
		String me = newUser("13900000000", "pw0", "0", "阿明");
		// Only users of the other sex are listed, so the list's size counts the women alone.
		newUser("13900000009", "pw9", "0", "阿强"); // a man: not listed to men
		// Seven women: the first page holds 5, and one pull-up adds the other 2.
		for (int i = 0; i < 7; i++) {
			newUser("1390000010" + i, "pw", "1", "女" + i);
		}
		signIn(me, "0");
		Activity home = Host.tab(Host.start(MainActivity.class), "homepage");
		PullToRefreshListView list = view(home, R.id.refreshListView);
		List<String> first = names(list);
		assertEquals(5, first.size());

		pull(list, false);
		List<String> all = names(list);
		// Sorted because the backend's order of the seven is not asserted.
		Collections.sort(all);
		assertEquals("[女0, 女1, 女2, 女3, 女4, 女5, 女6]", all.toString());
		// A further pull-up with nothing left gives the no-more-data toast.
		pull(list, false);
		assertEquals("没有更多数据了", toast());
		// true pulls down and reloads page one, which must equal the first load in the same order.
		pull(list, true);
		assertEquals(first, names(list));

		// The bean is taken before the tap so its userid can be checked against the intent extra.
		HomepageUserBean row = (HomepageUserBean) rows(list).get(1);
		clickRow(list, 1);
		Activity profile = Host.next();
		assertEquals(UserInfoWActivity.class, profile.getClass());
		assertEquals(row.userid, profile.getIntent().getStringExtra("userId"));
	}

	@Test
	public void photoBlockShowsTheAlbumWithPrivatePhotosBlurredBelowVipAndATapCloses() throws Exception {
		String me = newUser("13900000000", "pw0", "0", "阿明");
		String her = newUser("13900000001", "pw1", "1", "小美");
		api("uploadImage", "userid", her, "url", "pub1", "imagesize", "1", "imageDesc", "", "isopen", "1");
		api("uploadImage", "userid", her, "url", "pri1", "imagesize", "1", "imageDesc", "", "isopen", "0");
		api("modifyUserInfo", "userid", her, "headicon", "giftlily");
		setStoredUser(her, "headiconstatus", "2"); // her new avatar is not approved
		signIn(me, "0");
		PullToRefreshListView list = view(Host.tab(Host.start(MainActivity.class), "homepage"), R.id.refreshListView);
		// Child 1 is the row that openAlbum also treats as the first row.
		ImageView avatar = (ImageView) list.getRefreshableView().getChildAt(1).findViewById(R.id.item_iv_avatar);
		Host.settle(); // the avatars load
		// An unapproved avatar shows the default drawable instead of the uploaded one.
		assertEquals(R.drawable.def_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		ShowPictureActivity album = openAlbum();
		ViewPager pager = view(album, R.id.hackyViewPager);
		// Two photos were uploaded: one public (isopen 1) and one private (isopen 0).
		assertEquals("/2", ((TextView) view(album, R.id.tv_count)).getText().toString());
		// Page 0 is the public photo with no blur overlay; page 1, the private one, has the
		// overlay.
		assertNull(pager.getChildAt(0).findViewById(R.id.iv_blur));
		assertNotNull(pager.getChildAt(1).findViewById(R.id.iv_blur));
		// A tap on the photo finishes the album screen.
		click(pager.getChildAt(0).findViewById(R.id.iv_original));
		assertTrue(album.isFinishing());

		// a VIP grade (typeid 5, as a paid upgrade leaves it at the backend) sees the private photos sharp
		setStoredUser(me, "typeid", "5");
		// Signed in again after the grade change, before the album is reopened.
		signIn(me, "0");
		pager = view(openAlbum(), R.id.hackyViewPager);
		assertNull(pager.getChildAt(1).findViewById(R.id.iv_blur));
	}

	/** Opens the homepage and taps the photo block of the first row. */
	private static ShowPictureActivity openAlbum() {
		Activity home = Host.tab(Host.start(MainActivity.class), "homepage");
		PullToRefreshListView list = view(home, R.id.refreshListView);
		// blurImageView is the row's photo block; its tap starts ShowPictureActivity.
		click(list.getRefreshableView().getChildAt(1).findViewById(R.id.blurImageView));
		return (ShowPictureActivity) Host.next();
	}

	@Test
	public void filterNarrowsTheListAndClearingRestoresIt() throws Exception {
		String me = newUser("13900000000", "pw0", "0", "阿明");
		// Name, age, place: only 小红 is both 20 and at 440100, so she alone passes an age and place
		// filter.
		String[][] women = { { "小红", "20", "440100" }, { "小丽", "20", "440300" }, { "小芳", "31", "440100" } };
		for (int i = 0; i < women.length; i++) {
			String id = newUser("1390000010" + i, "pw", "1", women[i][0]);
			api("modifyUserInfo", "userid", id, "age", women[i][1], "address", women[i][2]);
		}
		signIn(me, "0");
		Host.start(SplashActivity.class); // caches the places the filter offers
		// The splash moves on to MainActivity, which Host.next hands back.
		Activity home = Host.tab((MainActivity) Host.next(), "homepage");
		PullToRefreshListView list = view(home, R.id.refreshListView);
		assertEquals(3, rows(list).size());

		Activity filter = openFilter(home, R.id.home_tv_filter);
		// The first age item, shown later as 18-23, takes in age 20 but not 31.
		wheel(filter, R.id.btn_age, 0, R.id.wheelView);
		// -1 leaves the place wheel where it opens, which the reopened filter shows as 广州市.
		wheel(filter, R.id.btn_address, -1, R.id.wheelView2);
		confirmFilter(home, filter);
		assertEquals("[小红]", names(list).toString());

		filter = openFilter(home, R.id.home_tv_filter);
		// Reopening the filter shows the previous choices kept.
		assertEquals("18-23", ((TextView) view(filter, R.id.btn_age)).getText().toString());
		assertEquals("广州市", ((TextView) view(filter, R.id.btn_address)).getText().toString());
		// Adding video verification to age and place leaves no one, so the empty view is shown.
		wheel(filter, R.id.btn_video_authe, 0, R.id.wheelView);
		confirmFilter(home, filter);
		assertEquals(0, rows(list).size());
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_no_datas).getVisibility());

		filter = openFilter(home, R.id.home_tv_filter);
		// Clear resets every criterion, so all three women return.
		click(filter, R.id.btn_clear);
		confirmFilter(home, filter);
		assertEquals(3, rows(list).size());
	}

	/** Taps the filter button of a list screen and opens the filter screen it asks for. */
	static Activity openFilter(Activity screen, int buttonId) {
		click(screen, buttonId);
		Activity filter = Host.next();
		assertEquals(FilterActivity.class, filter.getClass());
		return filter;
	}

	/** Opens the wheel of a filter button, turns it to item (-1: as it opens) and confirms. */
	static void wheel(Activity filter, int buttonId, int item, int wheelId) {
		click(filter, buttonId);
		// The wheel dialog is a fragment tagged FilterActivity in the filter screen's support
		// fragment manager.
		View dialog = ((FragmentActivity) filter).getSupportFragmentManager().findFragmentByTag("FilterActivity").getView();
		// A negative item keeps the wheel at its opening position.
		if (item >= 0) {
			((AbWheelView) dialog.findViewById(wheelId)).setCurrentItem(item);
		}
		// The dialog's confirm applies the chosen item to the filter button.
		click(dialog.findViewById(R.id.btn_confirm));
	}

	/** Confirms the filter screen and hands its result to the screen that opened it. */
	static void confirmFilter(Activity screen, Activity filter) {
		click(filter, R.id.btn_confirm);
		// Confirm finishes the filter screen; its result is then passed to the opener by hand with
		// receiveResult, using the filter's start intent, result code and result data.
		assertTrue(filter.isFinishing());
		shadowOf(screen).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
		// Lets the reload the result triggers finish before the rows are read.
		Host.settle();
	}

	@Test
	public void firstVisitPromptsToPublishOrUploadAndLaterVisitsCheckForUpdates() throws Exception {
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		signIn(newUser("13900000000", "pw0", "0", "阿明"), "0");
		prefs.setBoolean("firstUse", true); // as left by a new registration
		// A man gets the prompt tagged HomepageWActivity, whose confirm leads to publishing a
		// date.
		TextView msg = promptOf(Host.tab(Host.start(MainActivity.class), "homepage"), "HomepageWActivity");
		assertEquals("发布约会，更容易受到美女青睐哦！", msg.getText().toString());
		click(msg.getRootView().findViewById(R.id.btn_dlg_confirm));
		assertEquals(ReleaseMaleActivity.class, Host.next().getClass());

		// Clears earlier toasts so the null check below sees only this visit's toasts.
		ShadowToast.reset();
		Activity home = Host.tab(Host.start(MainActivity.class), "homepage");
		// The second start shows no first-use prompt.
		assertNull(((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("HomepageWActivity"));
		assertNull(toast()); // the update check ran for any network, and found none

		signIn(newUser("13900000001", "pw1", "1", "小美"), "1");
		// Set again for the woman, who gets the prompt tagged HomepageMActivity, which leads to
		// her album.
		prefs.setBoolean("firstUse", true);
		msg = promptOf(Host.tab(Host.start(MainActivity.class), "homepage"), "HomepageMActivity");
		assertEquals("上传照片，让欣赏你的人找到你！", msg.getText().toString());
		click(msg.getRootView().findViewById(R.id.btn_dlg_confirm));
		assertEquals(AlbumActivity.class, Host.next().getClass());
		// The default true would be returned if the key were missing, so false shows it was
		// written as false.
		assertFalse(prefs.getBoolean("firstUse", true));
	}

	private static TextView promptOf(Activity home, String tag) {
		// Returns the message view of the dialog under that tag; throws if no such dialog is
		// shown.
		return (TextView) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.tv_dlg_msg);
	}

	/**
	 * android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its pages, so
	 * position 0 is the users tab.
	 */
	@Test
	public void manFiltersHomepageActivityAfterAPullUpAndGetsTheFilteredList() throws Exception {
		String me = newUser("13900000000", "pw0", "0", "阿明");
		// Six women: only 女0 is 20, the rest are 31.
		for (int i = 0; i < 6; i++) {
			api("modifyUserInfo", "userid", newUser("1390000010" + i, "pw", "1", "女" + i), "age", i == 0 ? "20" : "31");
		}
		signIn(me, "0");
		Host.start(SplashActivity.class); // caches the places
		HomepageActivity home = Host.start(HomepageActivity.class);
		Fragment users = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		PullToRefreshListView list = (PullToRefreshListView) users.getView().findViewById(R.id.refreshListView);
		// The page-up comes first so the test can show the filter result replaces the paged list
		// instead of adding to it.
		pull(list, false);
		assertEquals(6, rows(list).size());
		Activity filter = openFilter(home, R.id.ibtn_filter);
		wheel(filter, R.id.btn_age, 0, R.id.wheelView);
		confirmFilter(home, filter);
		assertEquals("[女0]", names(list).toString());
	}

	@Test
	public void homepageActivityListsMenWithFilterAndTheirDates() throws Exception {
		// A woman browses the men; the two men share an age and differ only in place.
		String me = newUser("13900000000", "pw0", "1", "小美");
		String young = newUser("13900000001", "pw1", "0", "阿明");
		api("modifyUserInfo", "userid", young, "age", "20", "address", "440100");
		api("modifyUserInfo", "userid", newUser("13900000002", "pw2", "0", "阿强"), "age", "20", "address", "440300");
		// Only the young man has a date, which the dates tab lists.
		api("publishAct", "userid", young, "sex", "0", "ideaid", "1", "place", "440100", "timetype", "2", "activitytime", "",
				"giftid", "1", "content", "一起吃饭", "isgoods", "0");
		signIn(me, "1");
		Host.start(SplashActivity.class); // caches the places
		HomepageActivity home = Host.start(HomepageActivity.class);
		Fragment users = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":0");
		PullToRefreshListView list = (PullToRefreshListView) users.getView().findViewById(R.id.refreshListView);
		assertEquals(2, rows(list).size());

		Activity filter = openFilter(home, R.id.ibtn_filter);
		wheel(filter, R.id.btn_age, 0, R.id.wheelView);
		wheel(filter, R.id.btn_address, -1, R.id.wheelView2);
		confirmFilter(home, filter);
		// Age and place leave only 阿明.
		assertEquals("[阿明]", names(list).toString());
		filter = openFilter(home, R.id.ibtn_filter);
		wheel(filter, R.id.btn_video_authe, 0, R.id.wheelView); // a new filter, no place: nobody is video-verified
		confirmFilter(home, filter);
		// An empty result is reported by toast; a row still sits at position 0, since the tap
		// below starts a profile.
		assertEquals("暂无数据", toast());
		clickRow(list, 0);
		// Read from the application's queue of started activities instead of through Host.next.
		assertEquals(UserInfoMActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());

		click(home, R.id.tv_tab_date);
		// The filter button is hidden on the dates tab.
		assertEquals(View.GONE, home.findViewById(R.id.ibtn_filter).getVisibility());
		Fragment dates = home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1");
		list = (PullToRefreshListView) dates.getView().findViewById(R.id.refreshListView);
		DateBean date = (DateBean) rows(list).get(0);
		assertEquals("约|吃饭", date.actname);
		clickRow(list, 0);
		Activity detail = Host.next();
		assertEquals(DateDetailActivity.class, detail.getClass());
		// The detail screen receives the date's actid as the dateId extra.
		assertEquals(date.actid, detail.getIntent().getStringExtra("dateId"));
	}
}
