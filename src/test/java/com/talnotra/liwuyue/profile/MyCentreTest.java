/*
 * Covers the "my" tab. One test seeds a woman's photos, voice and coins at the backend, checks the
 * centre's summary labels, then withdraws coins and sees the gold label reload. The other test
 * picks and crops a man's avatar and checks that the stored icon has the cropped file's size. Both
 * sign in before starting MainActivity and switch to the tab through Host. The static text helper
 * is shared with the other profile tests.
 */
package com.talnotra.liwuyue.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.stub.host.Host;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Jobs 24-25: My centre's summary and its reloads, and changing the avatar there. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCentreTest extends AppTest {

	@Test
	public void womanCentreShowsHerSummaryAndReloadsTheCoinsAfterAWithdrawal() throws Exception {
		String her = newUser("13900000001", "secret1", "1", "小美");
		// Two photos, one with isopen 1 and one with isopen 0, and a voice record are created
		// before the screen opens, so the centre reads them on its first load.
		api("uploadImage", "userid", her, "url", "i1", "imagesize", "", "imageDesc", "", "isopen", "1");
		api("uploadImage", "userid", her, "url", "i2", "imagesize", "", "imageDesc", "", "isopen", "0");
		api("uploadVoice", "userid", her, "voicepath", "a1", "minute", "8");
		setStoredUser(her, "coinnum", "600");
		signIn(her, "1");
		Activity my = Host.tab(Host.start(MainActivity.class), "my");
		assertEquals("小美", text(my, R.id.tv_nickname));
		assertEquals("600金币", text(my, R.id.tv_gold));
		assertEquals("55%", text(my, R.id.btn_perfect_info));
		// Both photos count toward the album total whatever their isopen value, giving 2.
		assertEquals("2张", text(my, R.id.btn_album));
		assertEquals("0条", text(my, R.id.btn_appointment));
		assertEquals("未认证", text(my, R.id.btn_video_authe));
		// The uploaded voice turns the audio check to verified, while no video was uploaded.
		assertEquals("已认证", text(my, R.id.btn_audio_authe));

		click(my, R.id.btn_withdrawals);
		Activity withdraw = Host.next();
		type(withdraw, R.id.et_account, "xiaomei@example.com");
		type(withdraw, R.id.et_real_name, "王小美");
		// Withdrawing 500 of the 600 coins leaves 100, which the still-open centre must show once
		// the dialog is confirmed.
		type(withdraw, R.id.et_money, "500");
		click(withdraw, R.id.btn_submit);
		// This dialog is a platform android.app.DialogFragment, so it is found through
		// getFragmentManager rather than the support manager.
		DialogFragment done = (DialogFragment) withdraw.getFragmentManager().findFragmentByTag("WithdrawalsActivity");
		click(done.getView().findViewById(R.id.btn_dlg_confirm));
		assertEquals("100金币", text(my, R.id.tv_gold));
	}

	@Test
	public void avatarPickedAndCroppedIsUploadedAndStored() throws Exception {
		String him = newUser("13900000002", "secret2", "0", "阿明");
		signIn(him, "0");
		FragmentActivity my = (FragmentActivity) Host.tab(Host.start(MainActivity.class), "my");
		click(my, R.id.rl_head);
		// The avatar picker is a support dialog tagged with the activity's class name.
		android.support.v4.app.DialogFragment picker = (android.support.v4.app.DialogFragment) my.getSupportFragmentManager()
				.findFragmentByTag("MyMaleActivity");
		click(((ViewGroup) picker.getView()).getChildAt(1)); // 从相册选择
		File picture = new File(my.getCacheDir(), "gallery.jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		IntentForResult pick = shadowOf(my).getNextStartedActivityForResult();
		shadowOf(my).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// After the gallery result, the app starts a crop activity. Its EXTRA_OUTPUT URI names the
		// file where the cropped image must be written.
		IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No crop app runs, so the test writes an 8×8 JPEG at that path itself before returning
		// RESULT_OK with an empty intent.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(cropped.getPath()));
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Polls every 50 ms, up to 100 times, for the success toast while the upload completes.
		// The assertion after the loop turns a timeout into a failure.
		for (int i = 0; i < 100 && !"头像修改成功！".equals(toast()); i++) {
			Host.pause(50);
			Host.settle();
		}
		assertEquals("头像修改成功！", toast());
		String icon = api("userInfo", "userid", him, "searchtype", "P").getJSONObject("obj").getString("headicon");
		// headicon is a file name on the file host. Matching its byte length with the cropped file
		// shows that the cropped image was uploaded, not the 16×16 original.
		assertEquals(new File(cropped.getPath()).length(), fetch(icon).length);
	}

	/**
	 * Casts the view with this id to TextView, so a non-text view or a missing id fails here.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The bytes the file host serves for a file name. */
	static byte[] fetch(String name) throws Exception {
		// The name gets a ".jpg" suffix to form the host URL, and the whole response body is read
		// into memory.
		return new java.net.URL("http://files.app.example/" + name + ".jpg").openStream().readAllBytes();
	}
}
