/*
 * Shows the male user's guarantee-gift list as a two-page pager. Page 0 is the stock list and page
 * 1 is the mall list. Clicking a tab label sets currentIndex and moves the ViewPager. Any page
 * change, by swipe or by click, switches which indicator image is visible. The "message" bundle
 * from the launching intent goes only to the stock fragment.
 */
package com.talnotra.liwuyue.ui.activity.release;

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
import com.talnotra.liwuyue.ui.fragment.release.SaveGiftsMallFragment;
import com.talnotra.liwuyue.ui.fragment.release.SaveGiftsStockFragment;

/**
 * 男发布界面-保障礼列表（商城礼/库存礼）
 */
public class SaveGiftsMActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tabTextTv1;               //礼物类型
	private ImageView tabIndicatorIv1;         //分隔线
	private TextView tabTextTv2;               //礼物类型
	private ImageView tabIndicatorIv2;         //分隔线
	
	private ViewPager mViewPager; 	 // The ViewPager defined in the XML file.
	
	/**
	 * Written only by onClick, so a swipe leaves it holding the last clicked tab rather than the
	 * visible page.
	 */
	private int currentIndex = 0;
	
	/**
	 * Only the length of this array is read, as the adapter's page count of 2; its elements stay
	 * null.
	 */
	private static final String[] TABS = new String[2];     //tab栏数量，两个
	
	/**
	 * Holds the intent's "message" extra, read in initDatas before the adapter is built and passed
	 * to the stock fragment.
	 */
	private Bundle message = null;
	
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
		mViewPager  = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		
		setCurrentTitle(R.string.save_gift_title);
		tabTextTv1.setText("我的库存");
		tabTextTv2.setText("礼物商城");
		isCountPage = false;
		
		message = getIntent().getBundleExtra("message");
		
		TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		
		doReturn();
		
		tabTextTv1.setOnClickListener(this);
		tabTextTv2.setOnClickListener(this);
		
		// Both tab clicks and swipes end in onPageSelected, because onClick goes through
		// setCurrentItem, so the indicators follow the page either way.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            	//显示分隔标识
                switch (position) {
                    // For page 0 the first indicator shows and the second is hidden; page 1 is the
                    // reverse, and other positions change nothing.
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
            public void onPageScrollStateChanged(int position) {}
        });

	}
	
	@Override
	public void onClick(View v) {
		// A click from any view other than the two tab labels leaves currentIndex unchanged, so
		// the pager just reselects that index.
		switch (v.getId()) {
		case R.id.tv_tab_text1:
			currentIndex = 0;
			break;
		case R.id.tv_tab_text2:
			currentIndex = 1;
			break;
		}
		mViewPager.setCurrentItem(currentIndex);
	}
	
	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager and calls getItem only
	 * when a page's fragment does not exist yet.
	 */
	class TabsAdapter extends FragmentPagerAdapter {
		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return TABS.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Stays null for any position outside 0 and 1; getCount keeps positions inside that
			// range.
			BaseFragment fragment = null;
			switch (position) {
			//库存内容
			case 0:
				fragment = SaveGiftsStockFragment.newInstance(message);
				break;
			//商城内容
			case 1:
				fragment = SaveGiftsMallFragment.newInstance();
				break;
			}
			return fragment;
		}
	}
}
