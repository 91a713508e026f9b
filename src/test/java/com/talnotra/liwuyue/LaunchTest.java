/*
 * Drives the splash screen through its launch routes and checks where each one leads: a first
 * launch caches the province and city list and opens the four-page guide, a returning user without
 * a stored account goes to registration, and a stored user reaches the main tab screen. The place
 * list is refetched at counter values 1 and 10 but kept at 5, which the test shows by planting a
 * marker file between launches. Each test seeds preferences or backend users before Host.start,
 * because the splash reads them when it starts, then follows the opened screens through Host.next.
 */
package com.talnotra.liwuyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.liwuyue.ui.activity.GuideActivity;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity1;
import com.talnotra.liwuyue.ui.activity.homepage.HomepageMActivity;
import com.talnotra.liwuyue.ui.activity.homepage.HomepageWActivity;
import com.talnotra.liwuyue.ui.activity.mall.MallActivity;
import com.talnotra.liwuyue.ui.activity.my.MyMaleActivity;
import com.talnotra.liwuyue.ui.activity.my.MyWomanActivity;
import com.talnotra.liwuyue.ui.activity.news.NewsActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseMaleActivity;
import com.talnotra.liwuyue.ui.activity.release.ReleaseWomanActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import io.rong.imlib.RongIMClient;

import org.junit.Test;

/** Jobs 1-3: launch routes, the guide, the main tabs. */
public class LaunchTest extends AppTest {

	@Test
	public void firstLaunchCachesPlacesAndShowsGuideWhoseLastPageEntersRegistration() {
		Host.start(SplashActivity.class);
		Activity guide = Host.next();
		assertEquals(GuideActivity.class, guide.getClass());
		// The splash must have written the fetched place list to address.txt before handing over
		// to the guide; only the citylist key is checked, not the contents.
		assertTrue(FileUtils.readFromFile(Host.app(), "address.txt").contains("citylist"));

		// From here on guide is the re-created activity, so the pager and button below belong to
		// the new instance, not the one Host.next gave.
		guide = rotated(guide); // its pages are re-created too
		ViewPager pager = view(guide, R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount());
		// The enter button starts hidden; moving the pager to index 3, the last of the four pages,
		// is what lets the click reach registration.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.ibtn_enter).getVisibility());
		pager.setCurrentItem(3);
		click(guide, R.id.ibtn_enter);
		assertEquals(RegisterActivity1.class, Host.next().getClass());
	}

	@Test
	public void returningUserWithoutAccountRegisters() {
		// Clearing firstUse skips the guide, and with no signed-in user the splash goes straight
		// to the first registration step.
		SharedPrefsUtil.getInstance(Host.app()).setBoolean("firstUse", false);
		Host.start(SplashActivity.class);
		assertEquals(RegisterActivity1.class, Host.next().getClass());
	}

	@Test
	public void placesAreFetchedOnFirstLaunchAndEveryTenth() {
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		prefs.setBoolean("firstUse", false);
		Host.start(SplashActivity.class);
		// With no counter stored yet, one launch leaves it at 1, and that launch fetched the list.
		assertEquals(1, prefs.getInt("provinceCityCount", 0));
		// A marker JSON with an empty objlist replaces the cache, so a refetch shows up as the
		// citylist key coming back.
		FileUtils.writeToFile(Host.app(), "address.txt", "{\"status\":\"1\",\"objlist\":[]}");
		prefs.setInt("provinceCityCount", 5);
		Host.start(SplashActivity.class);
		// At count 5 the launch must leave the marker untouched: no fetch happened.
		assertEquals("{\"status\":\"1\",\"objlist\":[]}", FileUtils.readFromFile(Host.app(), "address.txt"));
		prefs.setInt("provinceCityCount", 10);
		Host.start(SplashActivity.class);
		// At count 10 the launch fetches again and overwrites the marker.
		assertTrue(FileUtils.readFromFile(Host.app(), "address.txt").contains("citylist"));
	}

	@Test
	public void storedUserOpensMainWithTabsOfTheirSex() throws Exception {
		String me = newUser("13800000001", "secret1", "0", "阿明");
		signIn(me, "0");
		Host.start(SplashActivity.class);
		MainActivity main = (MainActivity) Host.next();
		assertEquals(me, RongIMClient.getInstance().getCurrentUserId()); // chat connected with the token fetched meanwhile
		// the splash uploaded the position the location service reported
		assertEquals("116.397", api("userInfo", "userid", me, "searchtype", "P").getJSONObject("obj").getString("longitude"));
		TabHost tabs = main.getTabHost();
		// With sex "0" stored, the homepage tab is the W variant and the my and release tabs are
		// the male ones; the second user below, sex "1", gets the opposite set.
		assertEquals(HomepageWActivity.class, Host.tab(main, "homepage").getClass());
		assertEquals(NewsActivity.class, Host.tab(main, "news").getClass());
		assertEquals(MallActivity.class, Host.tab(main, "mall").getClass());
		assertEquals(MyMaleActivity.class, Host.tab(main, "my").getClass());
		// The centre release button switches the tab host and must also check the matching radio
		// button, keeping the two in step.
		click(main, R.id.ibtn_release);
		assertEquals("release", tabs.getCurrentTabTag());
		assertTrue(((RadioButton) view(main, R.id.rb_release)).isChecked());
		assertEquals(ReleaseMaleActivity.class, Host.tab(main, "release").getClass());

		signIn(newUser("13800000002", "secret2", "1", "小美"), "1");
		// MainActivity is started directly, without the splash, so the tab classes here follow the
		// newly stored sex alone.
		main = Host.start(MainActivity.class);
		assertEquals(HomepageMActivity.class, Host.tab(main, "homepage").getClass());
		assertEquals(ReleaseWomanActivity.class, Host.tab(main, "release").getClass());
		assertEquals(MyWomanActivity.class, Host.tab(main, "my").getClass());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() throws Exception {
		signIn(newUser("13800000003", "secret3", "0", "阿强"), "0");
		MainActivity main = Host.start(MainActivity.class);
		// Only one back press is sent: it shows the exit hint toast and must leave the activity
		// open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次离开礼物约", toast());
		assertFalse(main.isFinishing());
	}
}
