/*
 * Two-page home screen built on a ViewPager, switched either by tapping the two tab labels or by
 * swiping. TabsAdapter builds the first page from the stored "userSex" preference and the second
 * as a DateListFragment. MyOnPageChangeListener moves the tab indicator and shows the filter
 * button only on the first page. REQUEST_CODE_FILTER is exposed as the request code for the filter
 * screen.
 */
package com.talnotra.liwuyue.ui.activity.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.ui.fragment.homepage.DateListFragment;
import com.talnotra.liwuyue.ui.fragment.homepage.UserMaleFragment;
import com.talnotra.liwuyue.ui.fragment.homepage.UserWomanFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

public class HomepageActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_CODE_FILTER = 1;
	/**
	 * Only its length is read, which fixes the pager at two pages; the entries stay null.
	 */
	private static final String[] TABS = new String[2];
	private ViewPager mViewPager = null;
	private TextView tabUserTv;
	private TextView tabDateTv;
	private ImageView tabIndicatorIv1;
	private ImageView tabIndicatorIv2;
	/**
	 * Set only by tab taps, not by swipes, so it can differ from the page actually shown.
	 */
	private int currentIndex = 0;
	
	/******************************************** 生命周期 start **********************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_tabs);
	}
	
	/****************************** 初始化 start *********************************/

	@Override
	protected void findViews() {
		super.findViews();
		
		tabUserTv = (TextView) findViewById(R.id.tv_tab_user);
		tabDateTv = (TextView) findViewById(R.id.tv_tab_date);
		
		tabIndicatorIv1 = (ImageView) findViewById(R.id.iv_tab_indicator1);
		tabIndicatorIv2 = (ImageView) findViewById(R.id.iv_tab_indicator2);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		
		isCountPage = false;
		
		mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}
	
	@Override 
	protected void setListeners() {
		super.setListeners();

		tabUserTv.setOnClickListener(this);
		tabDateTv.setOnClickListener(this);
		
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_user:
			currentIndex = 0;
			break;
			
		case R.id.tv_tab_date:
			currentIndex = 1;
			break;
			
		default:
			break;
		}
		// Runs for every click, so an unmatched id reapplies the last tapped index.
		mViewPager.setCurrentItem(currentIndex);
	}
	
	/********************************* 自定义 start *************************************/
	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				// A missing preference defaults to "0", giving UserWomanFragment, and any other
				// value yields UserMaleFragment. FragmentPagerAdapter keeps fragments it has
				// created, so the preference is read when the page is first built.
				String sex = SharedPrefsUtil.getInstance(HomepageActivity.this).getString("userSex", "0");
				if (StringUtils.equals("0", sex)) {
					fragment = UserWomanFragment.newInstance();
				} else {
					fragment = UserMaleFragment.newInstance();
				}
				break;
				
			case 1:
				fragment = DateListFragment.newInstance();
				break;

			default:
				break;
			}
			// Positions other than 0 and 1 return null. getCount keeps the pager from asking for
			// them.
			return fragment;
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

	}
	
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				tabIndicatorIv1.setVisibility(View.VISIBLE);
				tabIndicatorIv2.setVisibility(View.GONE);
				// The filter button is looked up by id on each selection and is visible only while
				// the first page is selected.
				findViewById(R.id.ibtn_filter).setVisibility(View.VISIBLE);
				break;
			case 1:
				tabIndicatorIv1.setVisibility(View.GONE);
				tabIndicatorIv2.setVisibility(View.VISIBLE);
				findViewById(R.id.ibtn_filter).setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
		
	}
}
