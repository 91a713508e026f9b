/*
 * Loads a chosen image file on a background thread, scaled to the UI size and rotated by an
 * optional angle, and compresses it to a byte array. Back on the UI thread the bytes are handed to
 * FileUploadUtil.initAndUploadFile as an image upload, which reports its result through the
 * caller's Handler. The decoded bitmap is then recycled, and the ImageView, if it still exists,
 * shows the original file by path. When no bytes were produced, the Handler gets UPLOAD_FAILURE
 * straight away. The imagePath and bitmap fields carry state from doInBackground to onPostExecute.
 */
package com.talnotra.liwuyue.util.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.talnotra.appbase.global.AppConfig;
import com.talnotra.appbase.utils.AppUtils;
import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.appbase.utils.ImageUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.liwuyue.R;

import java.lang.ref.WeakReference;

/**
 * 图片选择异步处理：压缩、上传并显示所选图片
 */
public class BitmapAsyncTask extends AsyncTask<String, Void, byte[]> {

	private static final String TAG = BitmapAsyncTask.class.getSimpleName();

	private Handler mHandler;
	private Activity mActivity;
	private String imagePath = null;
	private Bitmap bitmap = null;
	/**
	 * Held weakly so a pending task does not keep the view alive, so get() may return null by
	 * onPostExecute.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapAsyncTask(Activity activity, ImageView imageView, Handler handler) {
		super();
		this.mActivity = activity;
		imageViewReference = new WeakReference<ImageView>(imageView);
		this.mHandler = handler;
	}

	@Override
	protected byte[] doInBackground(String... params) {
		byte[] datas = null;
		// params[0] is required; calling execute() with no arguments throws here on the background
		// thread.
		imagePath = params[0];// 图片路径
		int degree = 0;
		if (params.length >= 2) {
			// The optional second argument must be an integer string, or parseInt throws
			// NumberFormatException.
			degree = Integer.parseInt(params[1]);// 图片需要旋转的角度
		}

		// 1.按界面宽高获取图片，旋转90度时宽高互换
		if (degree % 180 == 0) {
			// For 0 or 180 degrees the UI width and height are requested as is; for 90 or 270 they
			// are swapped so the picture fits once rotated. For example, 90 % 180 = 90, which
			// takes the else branch.
			bitmap = ImageUtils.getBitmap("file://" + imagePath, AppConfig.UI_WIDTH, AppConfig.UI_HEIGHT);
		} else {
			bitmap = ImageUtils.getBitmap("file://" + imagePath, AppConfig.UI_HEIGHT, AppConfig.UI_WIDTH);
		}
		// 2.选择图片之后，按选择图片的角度旋转图片
		if (degree != 0) {
			bitmap = ImageUtils.rotaingImageView(bitmap, degree);
		}

		LogUtils.d(TAG, "Bitmap：" + bitmap);
		// 3.质量压缩
		if (bitmap != null) {
			// A null bitmap leaves datas null, which onPostExecute treats as a failure.
			datas = ImageUtils.compressImage(bitmap, AppUtils.IMG_QUALITY);
		}

		return datas;
	}

	@Override
	protected void onPostExecute(byte[] datas) {
		super.onPostExecute(datas);
		if (datas != null) {
			// 1 = 图片文件
			FileUploadUtil.getInstance().initAndUploadFile(mActivity, 1, datas, null, null, mHandler);

			// 释放资源
			if (bitmap != null && !bitmap.isRecycled()) {
				// Only the byte array is needed from here on, because the view reloads the image
				// from its path.
				bitmap.recycle();
				bitmap = null;
				System.gc(); // 系统回收
			}

			// 显示并更新图片
			final ImageView imageView = imageViewReference.get();
			if (imageView != null) {

				// 选择的SDCard中的图片显示在相应的ImageView中
				imagePath = MediaFilesUtil.getImagePathFromSDCard(imagePath);
				// def_img is passed for all three placeholder slots of the loader.
				ImageLoaderUtils.getInstance(mActivity).displayImage(imagePath, imageView, R.drawable.def_img, R.drawable.def_img, R.drawable.def_img);
			}
		} else {
			mHandler.sendEmptyMessage(FileUploadUtil.UPLOAD_FAILURE);
		}
	}
}
