/*
 * Drives the settings screen end to end under Robolectric. Each test creates a fresh account with
 * the AppTest helpers, and settings() signs it in and opens settings from the My tab. The test
 * then presses buttons and checks the toast, the next started activity, the shared preferences or
 * what stored() returns. open() chains screens by clicking a button and taking the activity
 * Host.next() yields. The privacy test depends on order: the hidden-phone choice must be saved
 * before the other user's session views her profile.
 */
package com.talnotra.liwuyue.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.account.AccountTest;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.account.LoginActivity;
import com.talnotra.liwuyue.ui.activity.my.UserInfoWActivity;
import com.talnotra.liwuyue.ui.activity.settings.SettingsActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import org.junit.Test;

/** Job 7: settings (log out, change password, feedback, privacy, about), opened from the My tab. */
public class SettingsTest extends AppTest {

	@Test
	public void logOutClearsTheStoredUserAndOpensLogin() throws Exception {
		// The cast is needed for getSupportFragmentManager(), which finds the confirm dialog under
		// the tag "SettingsActivity".
		FragmentActivity settings = (FragmentActivity) settings(newUser("13700000001", "mima1", "0", "阿东"), "0");
		click(settings, R.id.btn_logout);
		DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("SettingsActivity");
		click(dialog.getView().findViewById(R.id.btn_dlg_confirm));
		// Polls for up to 50 rounds of pause and settle until some activity start is queued.
		// Without this wait, Host.next() could be read before the logout flow has started
		// LoginActivity.
		for (int i = 0; i < 50 && shadowOf(Host.app()).peekNextStartedActivity() == null; i++) {
			Host.pause(20);
			Host.settle();
		}
		assertEquals(LoginActivity.class, Host.next().getClass());
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		// Both the stored id and the cached user bean must be gone for the logout to count.
		assertNull(prefs.getString("userId", null));
		assertNull(prefs.getUserInfoBean());
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() throws Exception {
		// The old password "mima0" is wrong and the two new fields differ. The mismatch toast is
		// expected first, so the app compares the new fields before the old password is checked.
		Activity change = open(settings(newUser("13700000002", "mima2", "1", "小芳"), "1"), R.id.btn_change_password);
		type(change, R.id.et_old_password, "mima0");
		type(change, R.id.et_new_password, "xinmima");
		type(change, R.id.et_confirm_password, "xinmima0");
		click(change, R.id.btn_submit);
		assertEquals("两次输入的密码不一致，请重新输入！", toast());
		type(change, R.id.et_confirm_password, "xinmima");
		click(change, R.id.btn_submit);
		// With matching new fields, the wrong old password is now what gets refused; the stub's
		// "M" reset compares oldpwd.
		assertEquals("原密码错误！", toast());
		type(change, R.id.et_old_password, "mima2");
		click(change, R.id.btn_submit);
		assertEquals(LoginActivity.class, Host.next().getClass());
		// As used here, AccountTest.login gives null when the login fails and the resulting
		// activity when it succeeds.
		assertNull(AccountTest.login("13700000002", "mima2"));
		assertEquals(MainActivity.class, AccountTest.login("13700000002", "xinmima").getClass());
	}

	@Test
	public void feedbackReachesTheBackendAndAnEmptyOneIsRefused() throws Exception {
		String id = newUser("13700000003", "mima3", "0", "阿南");
		Activity feedback = open(settings(id, "0"), R.id.btn_feedback);
		// This toast text differs from the stub's own empty-feedback message, so the app refuses
		// the empty form itself.
		click(feedback, R.id.btn_submit);
		assertEquals("内容不能为空，请输入！", toast());
		type(feedback, R.id.et_content, "希望多一些礼物");
		click(feedback, R.id.btn_submit);
		assertEquals("意见反馈提交成功！", toast());
		Object feedbacks = stored("feedbacks");
		// The stub puts userid before feedback, so the stored JSON holds the two pairs in this
		// order.
		assertTrue(feedbacks.toString(), feedbacks.toString().contains("\"userid\":\"" + id + "\",\"feedback\":\"希望多一些礼物\""));
	}

	@Test
	public void womanHidesHerPhoneAndTheNextProfileViewKeepsToIt() throws Exception {
		String man = newUser("13700000004", "mima4", "0", "阿北");
		// The privacy row is hidden for sex "0".
		assertEquals(View.GONE, settings(man, "0").findViewById(R.id.tr_privacy).getVisibility());
		String woman = newUser("13700000005", "mima5", "1", "小琴");
		api("userSetting", "userid", woman, "phoneauth", "5", "qqwxauth", "5"); // what registration sends for a woman
		Activity settings = settings(woman, "1");
		Activity privacy = open(settings, R.id.btn_privacy);
		// After the "5" preset, rb_phone_c is the button this test expects to be checked.
		assertTrue(((RadioButton) view(privacy, R.id.rb_phone_c)).isChecked());
		click(privacy, R.id.rb_phone_none);
		click(privacy, R.id.btn_action);
		assertEquals("设置成功！", toast());
		// Reopening privacy must show the saved choice, not the preset.
		assertTrue(((RadioButton) view(open(settings, R.id.btn_privacy), R.id.rb_phone_none)).isChecked());

		settings(man, "0"); // his My tab caches his own details
		Activity profile = Host.start(UserInfoWActivity.class,
				new Intent(Host.app(), UserInfoWActivity.class).putExtra("userId", woman));
		click(profile, R.id.btn_phone);
		assertEquals("对不起，该用户的手机号码设置为所有人不可见！", toast());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		Activity about = open(settings(newUser("13700000006", "mima6", "0", "阿西"), "0"), R.id.btn_about);
		view(about, R.id.tv_version).performLongClick();
		assertEquals("当前版本号: 1.0.4(5)release", toast());
	}

	/** Signs the user in on this device and opens settings from the My tab. */
	private static Activity settings(String userId, String sex) {
		signIn(userId, sex);
		// Switches MainActivity to its "my" tab, which holds the rel_set entry.
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		Activity settings = open(my, R.id.rel_set);
		// Fails early if rel_set stops leading to settings.
		assertEquals(SettingsActivity.class, settings.getClass());
		return settings;
	}

	/**
	 * The button must start an activity; Host.next() returns the one started.
	 */
	private static Activity open(Activity from, int button) {
		click(from, button);
		return Host.next();
	}
}
