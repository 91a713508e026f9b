/*
 * Shows one page of the guide, a full-size picture of one of four drawables chosen by the page
 * index. newInstance stores the index both in a field and in the arguments, and onCreate reads it
 * back from the arguments. The layout id is set in onCreate so that BaseFragment can inflate it in
 * onCreateView, and initDatas turns off page analytics and loads the picture into the view that
 * findViews located.
 */
package com.talnotra.liwuyue.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.ImageView;

import com.talnotra.appbase.utils.ImageLoaderUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;

@SuppressLint("ValidFragment")
public class GuideFragment extends BaseFragment {

	private ImageView guideImgIv;
	/**
	 * Page index; 0 to 3 select a picture in initDatas.
	 */
	int currentPage = 0;

	public GuideFragment() {
	}

	/**
	 * The page index is also written to the fragment arguments, so a re-created page reads it back.
	 */
	private GuideFragment(int currentPage) {
		this.currentPage = currentPage;
	}

	public static GuideFragment newInstance(int currentPage) {
		GuideFragment fragment = new GuideFragment(currentPage);
		Bundle bundle = new Bundle();
		// The system re-creates the fragment through the public no-argument constructor, and only
		// this argument carries the index across.
		bundle.putInt("currentPage", currentPage);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the field keeps its current value, which is 0 for a re-created
		// instance.
		if (getArguments() != null) {
			currentPage = getArguments().getInt("currentPage");
		}
		// Must happen here because BaseFragment inflates the stored id in onCreateView, which runs
		// after onCreate.
		setContentLayout(R.layout.guide_item);
	}

	@Override
	protected void findViews() {
		super.findViews();

		guideImgIv = (ImageView) rootView.findViewById(R.id.iv_guide_img);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		// Set before onResume runs, so this page never sends analytics page start or end events.
		isCountPage = false;

		String imgPath = null;
		// An index outside 0 to 3 leaves imgPath null, and it is passed to the image loader as is.
		switch (currentPage) {
		case 0:
			imgPath = MediaFilesUtil.getImagePathFromDrawable(R.drawable.guide_bg1);
			break;
		case 1:
			imgPath = MediaFilesUtil.getImagePathFromDrawable(R.drawable.guide_bg2);
			break;
		case 2:
			imgPath = MediaFilesUtil.getImagePathFromDrawable(R.drawable.guide_bg3);
			break;
		case 3:
			imgPath = MediaFilesUtil.getImagePathFromDrawable(R.drawable.guide_bg4);
			break;
		}

        ImageLoaderUtils.getInstance(getActivity()).displayBigImage(imgPath, guideImgIv, 0, 0, 0);
	}

}
