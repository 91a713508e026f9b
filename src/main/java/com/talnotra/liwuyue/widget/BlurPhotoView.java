/*
 * A RelativeLayout that shows a remotely loaded image in a PhotoView and, in blur mode, lays a
 * blurred copy of that image and a centred caption over it. The constructor reads the caption's
 * text, colour, size, top drawable and drawable padding from XML attributes. setImageOptions sets
 * the options that each later setImgUrl passes to ImageLoader. setIsBlurImage(true) adds the
 * overlay views hidden; when a load completes with blur on, the next pre-draw snapshots the photo,
 * downsamples and blurs it into the overlay's background, and both overlays are shown.
 * setIsBlurImage(false) removes the overlays and re-enables the photo.
 */
package com.talnotra.liwuyue.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.talnotra.appbase.utils.BlurUtil;
import com.talnotra.appbase.utils.LogUtils;
import com.talnotra.appbase.view.PhotoView;
import com.talnotra.liwuyue.R;

public class BlurPhotoView extends RelativeLayout {
	protected static final String TAG=BlurPhotoView.class.getSimpleName();
	private PhotoView originalView;
	private ImageView blurView;
	private TextView textView;
	private boolean isBlurImage=false;
	private DisplayImageOptions mImageOptions;
	
	private Context mContext;
	private String mTextMsg;
	private int mTextColor;
	private float mTextSize;
	private Drawable mDrawableTop;
	private int mDrawablePadding;
	
	public BlurPhotoView(Context context) {
		this(context, null,0);
	}
	public BlurPhotoView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public BlurPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext=context;
		// defStyle is passed as the default style attribute, so a theme attribute can supply
		// values that the layout XML leaves out.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BlurPhotoView,defStyle, 0);
		// styleable indices: 0 text, 1 text size, 2 text color, 3 top drawable, 4 drawable padding
		mTextMsg=a.getString(0);
		int color = a.getColor(2,0xFF333333);
		mTextColor = color;
		// The default is 42 px. The value is kept as a float and later applied in pixel units, so
		// it is not scaled again.
		float textSize = a.getDimensionPixelSize(1, 42);
		mTextSize = textSize;
		mDrawableTop=a.getDrawable(3);
		// The default padding is 8 px.
		mDrawablePadding=a.getDimensionPixelSize(4, 8);
		a.recycle();
		initViews();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		if(getChildCount()>=0){
			removeAllViewsInLayout();
			removeAllViews();
		}
		// The photo view fills the layout and sits at index 0, below any overlays.
		originalView = new PhotoView(mContext);
		originalView.setId(R.id.iv_original);
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		originalView.setLayoutParams(imageLp);
		// clickListener is still null while the constructor runs, so clicks take effect only after
		// setClickListener.
		originalView.setOnClickListener(clickListener);
		if(getChildCount()<=0){
			addView(originalView, 0);
		}
	}


	public void setIsBlurImage(boolean isBlurImage) {
		this.isBlurImage = isBlurImage;
		// AsyncTask.execute runs onPreExecute on the calling thread before it returns, so the
		// overlays exist when this call ends. The else branch acts only when overlays are present
		// (more than one child).
		if(this.isBlurImage){
			new AddViewAsyncTask().execute();
		}else if(getChildCount()>1){
			originalView.setClickable(true);
			originalView.setEnabled(true);
			if(getChildAt(1)!=null){
				removeViewInLayout(getChildAt(1));
				removeView(getChildAt(1));
				if(blurView!=null){
					removeViewInLayout(blurView);
					removeView(blurView);
					blurView=null;
				}
			}
			if(textView!=null){
				removeViewInLayout(textView);
				removeView(textView);
				textView=null;
			}
		}
	}
	/**
	 * 初始化ImageLoader图片加载属性
	 * @param isBigImage 图片尺寸是否过大
	 */
	public void setImageOptions(boolean isBigImage,int imageOnLoading,int imageForEmptyUri,int imageOnFail) {
		// Big images skip the memory cache, clear the view before loading, decode at the exact
		// target size and fade in over 300 ms. Small images are cached in memory as well as on
		// disk.
		if (isBigImage) {
			mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(imageOnLoading) 
					.showImageForEmptyUri(imageForEmptyUri)
					.showImageOnFail(imageOnFail)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.considerExifParams(true) // 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new FadeInBitmapDisplayer(300))// 渐显
					.build();// 构建完成
		} else {
			mImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(imageOnLoading) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(imageForEmptyUri) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(imageOnFail) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
					.build();// 构建完成
		}
	}

	private String imgUrl;
	public void setImgUrl(String imgUrl) {
		this.imgUrl=imgUrl;
		// A null or empty URL starts no load, so the view keeps whatever it showed before.
		if (!TextUtils.isEmpty(this.imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, originalView, mImageOptions, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						LogUtils.d(TAG,"onLoadingStarted is execute!!!");
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						LogUtils.d(TAG,"onLoadingFailed is execute!!!");
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						LogUtils.d(TAG,"onLoadingComplete is execute!!!");
						// isBlurImage is read when the load finishes, not when it started, so
						// toggling blur during a load takes effect here.
						if(isBlurImage){
							applyBlur();
							// The overlays are made visible before the pre-draw listener runs. The
							// layout pass before that draw then measures blurView, which blur()
							// needs for its bitmap size.
							if(blurView!=null&&textView!=null){
								blurView.setVisibility(View.VISIBLE);
								textView.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						LogUtils.d(TAG,"onLoadingCancelled is execute!!!");
					}
				});
		}
	}
	
	private void applyBlur() {  
        originalView.getViewTreeObserver().addOnPreDrawListener(  
                new ViewTreeObserver.OnPreDrawListener() {  
                    @Override  
                    public boolean onPreDraw() {  
                        // The listener removes itself first, so each completed load blurs only
                        // once.
                        originalView.getViewTreeObserver().removeOnPreDrawListener(this);  
                        originalView.buildDrawingCache();  
                        Bitmap bmp = originalView.getDrawingCache();  
                        if(blurView != null){
                        	// The snapshot of the whole photo view becomes the source for the
                        	// blurred overlay.
                        	blur(bmp, blurView);  
                        }
                        return true;  
                    }  
                });  
    }  
	
	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {  
        try{
        	float scaleFactor = 2;  
        	float radius =20;
            // The bitmap is half the overlay's size: a 1080x1920 overlay gives 540x960, which
            // makes the blur cheaper. A measured size of 0 makes createBitmap throw, and the catch
            // below absorbs it.
            Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),  
                    (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);  
            Canvas canvas = new Canvas(overlay);  
            // Shifting by the overlay's position and then halving the scale draws only the part of
            // the photo under the overlay, at half resolution.
            canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);  
            canvas.scale(1 / scaleFactor, 1 / scaleFactor);  
            Paint paint = new Paint();  
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);  
            canvas.drawBitmap(bkg, 0, 0, paint);  
            // API 17 and above use the RenderScript blur. Older versions use the Java fast blur,
            // with the same radius of 20 on the half-size bitmap.
            if (Build.VERSION.SDK_INT > 16) {  
            	overlay=BlurUtil.doRSBlur(mContext, overlay, (int)radius);
            }else{
            	overlay=BlurUtil.doFastBlur(overlay, (int)radius, true);
            }
            view.setBackground(new BitmapDrawable(getResources(), overlay));  
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
	
	@SuppressLint("NewApi")
	class AddViewAsyncTask extends AsyncTask<Void, Void, Boolean>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If overlays already exist, repeated setIsBlurImage(true) calls add nothing, so no
			// duplicates build up.
			if(getChildCount()>1){
				return;
			}
			// The photo is disabled so it cannot be clicked or zoomed under the blur.
			originalView.setClickable(false);
			originalView.setEnabled(false);
			blurView = new ImageView(mContext);
			blurView.setId(R.id.iv_blur);
			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			blurView.setLayoutParams(l);
			// Both overlays stay hidden until onLoadingComplete shows them.
			blurView.setVisibility(View.GONE);
			textView = new TextView(mContext);
			textView.setId(R.id.tv_blur_msg);
			textView.setText(mTextMsg);
			textView.setTextColor(mTextColor);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			if(mDrawableTop!=null){
				textView.setCompoundDrawablesWithIntrinsicBounds(null, mDrawableTop, null, null);
				textView.setCompoundDrawablePadding(mDrawablePadding);
			}
			textView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams textViewLp=new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			// The fixed indices put the blur above the photo and the caption on top. The removal
			// branch in setIsBlurImage looks for the overlay at index 1.
			addView(blurView, 1);
			addView(textView, 2,textViewLp);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
	
	private View.OnClickListener clickListener;

	/**
	 * The listener is stored and set directly on the photo view. Blur mode disables that view,
	 * which blocks these clicks.
	 */
	public void setClickListener(View.OnClickListener listener) {
		this.clickListener=listener;
		originalView.setOnClickListener(listener);
	}
	
}
