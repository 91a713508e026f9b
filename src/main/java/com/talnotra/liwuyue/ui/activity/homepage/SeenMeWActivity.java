/*
 * Shows a two-page swipeable screen: one page lists who viewed the user's home page, the other who
 * viewed their contact details. findViews binds the two tab labels, their indicator images and the
 * ViewPager, and it must run before initDatas and setListeners, which use those fields. Tapping a
 * tab label moves the pager. Every page change, from a tap or a swipe, then passes through
 * onPageSelected, which decides which indicator is visible.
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

import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.BaseFragment;
import com.talnotra.liwuyue.ui.fragment.homepage.SeenContactFragment;
import com.talnotra.liwuyue.ui.fragment.homepage.SeenIndexFragment;

/**
 * 看过我
 */
public class SeenMeWActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only the length is read. It fixes the page count at two through TabsAdapter.getCount, while
     * the elements stay null and the tab labels are set in initDatas instead.
     */
    private static final String[] TAB_CONTENTS = new String[2];

    private TextView tabTextTv1;
    private ImageView tabIndicatorIv1;
    private TextView tabTextTv2;
    private ImageView tabIndicatorIv2;
    private ViewPager mViewPager;

    /**
     * Index of the tab last tapped, 0 or 1. It is written only in onClick and handed to the pager
     * there; swipes do not update it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_seen_me_tab);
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

        setCurrentTitle(R.string.seen_me_title);

        isCountPage = false;
        tabTextTv1.setText("看过主页");
        tabTextTv2.setText("看过联系方式");

        TabsAdapter adapter = new TabsAdapter(this.getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // Starts on the home-page viewers page, index 0.
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        doReturn();
        tabTextTv1.setOnClickListener(this);
        tabTextTv2.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i2) {
            }

            // Runs for swipes and for setCurrentItem calls from onClick alike, showing only the
            // indicator under the selected page. The adapter reports two pages, so only indexes 0
            // and 1 arrive here.
            public void onPageSelected(int currIndex) {
                switch (currIndex) {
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

            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Maps the tapped label to its page index. Moving the pager then triggers onPageSelected,
        // which updates the indicators, so this method does not touch them itself.
        switch (view.getId()) {
            case R.id.tv_tab_text1:
                currentIndex = 0;
                break;
            case R.id.tv_tab_text2:
                currentIndex = 1;
                break;
        }
        mViewPager.setCurrentItem(currentIndex);
    }

    class TabsAdapter extends FragmentPagerAdapter {

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
         * page's fragment is normally built once and then reused. Any position other than 0 or 1
         * would return null, but getCount keeps positions to those two.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = SeenIndexFragment.newInstance();
                    break;
                case 1:
                    fragment = SeenContactFragment.newInstance();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TAB_CONTENTS.length;
        }

    }

}
