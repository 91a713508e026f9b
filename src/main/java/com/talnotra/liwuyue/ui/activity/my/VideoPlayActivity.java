/*
 * Plays one video, named by the "videoUrl" intent extra, on a surface view. Each tap of the play
 * button resets the single MediaPlayer, configures it and prepares it asynchronously. Once it is
 * prepared, playback starts along with a five-second countdown that disables the button and shows
 * the seconds left. When the countdown ends, the button is re-enabled and the label returns to the
 * full time. onDestroy cancels the timer and releases the player.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

/**
 * 播放已发布的视频
 * 
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * With TOTLA_TIME this gives a tick every second for five seconds; the countdown length is
	 * fixed and does not follow the video's duration.
	 */
	private static final long INTERVAL_TIME = 1000;
	private static final long TOTLA_TIME = 5000;
	private SurfaceView mSurfaceView;
	private TextView timeTv;
	private ImageButton playOrStopIbtn;
	private String videoUrl;
	private PlayCountDownTimer mCountDownTimer;
	private MediaPlayer mediaPlayer;
	
	private static final String TAG = VideoPlayActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_play);
	}

	@Override
	protected void findViews() {
		super.findViews();
		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		timeTv = (TextView) findViewById(R.id.tv_time);
		playOrStopIbtn = (ImageButton) findViewById(R.id.ibtn_play_or_stop);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		isCountPage = true;
		mediaPlayer = new MediaPlayer();
		// Fixes the surface buffer at 320 by 240 pixels, whatever size the view has.
		mSurfaceView.getHolder().setFixedSize(320, 240);
		
		Intent intent = getIntent();
		// Without the extra, videoUrl stays null and is passed as null to
		// MediaFilesUtil.getVideoUrl on play.
		if (intent.hasExtra("videoUrl")) {
			videoUrl = intent.getStringExtra("videoUrl");
		}
		
		mCountDownTimer = new PlayCountDownTimer(TOTLA_TIME, INTERVAL_TIME);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		playOrStopIbtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls that would touch the views of a
		// destroyed activity.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulled after release so the player is not released twice.
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_play_or_stop:
			playVideo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 播放视频
	 */
	private void playVideo() {
		try {
			// reset returns the player to its idle state, so every tap, including a replay, sets
			// it up from scratch.
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDisplay(mSurfaceView.getHolder());
			mediaPlayer.setDataSource(MediaFilesUtil.getVideoUrl(videoUrl));
			// prepareAsync() returns at once; playback starts when the source is ready.
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					mCountDownTimer.start();
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			LogUtils.d(TAG, String.valueOf(e.getMessage()));
			e.printStackTrace();
		}
	}
	
	// 播放视频计时器
	class PlayCountDownTimer extends CountDownTimer {
		public PlayCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. a tick with 4990 ms left shows 4'.
			timeTv.setText(millisUntilFinished / 1000 + "'");
			playOrStopIbtn.setBackgroundResource(R.drawable.video_play_ic);
			// Disabling the button during the countdown stops taps from resetting the player
			// mid-play.
			playOrStopIbtn.setClickable(false);
			playOrStopIbtn.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// TOTLA_TIME / 1000 = 5, so the label resets to 5'.
			timeTv.setText((TOTLA_TIME / 1000) + "'");
			playOrStopIbtn.setBackgroundResource(R.drawable.video_stop_ic);
			playOrStopIbtn.setClickable(true);
			playOrStopIbtn.setEnabled(true);
		}
	}
}
