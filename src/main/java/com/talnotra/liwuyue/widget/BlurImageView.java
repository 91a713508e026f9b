/*
 * Shows an image in a RelativeLayout, with an optional blurred copy and a caption stacked over it.
 * The original ImageView always sits at child index 0 and takes its image from a styled default or
 * from a URL loaded by Universal Image Loader. setIsBlurImage(true) schedules AddViewAsyncTask,
 * whose onPostExecute adds the blur ImageView at index 1 and the caption TextView at index 2. When
 * a load completes with blur enabled, applyBlur waits for the next pre-draw, snapshots the
 * original's drawing cache, shrinks and blurs it, and sets the result as the blur view's
 * background. Call setImageOptions before setImgUrl so the loader gets the intended options.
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
import com.talnotra.liwuyue.R;

/**
 * <p>
 * 高斯模糊图片+描述性文字
 * </p>
 */
public class BlurImageView extends RelativeLayout {

	protected static final String TAG = BlurImageView.class.getSimpleName();

	private DisplayImageOptions mImageOptions;
	
	/**
	 * originalView is child 0; blurView and textView are child 1 and child 2, or null while blur
	 * is off.
	 */
	private ImageView originalView, blurView;
	private TextView textView;
	
	// 描述性文字
	private String mTextMsg;
	// 显示文字的颜色
	private int mTextColor;
	// 显示文字的大小(px)
	private float mTextSize;
	// 文字上方的图片、默认图片
	private Drawable mDrawableTop, mImageDrawable;
	private int mDrawablePadding;
	private String imgUrl;
	
	private Context mContext;

	/**
	 * Read by the load callback; when false, a finished load shows only the original image.
	 */
	private boolean isBlurImage = false;

	public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.BlurImageView, defStyle, 0);

		// Attributes are read by position in the BlurImageView styleable. Index 5 is the default
		// image, 0 the text, 2 the colour (default 0xFF333333), 1 the text size in px (default
		// 42), 3 the top drawable and 4 the drawable padding in px (default 8).
		mImageDrawable = typedArray.getDrawable(5);
		mTextMsg = typedArray.getString(0);
		mTextColor = typedArray.getColor(2, 0xFF333333);
		mTextSize = typedArray.getDimensionPixelSize(1, 42);
		mDrawableTop = typedArray.getDrawable(3);
		mDrawablePadding = typedArray.getDimensionPixelSize(4, 8);
		// recycle must come after the last read, since the TypedArray cannot be used afterwards.
		typedArray.recycle();
		initViews();
	}

	public BlurImageView(Context context) {
		this(context, null, 0);
	}

	public BlurImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initViews() {
		// Clears every existing child, so the original image ends up as the only child, at index
		// 0; the overlay indices 1 and 2 depend on this.
		if(getChildCount()>=0){
			removeAllViewsInLayout();
			removeAllViews();
		}
		originalView = new ImageView(mContext);
		originalView.setId(R.id.iv_original);
		originalView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		originalView.setLayoutParams(imageLp);
		// The default image shows until a URL load replaces it.
		if(mImageDrawable!=null){
			originalView.setImageDrawable(mImageDrawable);
		}
		if(getChildCount()<=0){
			addView(originalView, 0);
		}
		
	}

	/**
	 * @param isBlurImage
	 *            是否开启高斯模糊
	 */
	public void setIsBlurImage(boolean isBlurImage) {
		this.isBlurImage = isBlurImage;
		if (this.isBlurImage) {
			// The task does no background work; its onPostExecute adds the overlay views on the
			// main thread after this call returns.
			AddViewAsyncTask addViewAsyncTask=new AddViewAsyncTask();
			addViewAsyncTask.execute();
		}else{
			// Removes the overlays above index 0 and drops their references, so a later true call
			// builds new ones.
			if(getChildCount()>1){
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
	}

	/**
	 * @param isBigImage
	 *            是否是大图
	 * @param loadingResId
	 *            图片加载过程中显示
	 * @param emptyResId
	 *            如果url为空如何显示
	 * @param failResId
	 *            图片加载失败时显示
	 */
	public void setImageOptions(boolean isBigImage, int loadingResId,
			int emptyResId, int failResId) {
		// Big images skip the memory cache, clear the view before loading, scale exactly and fade
		// in over 300 ms. Small images are cached in memory and on disk. Both use RGB_565 bitmaps.
		if (isBigImage) {
			mImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingResId)
					.showImageForEmptyUri(emptyResId)
					.showImageOnFail(failResId)
					.resetViewBeforeLoading(true)
					.cacheOnDisk(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
		} else {
			// 显示Options的构造器
			mImageOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(loadingResId) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(emptyResId) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(failResId)// 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 考虑图片的EXIF信息
					.bitmapConfig(Bitmap.Config.RGB_565)
					// 创建选项
					.build();
		}
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
		// An empty or null URL loads nothing, so the current image stays.
		if (!TextUtils.isEmpty(this.imgUrl)) {
			ImageLoader.getInstance().displayImage(imgUrl, originalView, mImageOptions,
							new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					LogUtils.d(TAG, "onLoadingStarted is execute!!!");
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					LogUtils.d(TAG, "onLoadingFailed is execute!!!");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					LogUtils.d(TAG, "onLoadingComplete is execute!!!");
					// Blurring needs blurView, which exists only after AddViewAsyncTask has run.
					// The overlays are made visible only when both views exist.
					if (isBlurImage) {
						applyBlur();
						if(blurView!=null&&textView!=null){
							blurView.setVisibility(View.VISIBLE);
							textView.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					LogUtils.d(TAG, "onLoadingCancelled is execute!!!");
				}
			});
		}
	}

	/**
	 * 在原图绘制前取其绘图缓存，模糊后设为blurView的背景
	 */
	private void applyBlur() {
		// The snapshot is taken just before the next draw, once the loaded bitmap is in
		// originalView.
		originalView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

					@Override
					public boolean onPreDraw() {
						// Removing the listener first makes this run once per load. Returning true
						// lets the draw go ahead.
						originalView.getViewTreeObserver().removeOnPreDrawListener(this);
						originalView.buildDrawingCache();
						Bitmap bitmap = originalView.getDrawingCache();
						if(blurView!=null){
							blur(bitmap, blurView);
						}
						return true;
					}
				});

	}

	@SuppressLint("NewApi")
	private void blur(Bitmap bitmap, View view) {
		try {
			float scaleFactor = 8;
			float radius = 4;

			Bitmap overlay = null;
			// 增加容错
			if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
				overlay = Bitmap.createBitmap(
						(int) (view.getMeasuredWidth() / scaleFactor),
						(int) (view.getMeasuredHeight() / scaleFactor),
						Bitmap.Config.ARGB_8888);
			} else {
				// For a view not yet measured, this falls back to a 24x24 bitmap, from 198 / 8
				// truncated.
				overlay = Bitmap.createBitmap((int) (198 / scaleFactor),
						(int) (198 / scaleFactor), Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(overlay);
			// 增加容错
			if (view.getTop()>0&&view.getLeft()>0) {
				canvas.translate(-view.getLeft() / scaleFactor, - view.getTop() / scaleFactor);
			} else {
				// Without a positive offset on both axes, a fixed shift of 11 px at full scale is
				// used instead.
				canvas.translate(-11 / scaleFactor, -11 / scaleFactor);
			}
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			// Bitmap filtering smooths the 8x downscale.
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bitmap, 0, 0, paint);
			// API levels above 16 use BlurUtil.doRSBlur, older ones BlurUtil.doFastBlur, both with
			// radius 4.
			if (Build.VERSION.SDK_INT > 16) {
				overlay = BlurUtil.doRSBlur(mContext, overlay, (int) radius);
			} else {
				overlay = BlurUtil.doFastBlur(overlay, (int) radius, true);
			}
			view.setBackground(new BitmapDrawable(getResources(), overlay));
		} catch (Exception e) {
			// Any exception is printed and blurView keeps its previous background.
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi") 
	class AddViewAsyncTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result){
				RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// -1 is RelativeLayout.TRUE, which centres the caption over the images.
				textViewLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
				// Overlays are added only while blur is still enabled and just the original image
				// is present, so repeated true calls do not stack duplicates.
				if(isBlurImage&&getChildCount()<=1){
					blurView=new ImageView(mContext);
					blurView.setId(R.id.iv_blur);
					blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					blurView.setLayoutParams(imageLp);
					if(mImageDrawable!=null){
						blurView.setImageDrawable(mImageDrawable);
					}
					//描述性textView
					textView = new TextView(mContext);
					textView.setId(R.id.tv_blur_msg);
					textView.setText(mTextMsg);
					textView.setTextColor(mTextColor);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
					if (mDrawableTop != null) {
						textView.setCompoundDrawablesWithIntrinsicBounds(null,mDrawableTop, null, null);
						textView.setCompoundDrawablePadding(mDrawablePadding);
					}
					// Indices 1 and 2 stack the blur over the original and the caption over both.
					addView(blurView, 1);
					addView(textView, 2, textViewLp);
				}
			}
		}
	}
	
}
