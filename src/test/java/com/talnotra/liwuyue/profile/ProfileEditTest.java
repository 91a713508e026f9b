/*
 * Edits the signed-in user's own profile on the perfect-info form. Text fields go through a
 * separate input activity whose result typeIn hands back by hand. Numeric and place fields go
 * through a wheel dialog tagged with the form's class name, which wheel turns and confirms. After
 * saving, each test reads the user from the backend with userInfo, compares the stored fields with
 * what the form showed, and checks the screens that reload from them.
 */
package com.talnotra.liwuyue.profile;

import static com.talnotra.liwuyue.profile.MyCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.talnotra.appbase.wheel.AbWheelView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.stub.host.Host;

import org.json.JSONObject;
import org.junit.Test;

/** Job 28: completing and editing my profile (PerfectInfoM / PerfectInfoW, EditUserInfoActivity, the wheels). */
public class ProfileEditTest extends AppTest {

	@Test
	public void manCompletesHisProfileAndSeesItOnHisCentreAndProfile() throws Exception {
		String him = newUser("13900000011", "secret1", "0", "阿明");
		signIn(him, "0");
		// Splash must run before MainActivity so the address wheel has its places. Host.next then
		// returns the MainActivity it launched.
		Host.start(SplashActivity.class); // caches the places the address wheel offers
		Activity my = Host.tab((MainActivity) Host.next(), "my");
		click(my, R.id.rel_perfect_info);
		FragmentActivity edit = (FragmentActivity) Host.next();
		assertEquals("170cm", text(edit, R.id.btn_height));

		typeIn(edit, R.id.btn_nickname, "明哥");
		typeIn(edit, R.id.btn_introduction, "喜欢旅游和摄影");
		// Row 30 gives 170 cm here but 65 kg on the weight wheel below, so the two wheels start at
		// different values.
		wheel(edit, R.id.btn_height, 30); // 170 again: the unit stays on the button
		assertEquals("170cm", text(edit, R.id.btn_height));
		wheel(edit, R.id.btn_weight, 30);
		assertEquals("65kg", text(edit, R.id.btn_weight));
		// Row -1 skips setCurrentItem, so the address wheel is confirmed at its opening row. The
		// resulting text is read back so the test does not depend on which place that is.
		wheel(edit, R.id.btn_address, -1);
		String place = text(edit, R.id.btn_address);
		click(edit, R.id.btn_action);
		assertEquals("个人信息修改成功！", toast());

		JSONObject me = api("userInfo", "userid", him, "searchtype", "P").getJSONObject("obj");
		// Besides the edited fields, completing the profile is expected to leave a man with typeid
		// 2.
		assertEquals("明哥|170|65|" + place + "|喜欢旅游和摄影|2", me.getString("nickname") + "|" + me.getString("height") + "|"
				+ me.getString("weight") + "|" + me.getString("addressname") + "|" + me.getString("introduce") + "|" + me.getString("typeid"));
		click(edit, R.id.ibtn_return);
		assertEquals("明哥", text(my, R.id.tv_nickname));
		// 77% is the completion figure expected once nickname, introduction, weight and address
		// are filled.
		assertEquals("77%", text(my, R.id.btn_perfect_info));

		click(my, R.id.tv_preview);
		Activity profile = Host.next();
		assertEquals("明哥", text(profile, R.id.tv_title));
		// The basic line joins age, height and weight, each followed by two tabs. The age is not
		// edited in this test.
		assertEquals("25岁\t\t170cm\t\t65kg\t\t", text(profile, R.id.tv_basic_info));
		assertEquals("常住地：" + place, text(profile, R.id.tv_address));
		assertEquals("喜欢旅游和摄影", text(profile, R.id.tv_introduction));
	}

	@Test
	public void womanSeesHerWantedGiftAndEditsQqAndWechatWithTheirChecks() throws Exception {
		String her = newUser("13900000012", "secret2", "1", "小美");
		// giftid 1 is stored before sign-in, so the form opens already showing that gift's name.
		api("modifyUserInfo", "userid", her, "sex", "1", "giftid", "1");
		signIn(her, "1");
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.rel_perfect_info);
		FragmentActivity edit = (FragmentActivity) Host.next();
		assertEquals("一束玫瑰", text(edit, R.id.btn_want_gift));

		click(edit, R.id.btn_qq);
		Activity qq = Host.next();
		// Four digits trip the QQ length check, and the app reports it with a toast.
		type(qq, R.id.et_input, "1234");
		click(qq, R.id.btn_complete);
		assertEquals("请再次确认，QQ长度至少5位！", toast());
		// typeIn opens a fresh editor for the valid number and leaves the rejected one as it was.
		typeIn(edit, R.id.btn_qq, "123456789");
		typeIn(edit, R.id.btn_wechat, "xiaomei88");
		click(edit, R.id.btn_action);
		assertEquals("个人信息修改成功！", toast());
		JSONObject me = api("userInfo", "userid", her, "searchtype", "P").getJSONObject("obj");
		// The gift name is read back from the backend too, showing that saving QQ and WeChat
		// leaves the wanted gift unchanged.
		assertEquals("123456789|xiaomei88|一束玫瑰", me.getString("qq") + "|" + me.getString("wx") + "|" + me.getString("giftname"));
		assertEquals("一束玫瑰", text(edit, R.id.btn_want_gift));
	}

	/** Opens the editor of a field, types the text, completes it and hands the result back. */
	static void typeIn(FragmentActivity form, int button, String text) {
		click(form, button);
		Activity editor = Host.next();
		type(editor, R.id.et_input, text);
		click(editor, R.id.btn_complete);
		// The editor's result code and intent are delivered to the form under the editor's own
		// launch intent, so the form's pending request matches. settle then lets the form apply
		// the result.
		shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		Host.settle();
	}

	/** Opens the wheel of a button, turns it to row (-1: as it opens) and confirms. */
	static void wheel(FragmentActivity form, int button, int row) {
		click(form, button);
		// If the dialog's tag were not the form's simple class name, the lookup would return null
		// and the next line would throw.
		DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag(form.getClass().getSimpleName());
		if (row >= 0) {
			((AbWheelView) dialog.getView().findViewById(R.id.wheelView)).setCurrentItem(row);
		}
		click(dialog.getView().findViewById(R.id.btn_confirm));
	}
}
