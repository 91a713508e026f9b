package com.talnotra.liwuyue.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dmss.picture.PictureMenu;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.MainActivity;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity5;
import com.talnotra.liwuyue.ui.activity.my.JobAuthenActivity;
import com.talnotra.liwuyue.ui.activity.my.JobChooseActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoAuthenActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoAuthenPassActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoPlayActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoRecordActivity;
import com.talnotra.liwuyue.ui.activity.my.VoiceAutheActivity;
import com.talnotra.stub.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 30-32: video, voice and job authentication from My centre. The recorders write no file here, so the test
 * writes what the device would have. VoiceAutheActivity times the hold with System.currentTimeMillis: instrumenting
 * it makes that read the device clock the test advances.
 */
@Config(instrumentedPackages = "com.talnotra.liwuyue.ui.activity.my.VoiceAutheActivity")
public class AuthenTest extends AppTest {

	private static final byte[] CLIP = "the recorded clip".getBytes();
	private String userId;

	/** Signs a new user in and opens the "my" tab. */
	private Activity myCentre(String phone, String sex) throws Exception {
		userId = newUser(phone, "secret1", sex, "小林");
		signIn(userId, sex);
		return Host.tab(Host.start(MainActivity.class), "my");
	}

	/** Writes what the camera or microphone would have written to the app's media file. */
	private static void deviceWrites(int type, String name) throws Exception {
		FileOutputStream out = new FileOutputStream(FileUtils.createMediaFile(Host.app(), type, "LiWuYue", name));
		out.write(CLIP);
		out.close();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The bytes the file host stores under a name given in the backend's check reply. */
	private String stored(String check, String field, String suffix) throws Exception {
		String name = api(check, "userid", userId).getJSONObject("obj").getString(field);
		InputStream in = new URL("http://files.app.example/" + name + suffix).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toString();
	}

	private static void elapse(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void videoIsRecordedUploadedReviewedAndPlayed() throws Exception {
		Activity my = myCentre("13800000001", "0");
		assertEquals("未认证", text(my, R.id.btn_video_authe));
		click(my, R.id.rel_video_authe);
		Activity invite = Host.next();
		assertEquals(VideoAuthenActivity.class, invite.getClass());
		click(invite, R.id.btn_start_authen);
		Activity record = Host.next();
		assertEquals(VideoRecordActivity.class, record.getClass());

		click(record, R.id.btn_video_record);
		deviceWrites(3, "My_Video");
		click(record, R.id.btn_video_record);
		click(record, R.id.btn_video_submit);
		assertEquals("视频认证提交成功！", toast());
		assertTrue(record.isFinishing());
		Activity pass = Host.next();
		assertEquals(VideoAuthenPassActivity.class, pass.getClass());
		assertEquals("视频认证【已认证】", text(pass, R.id.tv_video_status));
		assertEquals("已认证", text(my, R.id.btn_video_authe));
		assertEquals(new String(CLIP), stored("vedioCheck", "vediopath", ".mp4"));
		click(my, R.id.rel_video_authe);
		assertEquals(VideoAuthenPassActivity.class, Host.next().getClass());

		click(pass, R.id.ibtn_video_play);
		Activity play = Host.next();
		assertEquals(VideoPlayActivity.class, play.getClass());
		String url = "http://files.app.example/" + api("vedioCheck", "userid", userId).getJSONObject("obj").getString("vediopath") + ".mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(play, R.id.ibtn_play_or_stop);
		assertFalse(play.findViewById(R.id.ibtn_play_or_stop).isEnabled());
	}

	@Test
	public void registrationVideoAsksAgainWithoutFileStopsAtTenSecondsAndReturns() throws Exception {
		userId = newUser("13800000002", "secret1", "1", "小美");
		signIn(userId, "1");
		Activity register = Host.start(RegisterActivity5.class);
		click(register, R.id.btn_start_authen);
		Activity record = Host.next();
		assertEquals("register", record.getIntent().getStringExtra("fromTag"));

		click(record, R.id.btn_video_record);
		click(record, R.id.btn_video_record);
		assertEquals("视频录制失败，请重新录制！", toast());
		assertEquals(View.GONE, record.findViewById(R.id.btn_video_submit).getVisibility());

		click(record, R.id.btn_video_record);
		deviceWrites(3, "My_Video");
		elapse(10);
		assertEquals(View.VISIBLE, record.findViewById(R.id.btn_video_submit).getVisibility());
		click(record, R.id.btn_video_submit);
		assertTrue(record.isFinishing());
		assertNull(Host.next());
		assertFalse(register.isFinishing());
		assertEquals("1", api("vedioCheck", "userid", userId).getJSONObject("obj").getString("videostatus"));
	}

	/** Holds the record button for the given seconds, the microphone writing the file meanwhile. */
	private static void hold(Activity voice, long seconds) throws Exception {
		View button = voice.findViewById(R.id.ibtn_record);
		button.performLongClick();
		deviceWrites(2, "My_Voice");
		elapse(seconds);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Host.settle();
	}

	@Test
	public void voiceIsHeldRecordedAndSubmitted() throws Exception {
		Activity my = myCentre("13800000003", "0");
		click(my, R.id.rel_audio_authe);
		FragmentActivity voice = (FragmentActivity) Host.next();
		assertEquals(VoiceAutheActivity.class, voice.getClass());
		assertEquals(View.GONE, voice.findViewById(R.id.ll_play_layout).getVisibility());

		hold(voice, 5);
		assertEquals("5'", text(voice, R.id.tv_time));
		click(voice, R.id.btn_submit);
		android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment) voice
				.getSupportFragmentManager().findFragmentByTag("VoiceAutheActivity");
		click(confirm.getDialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("语音认证提交成功！", toast());
		Host.settle();
		assertTrue(voice.isFinishing());
		assertEquals("已认证", text(my, R.id.btn_audio_authe));
		assertEquals(new String(CLIP), stored("voiceCheck", "voicepath", ".amr"));

		click(my, R.id.rel_audio_authe);
		Activity again = Host.next();
		assertEquals("已经录制语音 【已认证】", text(again, R.id.tv_voice_status));
		assertEquals("5'", text(again, R.id.tv_time));
	}

	@Test
	public void voiceUnderThreeSecondsIsDroppedAndStopsItselfAtThirty() throws Exception {
		signIn(newUser("13800000004", "secret1", "1", "小美"), "1");
		Activity voice = Host.start(VoiceAutheActivity.class);
		hold(voice, 2);
		assertEquals("录音时间太短，最少3秒钟！", toast());
		assertEquals(View.GONE, voice.findViewById(R.id.btn_submit).getVisibility());

		hold(voice, 31);
		assertEquals("30'", text(voice, R.id.tv_time));
		assertEquals(View.VISIBLE, voice.findViewById(R.id.btn_submit).getVisibility());
	}

	/** The device's media scanner, which a camera request for a file: address goes through (target SDK 22). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		// @formatter:on
	}

	@Test
	public void womanSubmitsJobPhoto() throws Exception {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Activity my = myCentre("13800000005", "1");
		click(my, R.id.rel_job_authe);
		Activity choose = Host.next();
		assertEquals(JobChooseActivity.class, choose.getClass());
		click(choose, R.id.rl_job2);
		FragmentActivity job = (FragmentActivity) Host.next();
		assertEquals(JobAuthenActivity.class, job.getClass());

		click(job, R.id.btn_submit);
		PictureMenu menu = (PictureMenu) job.getSupportFragmentManager().findFragmentByTag("JobAuthenActivity");
		click(((ViewGroup) menu.getView()).getChildAt(0));
		Intent camera = shadowOf(job).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream out = new FileOutputStream(menu.mTakePhotoFile);
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(job).receiveResult(camera, Activity.RESULT_OK, null);
		Host.settle();

		DialogFragment done = (DialogFragment) job.getFragmentManager().findFragmentByTag("JobAuthenActivity");
		click(done.getDialog().findViewById(R.id.btn_dlg_confirm));
		assertTrue(job.isFinishing());
		assertEquals("已认证", text(choose, R.id.tv_job_status2));
		assertEquals("已认证", text(my, R.id.btn_job_authe));
		assertEquals("1", api("jobauthCheck", "userid", userId).getJSONObject("obj").getString("jobstatus"));
	}
}
