/*
 * Shows recharge records and consumption records as two ViewPager pages under two tab labels.
 * Tapping a label sets currentIndex and moves the pager, and onPageSelected switches the
 * indicators so only the selected tab's indicator is visible.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.ui.fragment.my.RecConsumptionFragment;
import com.talnotra.liwuyue.ui.fragment.my.RecRechargeFragment;

/**
 * 我的-设置-交易记录
 */
public class RecordsMActivity extends BaseActivity implements OnClickListener {

	private TextView tabTextTv1;
	private ImageView tabIndicatorIv1;
	private TextView tabTextTv2;
	private ImageView tabIndicatorIv2;

	private ViewPager mViewPager = null;
	// 仅用于确定页数
	private static final String[] TABS = new String[2];

	/**
	 * Page index chosen by the last tab tap, 0 for recharge and 1 for consumption.
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_tab_with_title_2);
	}

	@Override
	protected void findViews() {
		super.findViews();

		// Tabs
		tabTextTv1 = (TextView) findViewById(R.id.tv_tab_text1);
		tabIndicatorIv1 = (ImageView) findViewById(R.id.iv_tab_indicator1);
		tabTextTv2 = (TextView) findViewById(R.id.tv_tab_text2);
		tabIndicatorIv2 = (ImageView) findViewById(R.id.iv_tab_indicator2);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		setCurrentTitle(R.string.records_title);

		// Tabs
		tabTextTv1.setText("充值记录");
		tabTextTv2.setText("消费记录");

		isCountPage = false;

		// The adapter builds the two record fragments on demand and setCurrentItem opens the
		// recharge page first.
		mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
	}

	@Override
	protected void setListeners() {
		super.setListeners();

		doReturn();
		tabTextTv1.setOnClickListener(this);
		tabTextTv2.setOnClickListener(this);
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// 页面滚动事件
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// 页面选中
			@Override
			public void onPageSelected(int position) {
				// Indicators are switched only here, so a tab tap updates them through the page
				// change it causes; other positions do nothing.
				switch (position) {
				case 0:
					tabIndicatorIv1.setVisibility(View.VISIBLE);
					tabIndicatorIv2.setVisibility(View.GONE);
					break;
				case 1:
					tabIndicatorIv1.setVisibility(View.GONE);
					tabIndicatorIv2.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 are asked for because getCount returns the TABS length of 2;
			// any other position would return null.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = RecRechargeFragment.newInstance();
				break;
			case 1:
				fragment = RecConsumptionFragment.newInstance();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_tab_text1:
			currentIndex = 0;
			break;
		case R.id.tv_tab_text2:
			currentIndex = 1;
			break;
		default:
			break;
		}

		// Tapping a view other than the two labels keeps currentIndex, so the pager goes to the
		// page it already had.
		mViewPager.setCurrentItem(currentIndex);
	}

}
