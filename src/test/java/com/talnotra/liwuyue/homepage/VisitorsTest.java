/*
 * Checks the visitors screens from both sides. A formal man opens the woman's profile twice, views
 * her phone number, and then switches to an unapproved avatar. Signed in as the woman, the first
 * tab of SeenMeWActivity lists him with a view count of 2 and the default avatar, and the second
 * tab lists the contact view, which opens his profile. Signed back in as the man, SeenMeMActivity
 * lists her, because her opening his profile was recorded as a view.
 */
package com.talnotra.liwuyue.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.homepage.SeenContactBean;
import com.talnotra.liwuyue.bean.homepage.SeenMeBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.homepage.SeenMeMActivity;
import com.talnotra.liwuyue.ui.activity.homepage.SeenMeWActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoMActivity;
import com.talnotra.stub.host.Host;

import org.junit.Test;

/** Job 10: who viewed my profile (the views the profile screens record) and my contact details. */
public class VisitorsTest extends AppTest {

	@Test
	public void visitorsShowWhoOpenedMyProfileAndWhoSawMyContactDetails() throws Exception {
		String man = newUser("13900000000", "pw0", "0", "阿明");
		String woman = newUser("13900000001", "pw1", "1", "小美");
		api("modifyUserInfo", "userid", man, "address", "440100", "introduce", "你好"); // formal: may see one phone number
		signIn(man, "0");
		// She is the only woman listed, so each open reaches her profile; the two opens give the
		// previewnum of 2 asserted later.
		openFirstProfile();
		openFirstProfile();
		// Records the contact view that her second tab lists as a phone-number view.
		api("seePhoneAndWxqq", "fromuserid", man, "touserid", woman, "type", "0");

		api("modifyUserInfo", "userid", man, "headicon", "giftrose");
		setStoredUser(man, "headiconstatus", "2"); // his new avatar is not approved

		signIn(woman, "1");
		SeenMeWActivity seen = (SeenMeWActivity) visitors(SeenMeWActivity.class);
		// Row 0 of her first tab is his visit.
		SeenMeBean view = (SeenMeBean) rows(tab(seen, 0)).get(0);
		assertEquals(man + " 阿明 2", view.fromid + " " + view.nick + " " + view.previewnum);
		ListView rows = tab(seen, 0).getRefreshableView();
		// Skips the list's header views to reach the first row.
		ImageView avatar = (ImageView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.item_iv_avatar);
		Host.settle(); // the avatars load
		assertEquals(R.drawable.def_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		// Switches to the second tab before its list is read.
		click(seen, R.id.tv_tab_text2);
		PullToRefreshListView contacts = tab(seen, 1);
		assertEquals("阿明|查看了您的手机号码", ((SeenContactBean) rows(contacts).get(0)).desc);
		clickRow(contacts, 0);
		Activity profile = Host.next(); // she opens his profile in turn
		assertEquals(UserInfoMActivity.class, profile.getClass());
		assertEquals(man, profile.getIntent().getStringExtra("userId"));

		signIn(man, "0");
		PullToRefreshListView list = view(visitors(SeenMeMActivity.class), R.id.refreshListView);
		assertEquals(woman, ((SeenMeBean) rows(list).get(0)).fromid);
	}

	/** Opens the homepage and its first row's profile, which the profile screen counts as a view. */
	private static void openFirstProfile() {
		clickRow((PullToRefreshListView) view(Host.tab(Host.start(MainActivity.class), "homepage"), R.id.refreshListView), 0);
		// The profile is taken from the queue but not checked; starting it is what records the
		// view.
		Host.next();
	}

	/** Taps "who viewed me" on the homepage. */
	private static Activity visitors(Class<?> expected) {
		Activity home = Host.tab(Host.start(MainActivity.class), "homepage");
		click(home, R.id.home_tv_visitor);
		Activity seen = Host.next();
		assertEquals(expected, seen.getClass());
		return seen;
	}

	private static PullToRefreshListView tab(FragmentActivity a, int i) {
		// Finds pager page i by its FragmentPagerAdapter tag and returns its pull-to-refresh list.
		return (PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i)
				.getView().findViewById(R.id.refreshListView);
	}
}
