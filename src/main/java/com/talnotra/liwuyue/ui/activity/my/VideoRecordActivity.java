/*
 * Records a short video with the camera and microphone, then uploads it and submits it as video
 * verification. The surface callback opens the camera and preview, the record button toggles
 * startRecording and stopRecording, and RecordCountDownTimer stops recording when the limit is
 * reached. The camera is shared with MediaRecorder by unlocking it before recording and locking it
 * back in releaseRecorder. Submitting reads the file, uploads it with FileUploadUtil, and on
 * UPLOAD_SUCCESS posts uploadVedio with the returned file name.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.FileUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.FileUploadUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 录制认证视频（最长10秒）：用摄像头和麦克风录到 LiWuYue/My_Video.mp4，上传文件服务器后提交 uploadVedio。
 * fromTag 为 "videoAuthen" 时提交后进入视频认证状态页，为 "register" 时回到注册流程。
 */
@SuppressLint("HandlerLeak")
public class VideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {

	/**
	 * 10,000 ms; the timer ticks once a second within it.
	 */
	private static final long RECORD_TIME_MAX = 1000 * 10;// 录制时长最大值

	private VideoRecordActivity mActivity = this;
	private SurfaceView mSurfaceView;
	private TextView timeTv;
	private Button recordBtn;
	private Button submitBtn;

	private String fromTag;
	private Camera mCamera;
	/**
	 * Set when a front camera is found; chooses the orientation hint for the recording.
	 */
	private boolean isFrontCamera;
	private MediaRecorder mMediaRecorder;
	/**
	 * Created anew by each startRecording and read by stopRecording and uploadVideo.
	 */
	private File mVideoFile;
	/**
	 * Becomes true only after the recorder has started, and guards each path that calls
	 * stopRecording.
	 */
	private boolean isRecording = false;
	private RecordCountDownTimer mRecordCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record);
	}

	@Override
	protected void findViews() {
		super.findViews();
		mSurfaceView = (SurfaceView) findViewById(R.id.sv_video_preview);
		timeTv = (TextView) findViewById(R.id.tv_video_time);
		recordBtn = (Button) findViewById(R.id.btn_video_record);
		submitBtn = (Button) findViewById(R.id.btn_video_submit);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.added_video_record_title);
		isCountPage = true;
		fromTag = getIntent().getStringExtra("fromTag");
		mRecordCountDownTimer = new RecordCountDownTimer(RECORD_TIME_MAX, 1000);
		// The camera preview starts once the surface exists.
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		recordBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_video_record:
			if (isRecording) {
				stopRecording();
			} else {
				startRecording();
			}
			break;
		case R.id.btn_video_submit:
			uploadVideo();
			break;
		default:
			break;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview needs an existing surface, so the camera is opened here rather than in
		// initDatas.
		openCamera(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Recording stops before the camera is released, since the recorder is using it.
		if (isRecording) {
			stopRecording();
		}
		releaseCamera();
	}

	/**
	 * 打开摄像头（优先前置）并开始预览；没有摄像头时只记录日志，录制仍可进行
	 */
	private void openCamera(SurfaceHolder holder) {
		try {
			// Falls back to camera 0 when no front camera is found; the loop takes the first
			// front-facing one.
			int cameraId = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					cameraId = i;
					isFrontCamera = true;
					break;
				}
			}
			mCamera = Camera.open(cameraId);
			// Rotates the preview 90 degrees for a portrait screen; this does not affect the
			// recorded frames.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			LogUtils.e(mActivity, "摄像头打开失败：" + e.getMessage());
			// A half-opened camera is closed again, leaving mCamera null so startRecording records
			// without setCamera.
			releaseCamera();
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startRecording() {
		mVideoFile = FileUtils.createMediaFile(this, 3, MediaFilesUtil.FILE_DIRECTORY, MediaFilesUtil.VIDEO_FILE_NAME);
		try {
			mMediaRecorder = new MediaRecorder();
			if (mCamera != null) {
				// The camera must be unlocked before setCamera so the recorder can use it;
				// releaseRecorder locks it back.
				mCamera.unlock();
				mMediaRecorder.setCamera(mCamera);
			}
			// Sources, then format, then encoders and sizes, all before prepare().
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			// Fixed 640x480 at 1,048,576 bits per second; ten seconds of video is about 1.3 MB
			// before audio.
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			// Written as rotation metadata so players show the video upright in portrait; front
			// and back sensors are typically mounted opposite ways, hence 270 versus 90.
			mMediaRecorder.setOrientationHint(isFrontCamera ? 270 : 90);
			mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
			mMediaRecorder.setPreviewDisplay(mSurfaceView.getHolder().getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (Exception e) {
			// Without a working recorder the screen stays in the idle state.
			LogUtils.e(mActivity, "视频录制启动失败：" + e.getMessage());
			// Also locks the camera back so the preview continues.
			releaseRecorder();
			ToastUtils.shortToast(mActivity, "视频录制启动失败，请重试！");
			return;
		}
		// State changes only after start succeeded; the submit button is hidden so nothing is sent
		// while the file is being rewritten.
		isRecording = true;
		submitBtn.setVisibility(View.GONE);
		recordBtn.setText(R.string.added_video_record_stop);
		mRecordCountDownTimer.start();
	}

	/**
	 * 停止录制；录到的文件有内容时记下路径并显示提交按钮
	 */
	private void stopRecording() {
		// Cancelling first keeps onFinish from calling stop a second time.
		mRecordCountDownTimer.cancel();
		isRecording = false;
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded; the file check below handles that.
				LogUtils.e(mActivity, "视频录制停止失败：" + e.getMessage());
			}
			releaseRecorder();
		}
		recordBtn.setText(R.string.added_video_record_start);
		timeTv.setText("");

		// A zero-length file, e.g. from a stop right after start, gets a toast and the submit
		// button stays hidden.
		if (mVideoFile != null && mVideoFile.length() > 0) {
			SharedPrefsUtil.getInstance(mActivity).setString("myVideoPath", mVideoFile.getAbsolutePath());
			submitBtn.setVisibility(View.VISIBLE);
		} else {
			ToastUtils.shortToast(mActivity, "视频录制失败，请重新录制！");
		}
	}

	private void releaseRecorder() {
		if (mMediaRecorder != null) {
			// reset returns the recorder to its idle state before it is freed.
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		if (mCamera != null) {
			try {
				// Takes the camera back from the recorder so the preview can go on.
				mCamera.lock();
			} catch (RuntimeException e) {
				LogUtils.e(mActivity, "摄像头锁定失败：" + e.getMessage());
			}
		}
	}

	/**
	 * 上传视频文件，成功后 mUploadHandler 收到服务器上的文件名
	 */
	private void uploadVideo() {
		// The whole file is read into memory before upload.
		byte[] datas = FileUtils.getByteArrayFromSD(mVideoFile.getAbsolutePath());
		if (datas == null || datas.length == 0) {
			ToastUtils.shortToast(mActivity, "视频文件不存在，请重新录制！");
			return;
		}
		showProgressDialog(this, null, "0");
		FileUploadUtil.getInstance().initAndUploadFile(mActivity, 3, datas, null, null, mUploadHandler);
	}

	Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message what counts as a failure.
			if (msg.what == FileUploadUtil.UPLOAD_SUCCESS) {
				doSubmitVideo((String) msg.obj);
			} else {
				dismissProgress();
				ToastUtils.shortToast(mActivity, "视频上传失败！");
			}
		}
	};

	/**
	 * 提交视频认证；视频的截图和视频共用上传后的文件名
	 */
	private void doSubmitVideo(String videoName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", SharedPrefsUtil.getInstance(mActivity).getString("userId", ""));
		params.put("vediopath", videoName);
		params.put("vedioicon", videoName);
		String url = AppRequest.getAbsoluteUrl("uploadVedio");
		MapRequest request = new MapRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				LogUtils.d(mActivity, "提交视频认证：" + response);
				dismissProgress();
				// An empty JSON object is treated as a bad response, the same as null.
				if (response == null || response.length() == 0) {
					ToastUtils.shortToast(mActivity, R.string.response_exception);
					return;
				}
				if (StringUtils.equals("1", response.optString("status"))) {
					ToastUtils.shortToast(mActivity, "视频认证提交成功！");
					Intent intent = new Intent("com.talnotra.liwuyue.action.BASIC_INFO");
					intent.putExtra("status", 200);
					sendBroadcast(intent);
					// Only videoAuthen opens the pass page; any other tag, including none, just
					// closes this screen after the broadcast.
					if (StringUtils.equals("videoAuthen", fromTag)) {
						startActivity(VideoAuthenPassActivity.class);
					}
					// "register" returns to RegisterActivity5, which started this screen.
					finish();
				} else {
					String failDescribe = response.optString("describe");
					ToastUtils.shortToast(mActivity, StringUtils.isEmpty(failDescribe) ? "视频认证提交失败！" : failDescribe);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgress();
				showError(error);
			}
		});
		AppRequest.request(this, request);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops recording and keeps what was recorded so far.
		if (isRecording) {
			stopRecording();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks from touching views after destruction; releaseRecorder runs
		// before releaseCamera so its lock call reaches a camera that is still open, and both
		// release methods check for null.
		mRecordCountDownTimer.cancel();
		releaseRecorder();
		releaseCamera();
	}

	/**
	 * 显示剩余秒数，到10秒自动停止录制
	 */
	class RecordCountDownTimer extends CountDownTimer {
		public RecordCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left, e.g. 9,400 ms shows 9'.
			timeTv.setText(millisUntilFinished / 1000 + "'");
		}

		@Override
		public void onFinish() {
			// The check avoids a second stop when stopRecording already ran.
			if (isRecording) {
				stopRecording();
			}
		}
	}
}
