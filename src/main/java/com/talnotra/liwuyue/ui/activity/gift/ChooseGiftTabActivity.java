/*
 * Shows gift categories as swipeable tabs. initDatas posts a request for the gift type list. On a
 * successful reply, the types are appended to tabsList, a TabsAdapter is attached to the
 * ViewPager, and the indicator is bound to the pager. Each tab's page is a ChooseGiftFragment
 * built from its type, and its title is that type's typename. Empty replies, non-"1" statuses and
 * network errors only produce a toast or an error display, and the pager is then left without an
 * adapter.
 */
package com.talnotra.liwuyue.ui.activity.gift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.utils.ToastUtils;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.bean.gift.RealGiftTypeBean;
import com.talnotra.liwuyue.network.AppRequest;
import com.talnotra.liwuyue.network.ResponseBean;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.ui.fragment.gift.ChooseGiftFragment;
import com.talnotra.liwuyue.view.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ChooseGiftTabActivity extends BaseActivity {

	/**
	 * Gives the anonymous Volley listeners a reference to the activity to use as the context for
	 * logging and toasts.
	 */
	private ChooseGiftTabActivity mActivity = ChooseGiftTabActivity.this;

	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	/**
	 * Gift types that back the tabs: created empty in initDatas and filled only by a successful
	 * response. TabsAdapter reads it on every call, so index i gives tab i.
	 */
	private ArrayList<RealGiftTypeBean> tabsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_choose_tab);

	}

	@Override
	protected void findViews() {
		super.findViews();

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		mIndicator = (TabPageIndicator) findViewById(R.id.tabPageIndicator);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		setCurrentTitle(R.string.choose_gift_title);
		isCountPage = false;

		tabsList = new ArrayList<RealGiftTypeBean>();

		loadingRealGiftType();

	}

	@Override
	protected void setListeners() {
		super.setListeners();
		doReturn();
	}

	/**
	 * 在线加载实物礼物类型
	 */
	private void loadingRealGiftType() {
		String url = AppRequest.getAbsoluteUrl("searchGiftTypeList");
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtils.d(mActivity, "礼物类型：" + response);
						if (StringUtils.isEmpty(response)) {
							ToastUtils.shortToast(mActivity,
									R.string.response_exception);
						} else {
							// The TypeToken keeps the generic type, so Gson parses the JSON into a
							// ResponseBean holding RealGiftTypeBean items.
							Type type = new TypeToken<ResponseBean<RealGiftTypeBean>>() {
							}.getType();
							ResponseBean<RealGiftTypeBean> responseBean = (ResponseBean<RealGiftTypeBean>) GsonUtils
									.jsonToObject(response, type);
							if (StringUtils.equals(responseBean.getStatus(),
									"1")) {
								List<RealGiftTypeBean> list = responseBean
										.getObjlist();
								tabsList.addAll(list);
								// The adapter is created only after the list is filled, so the
								// pager's first page count already includes the loaded types.
								FragmentPagerAdapter adapter = new TabsAdapter(
										getSupportFragmentManager());
								mViewPager.setAdapter(adapter);
								// Binding comes after setAdapter so the indicator can build its
								// tabs from the adapter's page titles.
								mIndicator.setViewPager(mViewPager);
							} else {
								String failDescribe = responseBean
										.getDescribe();
								// A blank server description falls back to the generic
								// loading-failure string.
								ToastUtils
										.shortToast(
												mActivity,
												StringUtils.isEmpty(failDescribe) ? getString(R.string.response_loading_failure)
														: failDescribe);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showError(error);
					}
				});
		AppRequest.request(this, stringRequest);
	}

	class TabsAdapter extends FragmentPagerAdapter {

		public TabsAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ChooseGiftFragment.newInstance(tabsList.get(position));
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabsList.get(position).typename;
		}

		@Override
		public int getCount() {
			// Equivalent to size(); an empty list gives zero pages.
			return tabsList.isEmpty() ? 0 : tabsList.size();
		}

	}

}
