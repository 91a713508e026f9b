/*
 * Shows the static About screen. Two text views are filled from HTML string resources, and a long
 * press on the version label shows a toast with a fixed version string.
 */
package com.talnotra.liwuyue.ui.activity.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

/**
 * 
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity {

	protected static final String TAG = AboutActivity.class.getSimpleName();

	private TextView contentTv1, contentTv2, versionTv;
	private AboutActivity mActivity = AboutActivity.this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_about);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		contentTv1 = (TextView)findViewById(R.id.tv_content1);
		contentTv2 = (TextView)findViewById(R.id.tv_content2);
		//长按显示版本号
		versionTv = (TextView)findViewById(R.id.tv_version);
		versionTv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long click unconsumed, so other long-click handling
				// for the view can still run.
				ToastUtils.LongToast(mActivity, "当前版本号: 1.0.4(5)release");
				return false;
			}
		});
		
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.about_title);
		isCountPage = true;
		// Html.fromHtml turns the markup in the string resources into styled text for the views.
		contentTv1.setText(Html.fromHtml(getString(R.string.about_content_1)));
		contentTv2.setText(Html.fromHtml(getString(R.string.about_content_2)));
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
	}

}
