/*
 * Two-tab screen whose ViewPager holds a fragment for published dates and one for commented dates.
 * Clicking a tab label moves the pager, and each page change toggles which tab's indicator image
 * is visible, so the indicators follow both taps and swipes.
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

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.ui.fragment.my.DateCommentFragment;
import com.talnotra.liwuyue.ui.fragment.my.DatePublishFragment;

/**
 * 我的约会
 * 
 */
public class MyDateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Index last chosen by a tab click; swipes do not update it.
	 */
	private int currentIndex = 0; // 当前Tab点

	/**
	 * Only its length is read, as the page count, so its two empty slots make two pages; resizing
	 * it changes how many positions getItem must handle.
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

		setCurrentTitle(R.string.my_date_title);

		tabTextTv1.setText("发布的约会");
		tabTextTv2.setText("评论的约会");

		isCountPage = false;

		// 设置适配器
		TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);

		// Page 0 is the published-dates tab, matching the label set on tabTextTv1.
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
				// Either page leaves exactly one indicator visible; positions other than 0 and 1
				// change nothing.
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
		// A click on any other view leaves currentIndex as it was, so the pager returns to the
		// page last chosen by a click.
		mViewPager.setCurrentItem(currentIndex);
	}

	/**
	 * =================================================内部Adapter==========
	 * =======================================
	 * 
	 * 
	 */
	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls this only when a position's fragment is not yet in the
			// fragment manager, so each tab's fragment is created once and then reused; a position
			// past 1 returns null.
			BaseFragment mFragment = null;
			switch (position) {
			case 0:
				mFragment = DatePublishFragment.newInstance();
				break;

			case 1:
				mFragment = DateCommentFragment.newInstance();
				break;

			}

			return mFragment;
		}

		@Override
		public int getCount() {
			return TAB_CONTENTS.length;
		}

	}

}
