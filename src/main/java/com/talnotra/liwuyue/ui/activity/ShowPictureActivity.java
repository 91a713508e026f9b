/*
 * Shows a set of album images as swipeable full-screen pages, with a "current / total" page
 * counter. The intent extras supply comma-separated image names for the open album and the private
 * album, plus a member type ID. The user's sex is read from shared preferences. Together these
 * decide whether private images are drawn blurred. initDatas builds every page view up front and
 * hands the same list to a pager adapter that only attaches and detaches those views. It reads the
 * text views and pager, so findViews must have run first.
 */
package com.talnotra.liwuyue.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.HackyViewPager;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.widget.BlurPhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's InflateParams warning is silenced because each page layout is inflated with a null parent
 * before the pager attaches it.
 */
@SuppressLint("InflateParams")
public class ShowPictureActivity extends BaseActivity {
	/**	当前页数**/
	private TextView curretPageTv;
	/**	总数**/
	private TextView countTv;
	
	/**	图片地址列表**/
	private ArrayList<Map<String, Object>> imgUrls;
	
	/**
	 * Assigned from a HackyViewPager lookup, so the layout must contain that view type under
	 * hackyViewPager.
	 */
	private ViewPager mViewPager;
	
	/**
	 * The same list instance is passed to SamplePagerAdapter, so the pages built in initDatas are
	 * the pager's contents.
	 */
	private List<View> viewList = new ArrayList<View>();
	
	private ShowPictureActivity mActivity = this;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_picture);
	}

	@Override
	protected void findViews() {
		super.findViews();
		
		curretPageTv = (TextView) findViewById(R.id.tv_current_page);
		countTv = (TextView) findViewById(R.id.tv_count);
		
		mViewPager = (HackyViewPager) findViewById(R.id.hackyViewPager);
	}
	
	
	@Override
	protected void initDatas() {
		super.initDatas();
		
		isCountPage = true;
		
		imgUrls = new ArrayList<Map<String,Object>>();
		
		Bundle bundle = this.getIntent().getExtras();
		
		//	是否虚拟
		String isVirtual = null;
		if(bundle.containsKey("isVirtual")) {
			isVirtual = bundle.getString("isVirtual");
		}
		
		
		//	公开相册
		String openImgUrls = null;
		if(bundle.containsKey("openImgUrls")) {
			openImgUrls = bundle.getString("openImgUrls");
		}
		// Open-album entries are added before private ones, so open images always come first in
		// the pager.
		if(!StringUtils.isEmpty(openImgUrls)) {
			String[] openImgUrlsArray = StringUtils.split(openImgUrls, ",");
			for (int i = 0; i < openImgUrlsArray.length; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("imgName", openImgUrlsArray[i]);
				map.put("isOpenAlbum", true);
				imgUrls.add(map);
			}
		}
		
		//	私密相册
		String privateImgUrls = null;
		if(bundle.containsKey("privateImgUrls")) {
			privateImgUrls = bundle.getString("privateImgUrls");
		}
		if(!StringUtils.isEmpty(privateImgUrls)) {
			String[] privateImgUrlsArray = StringUtils.split(privateImgUrls, ",");
			for (int i = 0; i < privateImgUrlsArray.length; i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("imgName", privateImgUrlsArray[i]);
				map.put("isOpenAlbum", false);
				imgUrls.add(map);
			}
		}
		
		String currentUserSex = SharedPrefsUtil.getInstance(mActivity).getString("userSex", null);
		String currentUserTypeID = null;
		if(bundle.containsKey("currentUserTypeID")) {
			currentUserTypeID = bundle.getString("currentUserTypeID");
		}
		
		//	按性别和会员类型决定私密相册是否清晰显示
		boolean booBlur;
		// The type ID is compared as a string, character by character: for sex "1", type "5" gives
		// "5".compareTo("4") > 0, so booBlur is true; for sex "0", type "2" gives 0, so booBlur is
		// false.
		if(currentUserTypeID != null
				&& (("1".equals(currentUserSex) && currentUserTypeID.compareTo("4") > 0)
				|| ("0".equals(currentUserSex) && currentUserTypeID.compareTo("2") > 0))) {
			booBlur = true;
		}else {
			booBlur = false;
		}
		
		
		// Without a type ID no pages are built, so the pager stays empty and the counter reads "0"
		// and "/0".
		if(!StringUtils.isEmpty(currentUserTypeID)) {
			for (int i = 0; i < imgUrls.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.show_picture_item, null);
				
				BlurPhotoView showPictureIv = (BlurPhotoView) view.findViewById(R.id.blurPhotoView);
				
				// Every map built above stores a Boolean under isOpenAlbum, so this unboxing cast
				// always finds a value.
				boolean isOpenAlbum = (Boolean) imgUrls.get(i).get("isOpenAlbum");
				
				// booBlur being true means private images are shown clear; only a private image
				// with booBlur false is blurred.
				if(isOpenAlbum || booBlur) {	//	公开相册或无需模糊
					showPictureIv.setIsBlurImage(false);
				}else {
					showPictureIv.setIsBlurImage(true);
				}
				
				showPictureIv.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
				showPictureIv.setImgUrl(MediaFilesUtil.getNetworkImageUrl(isVirtual, imgUrls.get(i).get("imgName").toString()));
				// Tapping any picture closes the viewer.
				showPictureIv.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				
				viewList.add(view);
			}
		}
		// Shows page 1 when there are pages, because the pager opens at position 0.
		curretPageTv.setText(viewList.isEmpty() ? "0" : "1");
		countTv.setText("/" + viewList.size());
		/**	设置图片列表*/
		mViewPager.setAdapter(new SamplePagerAdapter(this,viewList));
	}
	
	@Override
	protected void setListeners() {
		super.setListeners();
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(final int position) {
				// Queues the counter update on the text view's message queue rather than writing
				// it inside the pager callback.
				curretPageTv.post(new Runnable() {
					@Override
					public void run() {
						curretPageTv.setText(String.valueOf(position + 1));
						// Pages exist only when every entry got a view, so imgUrls.size() equals
						// the page count here.
						countTv.setText("/" + imgUrls.size());
					}
				});
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * The views are never created here; this adapter only attaches and detaches the prebuilt
	 * views.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		
		List<View> viewList = new ArrayList<View>();
		Context context;
		
		public SamplePagerAdapter(Context context,List<View> viewList) {
			this.context = context;
			this.viewList = viewList;
		}
		
		@Override
		public int getCount() {
			return viewList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the right match.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view can have only one parent, so a page must have been removed by destroyItem
			// before it is added again.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching leaves the view in viewList, so it can be reattached when the user swipes
			// back.
			container.removeView(viewList.get(position));
		}
		
	}
}
