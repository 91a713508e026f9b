/*
 * Onboarding pager with four pages, each a GuideFragment built for its index. Each page change
 * makes only the matching slider image visible and shows the enter button only on the last page.
 * Tapping enter opens the first registration screen and finishes this activity, so Back does not
 * return to the guide. BaseActivity's setContentView runs findViews, initDatas and setListeners
 * here, so views and adapter are ready by the end of onCreate.
 */
package com.talnotra.liwuyue.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.account.RegisterActivity1;
import com.talnotra.liwuyue.ui.fragment.GuideFragment;

public class GuideActivity extends BaseActivity {
	
	// 只用长度决定引导页数量
	private static final String[] TABS = new String[4];
	
	private ViewPager mViewPager;
	private ImageButton enterIbtn;
	private ImageView progressSliderIv1;
	private ImageView progressSliderIv2;
	private ImageView progressSliderIv3;
	private ImageView progressSliderIv4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call triggers the BaseActivity hooks below, so every view field is bound before it
		// returns.
		setContentView(R.layout.guide);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		enterIbtn = (ImageButton) findViewById(R.id.ibtn_enter);
		progressSliderIv1 = (ImageView) findViewById(R.id.iv_progress_slider1);
		progressSliderIv2 = (ImageView) findViewById(R.id.iv_progress_slider2);
		progressSliderIv3 = (ImageView) findViewById(R.id.iv_progress_slider3);
		progressSliderIv4 = (ImageView) findViewById(R.id.iv_progress_slider4);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		// Set here so it is already true at the first onResume, which then reports this screen as
		// an analytics page.
		isCountPage=true;
		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		// Only page selection matters, so the scroll callbacks are left empty.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int index) {
				// Index 3 is the last page because TABS has length 4, and only there is the enter
				// button shown. Any other index leaves visibility unchanged.
				switch (index) {
				case 0:
					progressSliderIv1.setVisibility(View.VISIBLE);
					progressSliderIv2.setVisibility(View.INVISIBLE);
					progressSliderIv3.setVisibility(View.INVISIBLE);
					progressSliderIv4.setVisibility(View.INVISIBLE);
					enterIbtn.setVisibility(View.INVISIBLE);
					break;
				case 1:
					progressSliderIv1.setVisibility(View.INVISIBLE);
					progressSliderIv2.setVisibility(View.VISIBLE);
					progressSliderIv3.setVisibility(View.INVISIBLE);
					progressSliderIv4.setVisibility(View.INVISIBLE);
					enterIbtn.setVisibility(View.INVISIBLE);
					break;
				case 2:
					progressSliderIv1.setVisibility(View.INVISIBLE);
					progressSliderIv2.setVisibility(View.INVISIBLE);
					progressSliderIv3.setVisibility(View.VISIBLE);
					progressSliderIv4.setVisibility(View.INVISIBLE);
					enterIbtn.setVisibility(View.INVISIBLE);
					break;
				case 3:
					progressSliderIv1.setVisibility(View.INVISIBLE);
					progressSliderIv2.setVisibility(View.INVISIBLE);
					progressSliderIv3.setVisibility(View.INVISIBLE);
					progressSliderIv4.setVisibility(View.VISIBLE);
					enterIbtn.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
		enterIbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses BaseActivity's startActivity(Class), which builds a plain explicit intent.
				startActivity(RegisterActivity1.class);
				GuideActivity.this.finish();
			}
		});
	}
	
	/**
	 * FragmentPagerAdapter keeps every created fragment in the manager, which suits this small
	 * fixed page count.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {
		
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return GuideFragment.newInstance(position);
		}
		
		@Override
		public int getCount() {
			// The page count comes only from the length of TABS. Adding a page also needs another
			// slider image and switch case.
			return TABS.length;
		}
	}
}
