/*
 * Two-tab gift screen whose tab labels and fragments depend on the sex code read from shared
 * preferences. Code "0", which is also used when none is stored, gives the send and stock tabs,
 * and any other value gives the received and wish tabs. Tab clicks move the ViewPager and page
 * changes toggle the tab indicators, so both follow taps and swipes.
 */
package com.talnotra.liwuyue.ui.activity.my;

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
import com.talnotra.liwuyue.ui.fragment.my.GiftMSendFragment;
import com.talnotra.liwuyue.ui.fragment.my.GiftMStockFragment;
import com.talnotra.liwuyue.ui.fragment.my.GiftWReceivedFragment;
import com.talnotra.liwuyue.ui.fragment.my.GiftWWishFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

/**
 * 我的礼物
 * 
 */
public class MyGiftActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance of this activity; it is set in initDatas and read
	 * by TabsAdapter.getItem, which needs it set first.
	 */
	private static String currentUserSex; // 当前用户性别

	private int currentIndex = 0; // 当前Tab点

	/**
	 * Only its length is read, as the page count of two.
	 */
	private static final String[] TAB_CONTENTS = new String[2]; // Tab内容

	private TextView tabTextTv1, tabTextTv2;
	private ImageView tabIndicatorIv1, tabIndicatorIv2;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_tab_with_title_2);
	}

	@Override
	protected void findViews() {
		super.findViews();

		tabTextTv1 = (TextView) findViewById(R.id.tv_tab_text1);
		tabIndicatorIv1 = (ImageView) findViewById(R.id.iv_tab_indicator1);
		tabTextTv2 = (TextView) findViewById(R.id.tv_tab_text2);
		tabIndicatorIv2 = (ImageView) findViewById(R.id.iv_tab_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);

	}

	@Override
	protected void initDatas() {
		super.initDatas();

		setCurrentTitle(R.string.my_gift_title);

		isCountPage = false;

		// The labels here and the fragments in getItem test this same value, so each tab's text
		// and its page come from the same branch.
		currentUserSex = SharedPrefsUtil.getInstance(this).getString("userSex", "0");
		if (StringUtils.equals(currentUserSex, "0")) {
			tabTextTv1.setText("送出礼物");
			tabTextTv2.setText("库存礼物");
		} else {
			tabTextTv1.setText("收到礼物");
			tabTextTv2.setText("许愿礼物");
		}

		// 设置适配器
		TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();

		// Tab点击监听
		tabTextTv1.setOnClickListener(this);
		tabTextTv2.setOnClickListener(this);

		// Tab条目切换监听
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 0 or 1 leaves exactly one indicator shown; other positions change nothing.
				switch (position) {
				case 0:
					tabIndicatorIv1.setVisibility(View.VISIBLE);
					tabIndicatorIv2.setVisibility(View.GONE);
					break;

				case 1:
					tabIndicatorIv1.setVisibility(View.GONE);
					tabIndicatorIv2.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	public void onClick(View v) {

		// Tab点击
		switch (v.getId()) {
		case R.id.tv_tab_text1:
			currentIndex = 0;
			break;

		case R.id.tv_tab_text2:
			currentIndex = 1;
			break;
		}
		// Clicks on other views leave currentIndex unchanged, so the pager goes back to the last
		// clicked tab.
		mViewPager.setCurrentItem(currentIndex);
	}

	/**
	 * =====================================================内部Adapter=================
	 * =================================
	 * 
	 * 
	 */
	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// For example, with sex code "1", position 0 builds GiftWReceivedFragment and position
			// 1 builds GiftWWishFragment; positions past 1 return null.
			BaseFragment mFragment = null;
			switch (position) {
			case 0:
				if (StringUtils.equals(currentUserSex, "0")) {
					mFragment = GiftMSendFragment.newInstance();
				} else {
					mFragment = GiftWReceivedFragment.newInstance();
				}
				break;

			case 1:
				if (StringUtils.equals(currentUserSex, "0")) {
					mFragment = GiftMStockFragment.newInstance();
				} else {
					mFragment = GiftWWishFragment.newInstance();
				}

				break;

			}

			// FragmentPagerAdapter asks for a fragment only when the manager lacks one for that
			// position, so the sex code is read when each page is first built.
			return mFragment;
		}

		@Override
		public int getCount() {
			return TAB_CONTENTS.length;
		}

	}

}
