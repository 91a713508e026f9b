package com.dmss.picture;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/** Stand-in for the dmss picture picker menu (not served by any registry): PictureDialog's choices at the bottom of the screen. */
public class PictureMenu extends PictureDialog {

	public static PictureMenu newInstance(Activity activity, boolean crop) {
		return init(new PictureMenu(), activity, crop);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
