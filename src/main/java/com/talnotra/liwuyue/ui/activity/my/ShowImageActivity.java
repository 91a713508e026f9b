/*
 * Displays a full-screen, swipeable gallery of the images passed in the launching Intent, starting
 * at a given index, with an "n/total" page counter. initDatas builds one page view per image up
 * front. For each image it decides whether the photo is blurred, using the album's open flag,
 * whether the viewer owns it, and the current user's stored sex and type id. It then sets the
 * image URL. SamplePagerAdapter only attaches and detaches these prebuilt views, and the page
 * listener refreshes the counter.
 */
package com.talnotra.liwuyue.ui.activity.my;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.appbase.view.HackyViewPager;
import com.talnotra.liwuyue.R;
import com.talnotra.liwuyue.ui.activity.BaseActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.liwuyue.util.media.MediaFilesUtil;
import com.talnotra.liwuyue.widget.BlurPhotoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 描述：图片展示activity<br>
 */

public class ShowImageActivity extends BaseActivity {
	
	private TextView currentPageTv;
	private TextView countTv;
	
	/**
	 * Each map must hold a Boolean "isOpenAlbum" and an "imgUrl", and may hold an "imageDesc".
	 */
	private List<Map<String, Object>> imgUrlList;
	
	/**
	 * 0-based index of the first page shown; it stays 0 when the "position" extra is absent.
	 */
	private int position;
	private ViewPager mViewPager;
	private List<View> viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
	
	private boolean isMyself;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_picture);
	}

	@Override
	protected void findViews() {
		super.findViews();
		currentPageTv = (TextView)findViewById(R.id.tv_current_page);
		countTv = (TextView)findViewById(R.id.tv_count);
		mViewPager = (HackyViewPager)findViewById(R.id.hackyViewPager);
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initDatas() {
		super.initDatas();
		isCountPage = true;
		
		// getExtras() returns null when the Intent carries no extras, and containsKey would then
		// throw.
		Bundle bundle = getIntent().getExtras();
		if(bundle.containsKey("position")){
			position = bundle.getInt("position");
		}
		if(bundle.containsKey("imgUrlList")){
			imgUrlList = (List<Map<String, Object>>)bundle.getSerializable("imgUrlList");
		}
		if(bundle.containsKey("isMyself")){
			isMyself = bundle.getBoolean("isMyself", false);
		}
		
		// imgUrlList must be supplied; without the extra it stays null and size() throws.
		for(int i = 0;i < imgUrlList.size();i++){
			View rootView = LayoutInflater.from(this).inflate(R.layout.show_picture_item, null);
			BlurPhotoView blurPhotoView = (BlurPhotoView)rootView.findViewById(R.id.blurPhotoView);
			
			// Unboxing throws a NullPointerException if a map lacks "isOpenAlbum".
			boolean isOpenAlbum = (Boolean)imgUrlList.get(i).get("isOpenAlbum");
			if(isOpenAlbum){
				blurPhotoView.setIsBlurImage(false);
			}else{
				if(isMyself){//如果是自己，不需要模糊
					blurPhotoView.setIsBlurImage(false);
				}else{
					String currentSex = SharedPrefsUtil.getInstance(ShowImageActivity.this).getUserInfoBean().sex;
					String currentUserTypeID = SharedPrefsUtil.getInstance(ShowImageActivity.this).getUserInfoBean().typeid;
					if(StringUtils.equals(currentSex, "0")){//男性用户：等级高于2才不模糊
						// A lexicographic String comparison: "3".compareTo("2") is positive, so a
						// type id of "3" gets an unblurred image.
						if(currentUserTypeID.compareTo("2") > 0){
							blurPhotoView.setIsBlurImage(false);
						}else{
							blurPhotoView.setIsBlurImage(true);
						}
					}else{//女性用户：等级高于4才不模糊
						// Same rule with a threshold of "4", so "5" is shown clear and "4" is
						// blurred.
						if(currentUserTypeID.compareTo("4") > 0){
							blurPhotoView.setIsBlurImage(false);
						}else{
							blurPhotoView.setIsBlurImage(true);
						}
					}
				}
			}
			
			blurPhotoView.setImageOptions(true, R.drawable.def_img_9patch, R.drawable.def_img_9patch, R.drawable.def_img_9patch);
			//有图片描述时连同描述一起拼接图片地址
			if(imgUrlList.get(i).get("imageDesc") == null){
				blurPhotoView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(imgUrlList.get(i).get("imgUrl").toString()));
			}else{
				// The two-argument form is used whenever "imageDesc" is non-null, passing the
				// description along with the URL.
				blurPhotoView.setImgUrl(MediaFilesUtil.getNetworkImageUrl(imgUrlList.get(i).get("imageDesc").toString(), imgUrlList.get(i).get("imgUrl").toString()));
			}
			
			viewList.add(rootView);
		}
		
		
		// The counter is 1-based: position 2 in a list of 5 shows "3" and "/5".
		currentPageTv.setText(String.valueOf(position + 1));
		countTv.setText("/" + imgUrlList.size());
		
		mViewPager.setAdapter(new SamplePagerAdapter(ShowImageActivity.this, viewList));
		// setCurrentItem is called after setAdapter, since an index set on an empty pager would
		// not take effect.
		mViewPager.setCurrentItem(position);
	}

	@Override
	protected void setListeners() {
		super.setListeners();
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(final int arg0) {
				// The text update is posted to the view's message queue, so it runs after this
				// callback returns.
				currentPageTv.post(new Runnable() {
					@Override
					public void run() {
						currentPageTv.setText(String.valueOf(arg0 + 1));
						countTv.setText("/" + imgUrlList.size());
					}
				});
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	
/*
 * 自用类
 */
	
    static class SamplePagerAdapter extends PagerAdapter {
    	
    	/**
    	 * This initial list is replaced in the constructor, so the adapter shares the activity's
    	 * viewList rather than copying it.
    	 */
    	List<View> viewList = new ArrayList<View>();
    	Context context;
    	
    	public SamplePagerAdapter(Context context, List<View> viewList){
    		this.context = context;
    		this.viewList = viewList;
    	}

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
        	// Identity comparison works because instantiateItem returns the page view itself as
        	// the key.
        	return arg0 == arg1;
        }

        @Override
	    public Object instantiateItem(ViewGroup container, int position) {
            // 将页面添加到ViewPager中
            (container).addView(viewList.get(position));
            return viewList.get(position);
        }

        /**
         * The view is only detached and stays in viewList, so returning to the page re-adds the
         * same instance.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView(viewList.get(position));
        }

    }
	
	
	
}
