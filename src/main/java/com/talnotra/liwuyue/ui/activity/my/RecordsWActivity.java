/*
 * Shows three record fragments in a ViewPager, one page per tab, with a text label and an
 * indicator image for each tab. Tapping a label only moves the pager. The pager's page-change
 * listener then shows the matching indicator and hides the other two, so tab clicks and swipes end
 * in the same indicator state. findViews must run before initDatas and setListeners, because both
 * use the views it looks up.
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
import com.talnotra.liwuyue.ui.fragment.my.RecConsumptionFragment;
import com.talnotra.liwuyue.ui.fragment.my.RecRechargeFragment;
import com.talnotra.liwuyue.ui.fragment.my.RecWWithdrawalsFragment;

/**
 *功能描述：记录
 */
public class RecordsWActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Tab labels act as buttons; onClick maps each label's id to a page index 0 to 2.
	 */
	private TextView tabTextTv1, tabTextTv2, tabTextTv3;
	/**
	 * After any page selection exactly one of these indicators is VISIBLE and the other two are
	 * GONE.
	 */
	private ImageView tabIndicatorIv1, tabIndicatorIv2, tabIndicatorIv3;
	/** 主页**/
	private ViewPager mViewPager = null;
	/** 菜单标题 **/
	private static final String[] TABS = new String[3];
	/**当前索引**/
	private int currentIndex = 0;
	
/*
 * 生命周期
 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_records_tab_w);
	}
	
	@Override
	protected void findViews() {
		super.findViews();
		tabTextTv1 = (TextView)findViewById(R.id.tv_tab_text1);
		tabIndicatorIv1 = (ImageView)findViewById(R.id.iv_tab_indicator1);
		tabTextTv2 = (TextView)findViewById(R.id.tv_tab_text2);
		tabIndicatorIv2 = (ImageView)findViewById(R.id.iv_tab_indicator2);
		tabTextTv3 = (TextView)findViewById(R.id.tv_tab_text3);
		tabIndicatorIv3 = (ImageView)findViewById(R.id.iv_tab_indicator3);
		
		
		mViewPager = (ViewPager)findViewById(R.id.viewPager);
	}
	
	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.records_title);
		isCountPage = false;
		// A new adapter is created each time initDatas runs, and mViewPager must already be set by
		// findViews.
		mViewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
		mViewPager.setCurrentItem(0);
		
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		doReturn();
		tabTextTv1.setOnClickListener(this);
		tabTextTv2.setOnClickListener(this);
		tabTextTv3.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
				
				// The position is the pager's 0-based page, so page 1 (the second tab) shows only
				// the second indicator.
				switch (arg0) {
				case 0:
					tabIndicatorIv1.setVisibility(View.VISIBLE);
					tabIndicatorIv2.setVisibility(View.GONE);
					tabIndicatorIv3.setVisibility(View.GONE);
					break;
				case 1:
					tabIndicatorIv1.setVisibility(View.GONE);
					tabIndicatorIv2.setVisibility(View.VISIBLE);
					tabIndicatorIv3.setVisibility(View.GONE);
					break;
				case 2:
					tabIndicatorIv1.setVisibility(View.GONE);
					tabIndicatorIv2.setVisibility(View.GONE);
					tabIndicatorIv3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}	
	
/*
 * 其他方法
 */

	@Override
	public void onClick(View v) {
		// An id that is not one of the three labels keeps the previous currentIndex, so the pager
		// simply reselects the current page.
		switch (v.getId()) {
		case R.id.tv_tab_text1:
			currentIndex = 0;
			break;
		case R.id.tv_tab_text2:
			currentIndex = 1;
			break;
		case R.id.tv_tab_text3:
			currentIndex = 2;
			break;
		default:
			break;
		}
		
		// This call triggers onPageSelected when the page changes, which keeps the indicators in
		// step with clicks.
		mViewPager.setCurrentItem(currentIndex);		
	}
	
	/**
	 * 选项卡适配器
	 */
	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// The order of cases defines the tab order: 0 is the recharge fragment, 1 consumption
			// and 2 withdrawals.
			BaseFragment fragment = null;
			switch (arg0) {
			case 0:
				fragment = RecRechargeFragment.newInstance();
				break;
			case 1:
				fragment = RecConsumptionFragment.newInstance();
				break;
			case 2:
				fragment = RecWWithdrawalsFragment.newInstance();
				break;

			// Returns null for any other position, but FragmentPagerAdapter only requests
			// positions below getCount(), which is 3.
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// TABS is only read for its length, so the page count is fixed at 3 even though its
			// entries stay null.
			return TABS.length;
		}
	}
	
	
}
