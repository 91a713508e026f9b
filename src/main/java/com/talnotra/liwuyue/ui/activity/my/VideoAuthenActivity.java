/*
 * Shows the video-verification intro page; its one button opens VideoRecordActivity with a fromTag
 * extra of "videoAuthen".
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;

/**
 * 视频认证（未认证）
 * 
 */
public class VideoAuthenActivity extends BaseActivity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_video_authen);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.video_authen_title);
		isCountPage = true;
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
		
		// Besides the back action set by doReturn, this is the only control this screen listens
		// to.
		findViewById(R.id.btn_start_authen).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start_authen:// 开始认证
			Intent intent = new Intent(this, VideoRecordActivity.class);
			// The recorder receives this literal; any code that reads fromTag must compare against
			// "videoAuthen" exactly.
			intent.putExtra("fromTag", "videoAuthen");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
