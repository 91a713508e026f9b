/*
 * Shows one drawable through two matrices: mBase fits the image centered in the view, and mSupp
 * holds the user's zoom and pan on top of it. The scale detector changes mSupp through zoomTo, and
 * the gesture detector changes it through zoomTo and its scroll callback. applyMatrix then clamps
 * the result against the view edges and installs it. A new image or view size rebuilds mBase and
 * clears the zoom. mScale mirrors the zoom held in mSupp and stays within 1 to 3.
 */
package com.talnotra.appbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：居中适配显示，双指缩放（1~3 倍）、双击放大/还原、放大后拖动，单击触发点击事件
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 3f, DOUBLE_TAP_SCALE = 2.5f;
	/**
	 * mDraw is scratch space for base followed by supp, rebuilt on every apply.
	 */
	private final Matrix mBase = new Matrix(), mSupp = new Matrix(), mDraw = new Matrix();
	private final RectF mRect = new RectF();
	private float mScale = 1f;
	private GestureDetector mGesture;
	private ScaleGestureDetector mScaleDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX scale type makes the view draw with the matrix set in applyMatrix.
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down keeps the detector tracking the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// This fires only after the double-tap window passes, so a double tap does not
				// also click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// A zoomed image goes back to 1; otherwise it zooms to 2.5 around the tap point.
				zoomTo(mScale > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScale > 1f) {
					// The distances are last minus current, so negating them moves the image with
					// the finger. At scale 1, dragging does nothing.
					mSupp.postTranslate(-dx, -dy);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGesture.onTouchEvent(event);
		if (getParent() != null) {
			// 放大时不让外层 ViewPager 拦截拖动
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		// Always consumes the event, so this view receives the whole gesture.
		return true;
	}

	private void zoomTo(float scale, float fx, float fy) {
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		// mSupp already holds mScale, so scaling by the ratio lands on the new total. E.g. at 2, a
		// pinch factor of 2 asks for 4, which is clamped to 3, so factor is 1.5.
		float factor = scale / mScale;
		mScale = scale;
		mSupp.postScale(factor, factor, fx, fy);
		applyMatrix();
	}

	/** 图片居中适配并清除缩放 */
	private void resetMatrix() {
		Drawable d = getDrawable();
		// Needs a laid-out view and a drawable of known size. The image setters and onSizeChanged
		// all call this, so whichever comes last builds the fit.
		if (mBase == null || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		mBase.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mSupp.reset();
		mScale = 1f;
		applyMatrix();
	}

	/** 限制拖动范围（小于视图时居中）后应用矩阵 */
	private void applyMatrix() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		mDraw.set(mBase);
		mDraw.postConcat(mSupp);
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDraw.mapRect(mRect);
		// If the image is narrower than the view, it is centered; if wider, a gapping edge is
		// pulled back to the view edge. E.g. with a view 1000 wide, an image 800 wide at left 50
		// gives dx 50, and an image 1500 wide at left 100 gives dx -100.
		float dx = mRect.width() <= getWidth() ? (getWidth() - mRect.width()) / 2 - mRect.left
				: mRect.left > 0 ? -mRect.left : mRect.right < getWidth() ? getWidth() - mRect.right : 0;
		float dy = mRect.height() <= getHeight() ? (getHeight() - mRect.height()) / 2 - mRect.top
				: mRect.top > 0 ? -mRect.top : mRect.bottom < getHeight() ? getHeight() - mRect.bottom : 0;
		// Folding the correction into mSupp makes the next gesture start from the clamped
		// position.
		mSupp.postTranslate(dx, dy);
		mDraw.postTranslate(dx, dy);
		setImageMatrix(mDraw);
	}
}
