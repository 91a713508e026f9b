/*
 * Hosts the mall as a two-page ViewPager with a tappable text tab above each page. The stored user
 * sex picks the content: "0" gives the male mall list and a second tab labelled 我的库存 showing stock
 * gifts. Any other value gives the female mall list and a 我的心愿 tab showing wish gifts. Tab clicks
 * move the pager, and page changes toggle which tab's indicator image is visible.
 */
package com.talnotra.liwuyue.ui.activity.mall;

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
import com.talnotra.liwuyue.ui.fragment.mall.MallListMaleFragment;
import com.talnotra.liwuyue.ui.fragment.mall.MallListWomanFragment;
import com.talnotra.liwuyue.ui.fragment.mall.MyStockGiftFragment;
import com.talnotra.liwuyue.ui.fragment.mall.MyWishGiftsFragment;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

/**
 * 商城主页面（“商城”和“我的库存”/“我的心愿”两个标签页）
 */
public class MallActivity   extends BaseActivity implements
View.OnClickListener{
	/**
	 * Set only by tab clicks, then passed straight to setCurrentItem.
	 */
	private int currentIndex = 0;// 当前选择页

	/**
	 * Static; initDatas reads it from preferences with default "0", and TabsAdapter.getItem reads
	 * it again each time it builds a page.
	 */
	private  static String sex;

	private TextView tabTextTv1,tabTextTv2;
	private ImageView tabIndicatorIv1,tabIndicatorIv2;
	private ViewPager mViewPager;
	/**
	 * Only the length is used, as the page count of 2; the entries stay null.
	 */
	private static final String[] TABS = new String[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_main);



	}



	protected void findViews() {
		super.findViews();

		tabTextTv1 = (TextView) findViewById(R.id.tv_tab_text1);
		tabIndicatorIv1 = (ImageView) findViewById(R.id.iv_tab_indicator1);
		tabTextTv2 = (TextView) findViewById(R.id.tv_tab_text2);
		tabIndicatorIv2 = (ImageView) findViewById(R.id.iv_tab_indicator2);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	protected void initDatas() {
		super.initDatas();
		isCountPage = false;// 不统计页面

		sex = SharedPrefsUtil.getInstance(this).getString("userSex", "0");

		tabTextTv1.setText("商城");

		if(StringUtils.equals("0", sex)){//男士：我的库存
			tabTextTv2.setText("我的库存");
		}else{//女士：我的心愿
			tabTextTv2.setText("我的心愿");
		}
		TabsAdapter adapter = new TabsAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(adapter);	
		mViewPager.setCurrentItem(0);

	}

	protected void setListeners() {
		super.setListeners();

		tabTextTv1.setOnClickListener(this);
		tabTextTv2.setOnClickListener(this);

		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}	
	@Override
	public void onClick(View v) {
		// A click from any other view leaves currentIndex unchanged, so the current page is
		// selected again.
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

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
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

	}

	class TabsAdapter extends FragmentPagerAdapter {
		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int arg0) {
			BaseFragment fragment = null;
			switch (arg0) {
			case 0://商城
				if(StringUtils.equals("0", sex)){//男士商城
					fragment=MallListMaleFragment.newInstance();
				}else{//女士商城
					fragment=MallListWomanFragment.newInstance();
				}
				break;
			case 1://我的库存/我的心愿
				if(StringUtils.equals("0", sex)){//男士：我的库存
					fragment=MyStockGiftFragment.newInstance();
				}else{//女士：我的心愿
					fragment=MyWishGiftsFragment.newInstance();
				}
				break;
			}

			return fragment;
		}
		@Override
		public int getCount() {
			return TABS.length;
		}

	}	
}
