/*
 * Tests the three authentication flows under My centre: a video recorded, uploaded and played; a
 * voice recorded by holding a button, then submitted; and a woman's job photo taken with the
 * camera and submitted. myCentre sets userId, which stored uses to ask the backend for an uploaded
 * file's name and fetch its bytes over HTTP. Each upload test compares those bytes with what
 * recorded reads from the app's media file. elapse advances time between record start and stop, so
 * holds of 2, 4 or 31 seconds can be timed.
 */
package com.talnotra.liwuyue.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.talnotra.liwuyue.ui.activity.my.JobAuthenActivity;
import com.talnotra.liwuyue.ui.activity.my.JobChooseActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoAuthenActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoAuthenPassActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoPlayActivity;
import com.talnotra.liwuyue.ui.activity.my.VideoRecordActivity;
import com.talnotra.liwuyue.ui.activity.my.VoiceAutheActivity;
import com.talnotra.stub.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 30-32: video, voice and job authentication from My centre, recorded by the device stand-in's recorder.
 * VoiceAutheActivity times the hold with System.currentTimeMillis: instrumenting it makes that read the device clock
 * the test advances.
 */
@Config(instrumentedPackages = "com.talnotra.liwuyue.ui.activity.my.VoiceAutheActivity")
public class AuthenTest extends AppTest {

	/**
	 * Set by myCentre; stored reads it, so stored only works after myCentre has run.
	 */
	private String userId;

	/** Signs a new user in and opens the "my" tab. */
	private Activity myCentre(String phone, String sex) throws Exception {
		userId = newUser(phone, "secret1", sex, "小林");
		signIn(userId, sex);
		return Host.tab(Host.start(MainActivity.class), "my");
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The bytes the file host stores under a name given in the backend's check reply. */
	private byte[] stored(String check, String field, String suffix) throws Exception {
		// check names the backend query, and field the key in its obj that holds the stored file's
		// name.
		String name = api(check, "userid", userId).getJSONObject("obj").getString(field);
		InputStream in = new URL("http://files.app.example/" + name + suffix).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies byte by byte until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			out.write(b);
		}
		return out.toByteArray();
	}

	/** The clip the device recorded into the app's media file, as the app's upload reads it. */
	private static byte[] recorded(int type, String name) {
		// type and name choose the media file; the tests use 3 with My_Video and 2 with My_Voice.
		return FileUtils.getByteArrayFromSD(FileUtils.createMediaFile(Host.app(), type, "LiWuYue", name).getPath());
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

		View recordButton = record.findViewById(R.id.btn_video_record);
		// Starting and stopping back to back with no time between gives the failure toast and
		// keeps submit hidden.
		recordButton.performClick(); // started, and stopped at once: nothing recorded
		click(recordButton);
		assertEquals("视频录制失败，请重新录制！", toast());
		assertEquals(View.GONE, record.findViewById(R.id.btn_video_submit).getVisibility());
		click(record, R.id.btn_video_record);
		// Four seconds between start and stop give a usable clip.
		elapse(4);
		click(record, R.id.btn_video_record);
		click(record, R.id.btn_video_submit);
		assertEquals("视频认证提交成功！", toast());
		assertTrue(record.isFinishing());
		Activity pass = Host.next();
		assertEquals(VideoAuthenPassActivity.class, pass.getClass());
		assertEquals("视频认证【已认证】", text(pass, R.id.tv_video_status));
		// My centre's status changes without being reopened.
		assertEquals("已认证", text(my, R.id.btn_video_authe));
		byte[] clip = recorded(3, "My_Video");
		// A non-empty recording that must be byte-equal to the copy the file host stores.
		assertTrue(clip.length > 0);
		assertArrayEquals(clip, stored("vedioCheck", "vediopath", ".mp4"));
		click(my, R.id.rel_video_authe);
		// Once verified, the entry opens the pass screen directly.
		assertEquals(VideoAuthenPassActivity.class, Host.next().getClass());

		click(pass, R.id.ibtn_video_play);
		Activity play = Host.next();
		assertEquals(VideoPlayActivity.class, play.getClass());
		// The player's URL is built the same way stored builds it.
		String url = "http://files.app.example/" + api("vedioCheck", "userid", userId).getJSONObject("obj").getString("vediopath") + ".mp4";
		// ShadowMediaPlayer needs media info for a data source before it can play it: 5000 ms
		// duration, no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
		click(play, R.id.ibtn_play_or_stop);
		// After the tap the play/stop button is disabled.
		assertFalse(play.findViewById(R.id.ibtn_play_or_stop).isEnabled());
	}

	/** Holds the record button for the given seconds. */
	private static void hold(Activity voice, long seconds) throws Exception {
		View button = voice.findViewById(R.id.ibtn_record);
		// The long click starts recording; the touch-up after elapse stops it.
		button.performLongClick();
		elapse(seconds);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Runs the work posted by the stop, such as the toast.
		Host.settle();
	}

	@Test
	public void voiceIsHeldRecordedAndSubmitted() throws Exception {
		Activity my = myCentre("13800000003", "0");
		click(my, R.id.rel_audio_authe);
		FragmentActivity voice = (FragmentActivity) Host.next();
		assertEquals(VoiceAutheActivity.class, voice.getClass());
		assertEquals(View.GONE, voice.findViewById(R.id.ll_play_layout).getVisibility());

		hold(voice, 4);
		// A 4-second hold is shown as 4'.
		assertEquals("4'", text(voice, R.id.tv_time));
		click(voice, R.id.btn_submit);
		// The submit confirmation is a support dialog tagged VoiceAutheActivity; its confirm
		// uploads the clip.
		android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment) voice
				.getSupportFragmentManager().findFragmentByTag("VoiceAutheActivity");
		click(confirm.getDialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("语音认证提交成功！", toast());
		// Settles first, so the finish after the upload has happened before it is checked.
		Host.settle();
		assertTrue(voice.isFinishing());
		assertEquals("已认证", text(my, R.id.btn_audio_authe));
		byte[] clip = recorded(2, "My_Voice");
		assertTrue(clip.length > 0);
		assertArrayEquals(clip, stored("voiceCheck", "voicepath", ".amr"));

		click(my, R.id.rel_audio_authe);
		Activity again = Host.next();
		assertEquals("已经录制语音 【已认证】", text(again, R.id.tv_voice_status));
		// The reopened screen shows the stored length.
		assertEquals("4'", text(again, R.id.tv_time));
	}

	@Test
	public void voiceUnderThreeSecondsIsDroppedAndStopsItselfAtThirty() throws Exception {
		signIn(newUser("13800000004", "secret1", "1", "小美"), "1");
		Activity voice = Host.start(VoiceAutheActivity.class);
		// 2 seconds is under the 3-second minimum: a toast, and submit stays hidden.
		hold(voice, 2);
		assertEquals("录音时间太短，最少3秒钟！", toast());
		assertEquals(View.GONE, voice.findViewById(R.id.btn_submit).getVisibility());

		// A 31-second hold is capped: recording stops itself at 30, shown as 30'.
		hold(voice, 31);
		assertEquals("30'", text(voice, R.id.tv_time));
		assertEquals(View.VISIBLE, voice.findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void aTooShortSecondTakeKeepsTheFirstVoiceForTheUpload() throws Exception {
		Activity my = myCentre("13800000006", "0");
		click(my, R.id.rel_audio_authe);
		FragmentActivity voice = (FragmentActivity) Host.next();
		hold(voice, 4);
		// The first take's bytes are read before the too-short retake.
		byte[] clip = recorded(2, "My_Voice");
		hold(voice, 2);
		assertEquals("录音时间太短，最少3秒钟！", toast());
		click(voice, R.id.btn_submit);
		android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment) voice
				.getSupportFragmentManager().findFragmentByTag("VoiceAutheActivity");
		click(confirm.getDialog().findViewById(R.id.btn_dlg_confirm));
		assertEquals("语音认证提交成功！", toast());
		// The upload carries the first take and its 4-second length.
		assertArrayEquals(clip, stored("voiceCheck", "voicepath", ".amr"));
		assertEquals("4", api("voiceCheck", "userid", userId).getJSONObject("obj").getString("minute"));
	}

	@Test
	public void aCancelledTouchOnTheRecordButtonIsOnlyToldCancelled() throws Exception {
		signIn(newUser("13800000007", "secret1", "1", "小美"), "1");
		Activity voice = Host.start(VoiceAutheActivity.class);
		elapse(4); // a while on the screen before the touch
		View button = voice.findViewById(R.id.ibtn_record);
		// DOWN then CANCEL with no long press gives only the cancelled toast, not a too-short
		// toast based on the time spent on screen.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		Host.settle();
		assertEquals("录音已取消！", toast());
		assertEquals(View.GONE, voice.findViewById(R.id.btn_submit).getVisibility());
	}

	@Test
	public void womanSubmitsJobPhoto() throws Exception {
		Activity my = myCentre("13800000005", "1");
		click(my, R.id.rel_job_authe);
		Activity choose = Host.next();
		assertEquals(JobChooseActivity.class, choose.getClass());
		// The second job row opens JobAuthenActivity.
		click(choose, R.id.rl_job2);
		FragmentActivity job = (FragmentActivity) Host.next();
		assertEquals(JobAuthenActivity.class, job.getClass());

		click(job, R.id.btn_submit);
		PictureMenu menu = (PictureMenu) job.getSupportFragmentManager().findFragmentByTag("JobAuthenActivity");
		// Child 0 of the picture menu starts the camera, as the capture action asserted next
		// shows.
		click(((ViewGroup) menu.getView()).getChildAt(0));
		Intent camera = shadowOf(job).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Acts as the camera: writes a 300×400 JPEG to the EXTRA_OUTPUT path, then returns
		// RESULT_OK.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(job).receiveResult(camera, Activity.RESULT_OK, null);
		Host.settle();

		// This dialog is in the framework fragment manager, unlike the support one that held the
		// menu.
		DialogFragment done = (DialogFragment) job.getFragmentManager().findFragmentByTag("JobAuthenActivity");
		click(done.getDialog().findViewById(R.id.btn_dlg_confirm));
		assertTrue(job.isFinishing());
		assertEquals("已认证", text(choose, R.id.tv_job_status2));
		assertEquals("已认证", text(my, R.id.btn_job_authe));
		// The backend records jobstatus 1 after the submission.
		assertEquals("1", api("jobauthCheck", "userid", userId).getJSONObject("obj").getString("jobstatus"));
	}
}
