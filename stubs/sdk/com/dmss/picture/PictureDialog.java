package com.dmss.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;

/**
 * Stand-in for the dmss picture picker dialog (not served by any registry): 拍照 / 从相册选择 / 取消.
 * Results go to the activity's onActivityResult: 1001 the camera wrote mTakePhotoFile, 1002 the
 * gallery pick (data.getData()), 1003 the crop wrote mCropPhotoFile.
 */
public class PictureDialog extends DialogFragment implements View.OnClickListener {
	private static final String[] ITEMS = { "拍照", "从相册选择", "取消" };
	public File mTakePhotoFile;
	/** 只在newInstance的crop为true时有 */
	public File mCropPhotoFile;

	public static PictureDialog newInstance(Activity activity, boolean crop) {
		return init(new PictureDialog(), activity, crop);
	}

	static <T extends PictureDialog> T init(T dialog, Activity activity, boolean crop) {
		File dir = activity.getExternalCacheDir();
		if (dir == null) {
			dir = activity.getCacheDir();
		}
		String name = "IMG_" + System.currentTimeMillis();
		dialog.mTakePhotoFile = new File(dir, name + ".jpg");
		if (crop) {
			dialog.mCropPhotoFile = new File(dir, name + "_crop.jpg");
		}
		dialog.setStyle(STYLE_NO_TITLE, 0);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < ITEMS.length; i++) {
			Button button = new Button(getActivity());
			button.setText(ITEMS[i]);
			button.setTag(i);
			button.setOnClickListener(this);
			layout.addView(button, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return layout;
	}

	@Override
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		case 0:
			start(getActivity(), new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTakePhotoFile)), 1001);
			break;
		case 1:
			start(getActivity(), new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), 1002);
			break;
		default:
			dismiss();
			break;
		}
	}

	/** 把图片裁成正方形，写入mCropPhotoFile */
	public void cropPictures(Activity activity, Uri uri) {
		start(activity, new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*").putExtra("crop", "true")
				.putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("return-data", false)
				.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropPhotoFile)), 1003);
	}

	/** 关闭对话框；经由对话框的onDismiss不受"状态已保存"限制，可在onActivityResult里调用 */
	public void dismissDialog() {
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	/** 由activity自己发起，结果以原请求码回到它的onActivityResult */
	private static void start(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可用的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
