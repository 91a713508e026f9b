/*
 * Walks the registration, login and password-reset screens end to end against the backend, reading
 * texted codes out of the backend's stored captchas. Registration is split across three private
 * helpers that tests call in order: register reaches step two with a code filled in, photo drives
 * the gallery pick and crop by answering the started intents by hand, and finish fills steps three
 * and four and returns step five. Success is checked through the screen Host.next reports and
 * through values left in SharedPrefsUtil, such as userId, userSex, the stored profile and the chat
 * token.
 */
package com.talnotra.liwuyue.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.talnotra.appbase.wheel.AbWheelView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.my.UserInfoBean;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.liwuyue.ui.activity.account.ForgotPasswordActivity;
import com.talnotra.liwuyue.ui.activity.account.LoginActivity;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity2;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity3;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity5;
import com.talnotra.liwuyue.ui.activity.my.VideoRecordActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 4-6 and 30: register (with its video step), log in, forgot password. Native graphics: step two shows the cropped photo file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {

	@Test
	public void womanRegistersWithPhotoAndProfileAndLandsInMainLoggedIn() throws Exception {
		// Sex "1" takes the woman route, which step two refuses without a photo, so photo must run
		// before finish.
		Activity reg2 = register("1", "13900000001", "mima123");
		photo(reg2);
		// Row 4 of the phone permission wheel is the choice that must come back as phoneauth "10"
		// below.
		Activity reg5 = finish(reg2, "小雪", 4);
		click(reg5, R.id.btn_action); // 完成, without the video authentication
		assertEquals(MainActivity.class, Host.next().getClass());
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		assertEquals("1", prefs.getString("userSex", null));
		UserInfoBean me = prefs.getUserInfoBean();
		assertEquals(prefs.getString("userId", null), me.userid);
		assertEquals("小雪", me.nickname);
		// headicon is filled from the cropped upload; the man, who skips the photo, ends with an
		// empty one.
		assertFalse(me.headicon.isEmpty());
		assertEquals("her phone choice 所有人不可见", "10", me.phoneauth);
		assertFalse(prefs.getString("rongCloudToken", "").isEmpty());
	}

	@Test
	public void stepTwoRefusesWrongCodeMissingPasswordAndWomanWithoutPhoto() throws Exception {
		// An empty password lets each check be hit in turn, since every click stops at the first
		// failing field.
		Activity reg2 = register("1", "13900000002", "");
		String code = smsCode("13900000002");
		// Picks a wrong code that can never equal the real one, whichever of the two values the
		// real one is.
		type(reg2, R.id.et_code, code.equals("111111") ? "222222" : "111111");
		click(reg2, R.id.btn_action);
		assertEquals("输入的验证码有误！", toast());
		type(reg2, R.id.et_code, code);
		click(reg2, R.id.btn_action);
		assertEquals("请输入密码！", toast());
		type(reg2, R.id.et_password, "mima123");
		click(reg2, R.id.btn_action);
		assertEquals("请上传头像！", toast());
		// None of the three refusals opened a screen.
		assertNull(Host.next());
	}

	@Test
	public void manRegistersWithoutPhotoRecordsHisVideoAndHisPasswordLogsIn() throws Exception {
		// -1 keeps the default phone permission, and no photo call is made, since a man may
		// register without one.
		Activity reg5 = finish(register("0", "13900000003", "mima456"), "阿杰", -1);
		click(reg5, R.id.btn_start_authen);
		Activity record = Host.next();
		assertEquals(VideoRecordActivity.class, record.getClass());
		click(record, R.id.btn_video_record);
		// Ten elapsed seconds must end the recording on their own and reveal the submit button
		// without a second click.
		elapse(10); // stops by itself at ten seconds
		assertEquals(View.VISIBLE, record.findViewById(R.id.btn_video_submit).getVisibility());
		click(record, R.id.btn_video_submit);
		assertTrue(record.isFinishing());
		// Submitting finishes the recorder and returns to step five without opening anything new;
		// the upload then shows in the backend as videostatus "1".
		assertNull(Host.next()); // back to the registration step
		String id = SharedPrefsUtil.getInstance(Host.app()).getString("userId", null);
		assertEquals("1", api("vedioCheck", "userid", id).getJSONObject("obj").getString("videostatus"));
		click(reg5, R.id.btn_action);
		assertEquals(MainActivity.class, Host.next().getClass());
		assertEquals("", SharedPrefsUtil.getInstance(Host.app()).getUserInfoBean().headicon);
		// The chosen password then logs in through the login screen, so registration saved it.
		assertEquals(MainActivity.class, login("13900000003", "mima456").getClass());
	}

	@Test
	public void loginOpensMainAndWrongPasswordShowsBackendDescribe() throws Exception {
		String id = newUser("13900000004", "mima789", "1", "小兰");
		SharedPrefsUtil.getInstance(Host.app()).setBoolean("firstUse", false);
		Host.start(SplashActivity.class);
		// On the registration screen the splash opens, the have-account button leads to the login
		// screen.
		click(Host.next(), R.id.btn_have_account);
		Activity login = Host.next();
		type(login, R.id.et_mobile_no, "13900000004");
		type(login, R.id.et_password, "wrong");
		click(login, R.id.btn_login);
		// The wrong password is refused with the backend's describe text shown as the toast.
		assertEquals("密码错误，请重新输入！", toast());
		// A failed login opens nothing, leaving the same screen for the retry below.
		assertNull(Host.next());
		type(login, R.id.et_password, "mima789");
		click(login, R.id.btn_login);
		assertEquals(MainActivity.class, Host.next().getClass());
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		assertEquals(id, prefs.getString("userId", null));
		assertEquals("1", prefs.getString("userSex", null));
		assertEquals("小兰", prefs.getUserInfoBean().nickname);
	}

	@Test
	public void forgotPasswordSetsTheOneThatLogsIn() throws Exception {
		newUser("13900000005", "oldpwd", "0", "阿伟");
		click(Host.start(LoginActivity.class), R.id.btn_forgot_password);
		Activity forgot = Host.next();
		assertEquals(ForgotPasswordActivity.class, forgot.getClass());
		type(forgot, R.id.et_mobile_no, "13900000006");
		click(forgot, R.id.btn_get_code);
		// An unregistered number is refused at the code request.
		assertEquals("该手机号尚未注册！", toast());
		type(forgot, R.id.et_mobile_no, "13900000005");
		click(forgot, R.id.btn_get_code);
		type(forgot, R.id.et_code, smsCode("13900000005"));
		type(forgot, R.id.et_new_password, "newpwd");
		type(forgot, R.id.et_confirm_password, "newpwd");
		click(forgot, R.id.btn_submit);
		assertEquals(LoginActivity.class, Host.next().getClass());
		// The old password must now fail, which login reports as null because no screen opened.
		assertNull(login("13900000005", "oldpwd"));
		assertEquals(MainActivity.class, login("13900000005", "newpwd").getClass());
	}

	/** Logs in on the login screen; gives the screen opened then (Main) or null. */
	public static Activity login(String phone, String password) {
		// A fresh LoginActivity per call keeps attempts independent; the result is whatever
		// Host.next reports after the click.
		Activity login = Host.start(LoginActivity.class);
		type(login, R.id.et_mobile_no, phone);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		return Host.next();
	}

	/** Launches the app, chooses the sex and fills step two with the texted code; the photo is left to the caller. */
	private static Activity register(String sex, String phone, String password) throws Exception {
		// firstUse false skips the guide, so the splash opens registration step one straight away.
		SharedPrefsUtil.getInstance(Host.app()).setBoolean("firstUse", false);
		Host.start(SplashActivity.class);
		Activity reg1 = Host.next();
		click(reg1, "1".equals(sex) ? R.id.rl_woman : R.id.rl_male);
		Activity reg2 = Host.next();
		assertEquals(RegisterActivity2.class, reg2.getClass());
		type(reg2, R.id.et_mobile_number, phone);
		// The code must be requested before smsCode reads it, since it is looked up in the
		// captchas stored for this phone.
		click(reg2, R.id.btn_get_code);
		type(reg2, R.id.et_code, smsCode(phone));
		type(reg2, R.id.et_password, password);
		return reg2;
	}

	/** Picks a gallery picture through the PictureMenu, crops it and waits for the file host's upload to reach the screen. */
	private static void photo(Activity reg2) throws Exception {
		click(reg2, R.id.ll_upload_photo);
		// The picture menu is a dialog fragment added under the tag RegisterActivity2; its second
		// child is the gallery entry.
		DialogFragment menu = (DialogFragment) ((FragmentActivity) reg2).getSupportFragmentManager().findFragmentByTag("RegisterActivity2");
		click(((ViewGroup) menu.getView()).getChildAt(1)); // 从相册选择
		File picture = new File(reg2.getCacheDir(), "gallery.jpg");
		// An 8 by 8 black JPEG in the cache dir is the picture handed back as the gallery result.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		IntentForResult pick = shadowOf(reg2).getNextStartedActivityForResult();
		// No gallery app runs, so the pending pick intent is answered with RESULT_OK and the
		// file's Uri, which makes the screen start the crop request.
		shadowOf(reg2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult crop = shadowOf(reg2).getNextStartedActivityForResult(); // the crop app writes where it is asked
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop intent names its output Uri in EXTRA_OUTPUT; copying the picture there does the
		// crop app's work before its result is delivered.
		Files.copy(picture.toPath(), new File(out.getPath()).toPath());
		shadowOf(reg2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		Host.settle();
		Field avatar = RegisterActivity2.class.getDeclaredField("avatarName");
		avatar.setAccessible(true);
		// The upload finishes asynchronously, so this polls the private avatarName field every 50
		// ms, settling in between, for at most 100 rounds (about five seconds), and returns either
		// way.
		for (int i = 0; i < 100 && avatar.get(reg2) == null; i++) {
			Host.pause(50);
			Host.settle();
		}
	}

	/**
	 * Goes on from step two: the profile (nickname, age, height, weight, place; a woman's phone permission at
	 * wheel row phoneAuthRow, -1 keeps the default), two dating intents, submit; gives the video step opened then.
	 */
	private static Activity finish(Activity reg2, String nick, int phoneAuthRow) throws Exception {
		// Passing step two's checks opens step three.
		click(reg2, R.id.btn_action);
		FragmentActivity reg3 = (FragmentActivity) Host.next();
		assertEquals(RegisterActivity3.class, reg3.getClass());
		click(reg3, R.id.btn_reg3_nickname);
		Activity edit = Host.next();
		type(edit, R.id.et_input, nick);
		click(edit, R.id.btn_complete);
		// The nickname editor answers through setResult, which is not handed back on its own here,
		// so its result code and intent are fed to step three by hand.
		shadowOf(reg3).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// Each wheel button opens a dialog fragment tagged RegisterActivity3; confirming keeps the
		// wheel's current row, so only the phone permission wheel is ever moved.
		int[] wheels = { R.id.btn_reg3_age, R.id.btn_reg3_height, R.id.btn_reg3_weight, R.id.btn_reg3_address,
				R.id.btn_reg3_phone_auth };
		for (int wheel : wheels) {
			// With a negative phoneAuthRow the phone permission dialog is never opened, leaving
			// the default.
			if (wheel == R.id.btn_reg3_phone_auth && phoneAuthRow < 0) {
				continue;
			}
			click(reg3, wheel);
			DialogFragment dialog = (DialogFragment) reg3.getSupportFragmentManager().findFragmentByTag("RegisterActivity3");
			if (wheel == R.id.btn_reg3_phone_auth) {
				((AbWheelView) dialog.getView().findViewById(R.id.wheelView)).setCurrentItem(phoneAuthRow);
			}
			click(dialog.getView().findViewById(R.id.btn_confirm));
		}
		click(reg3, R.id.btn_action);
		Activity reg4 = Host.next();
		ViewGroup intents = view(reg4, R.id.flowLayout);
		click(intents.getChildAt(0));
		// The first and third tags of the flow layout are the two dating intents chosen before
		// step four is submitted.
		click(intents.getChildAt(2));
		click(reg4, R.id.btn_action);
		Activity reg5 = Host.next();
		assertEquals(RegisterActivity5.class, reg5.getClass());
		return reg5;
	}

	/** The code the backend texted to a phone. */
	private static String smsCode(String phone) throws Exception {
		Object code = ((Map<?, ?>) stored("captchas")).get(phone);
		// The captchas map holds, per phone, a JSON string whose captcha field is the code; a
		// phone that never requested one gives null here and fails with a NullPointerException.
		return new JSONObject(code.toString()).getString("captcha");
	}
}
