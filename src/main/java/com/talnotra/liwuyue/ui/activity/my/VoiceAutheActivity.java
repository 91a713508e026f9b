/*
 * Lets the user record a voice clip by long-pressing a button, play it back and submit it for
 * voice verification. On setup it asks the server's voiceCheck endpoint for the current state; if
 * a clip exists, the playback row is shown with its length. A long press starts MediaRecorder on a
 * temp file and a 30 s countdown. A finger lift, cancel or the countdown's end calls
 * stopRecording, which posts RECORD_STOP to mRecordHandler; that handler drops clips under 3 s and
 * otherwise keeps the file and prepares playback. Submit uploads the file bytes through
 * FileUploadUtil, whose success message makes doSubmitVoice post the returned name and voiceTime,
 * then broadcast and finish.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.dialog.CommonDialog3;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Suppresses the lint warning raised by the anonymous Handler fields mRecordHandler and
 * mUploadHandler, which keep a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class VoiceAutheActivity extends BaseActivity implements OnClickListener {

	protected static final String TAG = VoiceAutheActivity.class.getSimpleName();
	/**
	 * Lets anonymous listeners pass the activity as a context where this would mean the listener.
	 */
	private VoiceAutheActivity mActivity = this;
	private ImageView recordBgIv;// 透明背景View
	private ImageButton recordIbtn;
	private TextView voiceStatusTv;
	private LinearLayout playLayoutLl;
	private ImageButton playOrStopIbtn;// 暂停/播放按钮
	private TextView timeTv;
	private Button submitBtn;

	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	/**
	 * Points at the temp or kept recording file; it is set to null when recording fails or a
	 * cancelled clip is deleted, and mRecordHandler then skips its work.
	 */
	private File mVoiceFile;
	/**
	 * Holds either the server audio URL from voiceCheck or the local absolute path of a new
	 * recording; it is the source for both playback and upload.
	 */
	private String voiceUrl;// 语音url
	/**
	 * Holds whole seconds as text, from the server's minute field or from a measured recording,
	 * and is shown in timeTv.
	 */
	private String voiceTime;// 语音时间
	private String voiceStatus;// 语音状态

	private RecordCountDownTimer mRecordCountDownTimer;// 录音时间倒计时
	private PlayCountDownTimer mPlayCountDownTimer;// 播放时间倒计时
	/**
	 * Scales from 0 to 1.2 around the view's own centre, so the backdrop pulses outward from the
	 * record button.
	 */
	private final ScaleAnimation mAnimation = new ScaleAnimation(0.f, 1.2f, 0.f, 1.2f, Animation.RELATIVE_TO_SELF,
			0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

	/**
	 * Is the message code by which stopRecording hands finishing work to mRecordHandler on the
	 * main loop.
	 */
	private static final int RECORD_STOP = 100;
	private static final long RECORD_TIME_MIN = 1000 * 3;// 录音时长最小值
	private static final long RECORD_TIME_MAX = 1000 * 30;// 录音时长最大值
	private long recordStartTime;// 录音开始时间
	private long recordStopTime;// 录音停止时间
	/**
	 * Is set only by a long press, so a short tap's ACTION_UP never stops a recorder that was
	 * never started.
	 */
	private boolean isLongClick = false;
	/**
	 * Is set when the 30 s timer has already stopped recording, so the later finger lift does not
	 * stop it a second time.
	 */
	private boolean isRecordTimeMax = false;
	private boolean isPlay = false;// 控制播放状态
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置中间布局
		setContentView(R.layout.my_voice_authe);
	}

	@Override
	protected void findViews() {
		super.findViews();

		recordBgIv = (ImageView) findViewById(R.id.iv_record_bg);
		recordIbtn = (ImageButton) findViewById(R.id.ibtn_record);
		playLayoutLl = (LinearLayout) findViewById(R.id.ll_play_layout);
		voiceStatusTv = (TextView) findViewById(R.id.tv_voice_status);
		playOrStopIbtn = (ImageButton) findViewById(R.id.ibtn_play_or_stop);
		timeTv = (TextView) findViewById(R.id.tv_time);
		submitBtn = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		// 设置当前标题
		setCurrentTitle(R.string.voice_authe_title);
		isCountPage = true;

		mAnimation.setDuration(1000);
		mAnimation.setFillAfter(false);
		// With 1000 ms per pass and 30 repeats in REVERSE mode, the pulse runs 31 s, which covers
		// the longest recording, alternately growing and shrinking.
		mAnimation.setRepeatCount((int) (RECORD_TIME_MAX / 1000));// 重复次数
		mAnimation.setRepeatMode(Animation.REVERSE);// REVERSE 表示反转 RESTART 表示重新开始(重头再来)

		// Ticks every second for 30000 ms; only onFinish has an effect, ending a recording that
		// reaches the maximum.
		mRecordCountDownTimer = new RecordCountDownTimer(RECORD_TIME_MAX, 1000);

		// 获取并展示语音认证状态
		loadingVoiceAuthenStatus();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void setListeners() {
		super.setListeners();

		doReturn();

		recordIbtn.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				isLongClick = true;
				LogUtils.d(mActivity, "是否为长按：" + isLongClick);
				startRecording();

				return false;
			}
		});

		// Returns false so the button still receives the events it needs to detect the long press.
		recordIbtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Ends the recording only if a long press started it and the timer has not already
				// stopped it.
				case MotionEvent.ACTION_UP:
					if (isLongClick) {
						if (!isRecordTimeMax) {
							stopRecording();
						}
					}
					isLongClick = false;
					break;
				// The clip is discarded: stopRecording only posts RECORD_STOP, so the file is
				// deleted and nulled here before the handler runs, and the handler then returns
				// early.
				case MotionEvent.ACTION_CANCEL:
					ToastUtils.shortToast(mActivity, "录音已取消！");
					if (isLongClick && !isRecordTimeMax) {
						stopRecording();
						if (mVoiceFile != null) {
							mVoiceFile.delete();
							mVoiceFile = null;
						}
					}
					isLongClick = false;
					break;
				}
				return false;
			}
		});

		playOrStopIbtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Confirming reads the bytes at voiceUrl and uploads them with type 2; the result comes
		// back through mUploadHandler.
		case R.id.btn_submit:// 提交
			final CommonDialog3 commonDialog3 = CommonDialog3.newInstance("", "语音已录制完成，是否立即上传？", "取消",
					"立即上传");
			commonDialog3.show(getSupportFragmentManager(), TAG);
			commonDialog3.setCancelListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commonDialog3.dismiss();
				}
			});
			commonDialog3.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					byte[] datas = FileUtils.getByteArrayFromSD(voiceUrl);
					FileUploadUtil.getInstance().initAndUploadFile(mActivity, 2, datas, null, null,
							mUploadHandler);
				}
			});

			break;
		case R.id.ibtn_play_or_stop:// 播放暂停按钮
			// isPlay flips with each tap; voice_play_ic is shown while playing and voice_stop_ic
			// while stopped.
			if (isPlay) {
				stopPlay();
				playOrStopIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
				isPlay = false;
			} else {
				startPlay();
				playOrStopIbtn.setBackgroundResource(R.drawable.voice_play_ic);
				isPlay = true;
			}
			break;
		}
	}

	/**
	 * Posts userid to voiceCheck behind a progress dialog. Only a status of "1" with a non-empty
	 * voicestatus other than "0" fills voiceUrl, voiceTime and the play timer and shows the
	 * playback row; other successful replies hide it. A non-"1" status shows describe or a default
	 * message.
	 */
	private void loadingVoiceAuthenStatus() {
		// 显示进度滚动条
		showProgressDialog(this, null, "1");

		String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		String url = AppRequest.getAbsoluteUrl("voiceCheck");

		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "音频认证状态：" + response);
				// 关闭进度滚动条
				dismissProgress();
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
					return;
				}
				String status = response.optString("status");
				if (StringUtils.equals(status, "1")) {

					JSONObject jsonObject = response.optJSONObject("obj");
					if (jsonObject != null) {
						voiceStatus = jsonObject.optString("voicestatus");

						if (!StringUtils.isEmpty(voiceStatus) && !StringUtils.equals("0", voiceStatus)) {// （0：没提交，1：已认证，2，已提交审核，3：认证失败）
							voiceUrl = MediaFilesUtil.getAudioUrl(jsonObject.optString("voicepath"));
							voiceTime = jsonObject.optString("minute");
							// Treats minute as seconds, so "12" gives a 12000 ms play timer; a
							// non-numeric value makes Long.parseLong throw.
							mPlayCountDownTimer = new PlayCountDownTimer(Long.parseLong(voiceTime) * 1000, 1000);
							timeTv.setText(voiceTime + "'");

							// Codes other than 1, 2 and 3 leave the status text as it was.
							if (StringUtils.equals("1", voiceStatus)) {
								voiceStatusTv.setText("已经录制语音 【已认证】");
							} else if (StringUtils.equals("2", voiceStatus)) {
								voiceStatusTv.setText("已经录制语音 【审核中】");
							} else if (StringUtils.equals("3", voiceStatus)) {
								voiceStatusTv.setText("已经录制语音 【认证失败】");
							}

							playLayoutLl.setVisibility(View.VISIBLE);
						} else {
							playLayoutLl.setVisibility(View.GONE);
						}
					} else {
						playLayoutLl.setVisibility(View.GONE);
					}

				} else {
					String failDescribe = response.optString("describe");
					ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
							: failDescribe);
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();// 关闭进度滚动条
				showError(error);
			}
		});

		AppRequest.request(this, request);
	}

	/**
	 * Clears the max flag and creates a temp file, then configures the recorder in the order
	 * MediaRecorder requires: source, format, encoder, output, prepare, start. On any failure the
	 * recorder is released and the file deleted, and the method returns before the animation or
	 * timer starts. A later finger lift then posts RECORD_STOP, and the handler exits because
	 * mVoiceFile is null.
	 */
	private void startRecording() {
		isRecordTimeMax = false;
		mVoiceFile = null;
		try {
			LogUtils.d(mActivity, "startRecording()开始执行！！！");
			mVoiceFile = FileUtils.createMediaFile(this, 2, "LiWuYue", "My_Voice_Temp");
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);

			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setOutputFile(mVoiceFile.getAbsolutePath());
			mMediaRecorder.prepare();
			mMediaRecorder.start();

		} catch (RuntimeException e) {
			e.printStackTrace();
			abortRecording();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			abortRecording();
			return;
		}

		recordBgIv.setVisibility(View.VISIBLE);
		recordBgIv.setAnimation(mAnimation);
		recordIbtn.setBackgroundResource(R.drawable.voice_record_2);
		mAnimation.startNow();

		LogUtils.d(mActivity, "开始录音！！！");
		// Start time that mRecordHandler subtracts from the stop time to measure the clip.
		recordStartTime = System.currentTimeMillis();

		mRecordCountDownTimer.start();
	}

	/**
	 * Runs the finishing work on the main thread after each stop: it ends the pulse, cancels the
	 * max timer and checks the length. For example, a start of 10000 and a stop of 12500 give 2500
	 * ms, below 3000, so the file is deleted. A length of 17800 ms gives voiceTime "17" by integer
	 * division and a 17800 ms play timer.
	 */
	Handler mRecordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == RECORD_STOP) {
				mAnimation.cancel();
				recordBgIv.setVisibility(View.GONE);

				recordStopTime = System.currentTimeMillis();
				mRecordCountDownTimer.cancel();
				if (mVoiceFile == null) {
					return;
				}

				if ((recordStopTime - recordStartTime) < RECORD_TIME_MIN) {
					ToastUtils.shortToast(mActivity, "录音时间太短，最少3秒钟！");
					if (mVoiceFile != null) {
						mVoiceFile.delete();
					}
				} else {
					voiceTime = String.valueOf((recordStopTime - recordStartTime) / 1000);
					// Moves the temp file to the kept name, so the next recording's temp file does
					// not overwrite the accepted clip.
					File voiceFile = FileUtils.createMediaFile(mActivity, 2, "LiWuYue", "My_Voice");
					mVoiceFile.renameTo(voiceFile);
					mVoiceFile = voiceFile;
					voiceUrl = mVoiceFile.getAbsolutePath();
					LogUtils.d(mActivity, "音频文件地址：" + mVoiceFile);

					// 将录音路径存入SharedPreferences中
					SharedPrefsUtil.getInstance(mActivity).setString("myVoicePath", mVoiceFile.getAbsolutePath());

					recordIbtn.setBackgroundResource(R.drawable.voice_record_3);
					timeTv.setText(voiceTime + "'");

					mPlayCountDownTimer = new PlayCountDownTimer((recordStopTime - recordStartTime), 1000);

					playLayoutLl.setVisibility(View.VISIBLE);
					submitBtn.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void stopRecording() {
		try {
			// stop and reset; release and null follow even if stop fails, so a later call skips the recorder.
			if (null != mMediaRecorder) {
				mMediaRecorder.stop();
				mMediaRecorder.reset();
			}
		} catch (RuntimeException stopException) {
			stopException.printStackTrace();
		}
		releaseRecorder();
		// Is sent even when no recorder existed, so the UI reset and the length check still go
		// through the handler.
		mRecordHandler.sendEmptyMessage(RECORD_STOP);
	}

	private void releaseRecorder() {
		if (null != mMediaRecorder) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/**
	 * Undoes a failed start: it frees the recorder and removes the partly created temp file.
	 */
	private void abortRecording() {
		releaseRecorder();
		if (mVoiceFile != null) {
			mVoiceFile.delete();
			mVoiceFile = null;
		}
	}

	class RecordCountDownTimer extends CountDownTimer {
		public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			LogUtils.d(mActivity, "倒计时：" + millisUntilFinished / 1000);
		}

		/**
		 * Sets the flag before stopping, so the touch listener's ACTION_UP and ACTION_CANCEL
		 * branches skip their own stopRecording call.
		 */
		public void onFinish() {
			isRecordTimeMax = true;
			stopRecording();
		}
	}

	/**
	 * Counts down the clip's length during playback and shows the remaining whole seconds each
	 * tick, e.g. 16500 ms left shows 16'. When it finishes, it restores the icon, the full length
	 * and isPlay, as the stop branch of onClick does.
	 */
	class PlayCountDownTimer extends CountDownTimer {
		public PlayCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onTick(long millisUntilFinished) {
			timeTv.setText(millisUntilFinished / 1000 + "'");
		}

		public void onFinish() {
			playOrStopIbtn.setBackgroundResource(R.drawable.voice_stop_ic);
			timeTv.setText(voiceTime + "'");
			stopPlay();
			isPlay = false;
		}
	}

	/**
	 * Registers the uploaded file name and duration for this userid. On status "1" it waits 300
	 * ms, broadcasts the BASIC_INFO action with status 200 and closes the screen; otherwise it
	 * shows describe or a default failure message.
	 */
	protected void doSubmitVoice(final String voiceName) {
		String url = AppRequest.getAbsoluteUrl("uploadVoice");
		String userId = SharedPrefsUtil.getInstance(mActivity).getString("userId", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		params.put("voicepath", voiceName);
		// Sends the length of the last kept recording in whole seconds, the same value shown in
		// timeTv.
		params.put("minute", voiceTime);

		MapRequest request = new MapRequest(Method.POST, url, params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "上传音频： " + response.toString());
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(getApplicationContext(), R.string.response_exception);
					return;
				}
				String status = response.optString("status");
				if (StringUtils.equals(status, "1")) {
					ToastUtils.shortToast(mActivity, "语音认证提交成功！");

					// Volley delivers responses on the main thread, so this Handler posts to the
					// main looper.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
							intent.putExtra("status", 200);
							sendBroadcast(intent);
							finish();
						}
					}, 300);
				} else {
					// 提示语音认证提交失败！
					String failDescribe = response.optString("describe");
					ToastUtils.shortToast(getApplicationContext(), StringUtils.isEmpty(failDescribe) ? "语音认证提交失败！"
							: failDescribe);
				}

			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showError(error);
			}
		});

		AppRequest.request(this, request);
	}

	// 语音文件上传服务器后服务器返回数据
	@SuppressLint("HandlerLeak")
	Handler mUploadHandler = new Handler() {
		// Only UPLOAD_SUCCESS is handled, with msg.obj carrying the name of the uploaded file;
		// other messages are ignored.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == FileUploadUtil.UPLOAD_SUCCESS) {

				String voiceName = (String) msg.obj;
				doSubmitVoice(voiceName);
			}
		};
	};

	/**
	 * Creates a new player for each play. prepareAsync avoids blocking on remote URLs, so playback
	 * and the play countdown begin only in onPrepared. An IOException is only logged, while the
	 * caller still sets isPlay to true.
	 */
	private void startPlay() {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(voiceUrl);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();

					if (mPlayCountDownTimer != null) {
						mPlayCountDownTimer.start();
					}
				}
			});
			mMediaPlayer.prepareAsync();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both parts check for null, so this can run when nothing is playing, as onDestroy and the
	 * play timer's onFinish rely on.
	 */
	private void stopPlay() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mPlayCountDownTimer != null) {
			mPlayCountDownTimer.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancels the record timer so its onFinish cannot call stopRecording after destruction,
		// and removes any pending RECORD_STOP so the handler does not touch views after
		// destruction.
		stopPlay();
		if (mRecordCountDownTimer != null) {
			mRecordCountDownTimer.cancel();
		}
		mRecordHandler.removeMessages(RECORD_STOP);
		releaseRecorder();
	}
}
