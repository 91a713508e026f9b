/*
 * Draws adapter items in rows with mCurrentItem centered, and mOffset shifts every row by pixels
 * during motion. Drags call doScroll directly, while flings and the final snap go through the
 * Scroller, whose per-frame deltas computeScroll passes to doScroll. doScroll turns each whole
 * item crossed into a change of current item and notifies listeners. When no finger is down and
 * mOffset is non-zero, computeScroll starts a short scroll back to zero. Cyclic mode wraps indexes
 * modulo the item count; otherwise the ends stop the motion.
 */
package com.talnotra.appbase.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示 5 项，中间一项为当前项；可拖动、惯性滑动后停在最近一项，可循环，
 * 当前项右侧可显示单位标签，中间一行可设置背景图
 */
public class AbWheelView extends View {

	/** 当前项改变的监听 */
	public interface AbOnWheelChangedListener {
		void onChanged(AbWheelView wheel, int oldValue, int newValue);
	}

	private static final int VISIBLE_ITEMS = 5;
	private AbWheelAdapter mAdapter;
	private int mCurrentItem;
	private boolean mCyclic;
	private String mLabel;
	private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mValueColor = 0xff333333;
	private Drawable mCenterDrawable;
	private final List<AbOnWheelChangedListener> mListeners = new ArrayList<AbOnWheelChangedListener>();
	/** 当前项相对中心线的像素偏移，滚动中在 ±半项高之间 */
	private int mOffset;
	/**
	 * Scroller position already passed to doScroll; it is reset to 0 whenever a scroll starting at
	 * 0 begins.
	 */
	private int mLastScrollY;
	/**
	 * While true, computeScroll does not snap, so a held finger keeps its offset.
	 */
	private boolean mTouching;
	private final Scroller mScroller;
	private final GestureDetector mGesture;

	public AbWheelView(Context context) {
		this(context, null);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		mValuePaint.setTextSize(sp(16));
		mValuePaint.setColor(mValueColor);
		mLabelPaint.setTextSize(sp(14));
		mLabelPaint.setColor(0xff979797);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is last minus current, so -dy is positive when the finger moves down, which
				// moves content down.
				doScroll((int) -dy);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mLastScrollY = 0;
				// The fling starts at 0 within wide bounds, and computeScroll hands each frame's
				// change in y to doScroll.
				mScroller.fling(0, 0, 0, (int) vy, 0, 0, -0x7fffff, 0x7fffff);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(AbWheelAdapter adapter) {
		mAdapter = adapter;
		// The old offset and any running fling belong to the previous data. The current index is
		// cut to the new last item, or to 0 when empty, without notifying listeners.
		mOffset = 0;
		mScroller.forceFinished(true);
		int n = count();
		if (mCurrentItem >= n) {
			mCurrentItem = Math.max(0, n - 1);
		}
		requestLayout();
		invalidate();
	}

	public AbWheelAdapter getAdapter() {
		return mAdapter;
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		mLabel = label;
		requestLayout();
		invalidate();
	}

	/** 设置当前项（循环时取模，否则限制在范围内），改变时通知监听 */
	public void setCurrentItem(int index) {
		int n = count();
		if (n > 0) {
			// Negative indexes wrap too: with 5 items, -1 becomes 4 in cyclic mode and 0
			// otherwise. With no items, the index is kept as given.
			index = mCyclic ? ((index % n) + n) % n : Math.max(0, Math.min(n - 1, index));
		}
		mScroller.forceFinished(true);
		mOffset = 0;
		changeItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setValueTextSize(int px) {
		mValuePaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void setValueTextColor(int color) {
		mValueColor = color;
		invalidate();
	}

	public void setLabelTextSize(int px) {
		mLabelPaint.setTextSize(px);
		requestLayout();
		invalidate();
	}

	public void setLabelTextColor(int color) {
		mLabelPaint.setColor(color);
		invalidate();
	}

	/** 中间选中行的背景 */
	public void setCenterSelectDrawable(Drawable drawable) {
		mCenterDrawable = drawable;
		invalidate();
	}

	public void addChangingListener(AbOnWheelChangedListener listener) {
		mListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private float sp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// Row height comes from the value text size; e.g. 40px text gives 96px rows.
		return (int) (mValuePaint.getTextSize() * 2.4f);
	}

	private void changeItem(int index) {
		int old = mCurrentItem;
		mCurrentItem = index;
		if (old != index) {
			// Iterates over a copy, so a listener may add listeners while being called.
			for (AbOnWheelChangedListener l : new ArrayList<AbOnWheelChangedListener>(mListeners)) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** 内容向下移动 delta 像素（负数向上），越过半项高即换项；不循环时到头停住 */
	private void doScroll(int delta) {
		int n = count();
		if (n == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		mOffset += delta;
		// Counts whole items crossed, rounded at half an item. E.g. with itemHeight 40, offset 0
		// and delta 25: offset becomes 25, steps is 1, the previous item becomes current, and
		// offset ends at -15.
		int steps = Math.round(mOffset / (float) itemHeight);
		int pos = mCurrentItem - steps;
		if (mCyclic) {
			pos = ((pos % n) + n) % n;
		} else if (pos < 0) {
			// When not cyclic, the wheel stops at the first or last item, and only the part of the
			// offset not turned into steps is kept.
			steps = mCurrentItem;
			pos = 0;
		} else if (pos >= n) {
			steps = mCurrentItem - n + 1;
			pos = n - 1;
		}
		mOffset -= steps * itemHeight;
		// Motion past an end is dropped and the fling stops, so the ends cannot be overscrolled.
		if (!mCyclic && ((pos == 0 && mOffset > 0) || (pos == n - 1 && mOffset < 0))) {
			mOffset = 0;
			mScroller.forceFinished(true);
		}
		changeItem(pos);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			int d = y - mLastScrollY;
			mLastScrollY = y;
			if (d != 0) {
				// Passes d rather than y, because doScroll takes deltas.
				doScroll(d);
			}
			invalidate();
		} else if (!mTouching && mOffset != 0) {
			// 停在最近的一项上
			mLastScrollY = 0;
			// Scrolls by -mOffset over 200ms; the deltas add up to bring mOffset to 0, which ends
			// this branch.
			mScroller.startScroll(0, 0, 0, -mOffset, 200);
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or empty wheels fall back to plain View handling.
		if (!isEnabled() || count() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			// A touch stops any fling or snap, and the parent may not take over the drag.
			mScroller.forceFinished(true);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		mGesture.onTouchEvent(event);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			// Redraws so that computeScroll runs and snaps to the nearest item.
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (int i = 0; i < count(); i++) {
			String item = mAdapter.getItem(i);
			maxWidth = Math.max(maxWidth, item == null ? 0 : mValuePaint.measureText(item));
		}
		if (mLabel != null && mLabel.length() > 0) {
			// Label width plus a half-text gap is added on both sides, so the values stay centered
			// and the label fits to their right.
			maxWidth += 2 * (mLabelPaint.measureText(mLabel) + mValuePaint.getTextSize() / 2);
		}
		int width = (int) maxWidth + (int) (mValuePaint.getTextSize() * 2) + getPaddingLeft() + getPaddingRight();
		// Leaves room for exactly five rows; e.g. 96px rows give 480 plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = count();
		int itemHeight = getItemHeight();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		if (mCenterDrawable != null) {
			mCenterDrawable.setBounds(0, (int) cy - itemHeight / 2, getWidth(), (int) cy + itemHeight / 2);
			mCenterDrawable.draw(canvas);
		}
		if (n == 0) {
			return;
		}
		Paint.FontMetrics fm = mValuePaint.getFontMetrics();
		// Shifts the baseline so the text is vertically centered on y.
		float baseline = -(fm.ascent + fm.descent) / 2;
		// Draws three rows on each side of the center, one more than five visible rows need, so a
		// row scrolling in is drawn before it reaches the edge.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mCurrentItem + i;
			if (mCyclic) {
				index = ((index % n) + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			String text = mAdapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = cy + i * itemHeight + mOffset;
			// 离中心越远越淡
			float fade = Math.max(0.2f, 1 - Math.abs(y - cy) / (cy + 1));
			mValuePaint.setColor(mValueColor);
			// The color is reset first, so the fade scales the configured color's own alpha.
			mValuePaint.setAlpha((int) (Color.alpha(mValueColor) * fade));
			canvas.drawText(text, cx, y + baseline, mValuePaint);
		}
		if (mLabel != null && mLabel.length() > 0) {
			String current = mAdapter.getItem(mCurrentItem);
			// The label starts half a text size to the right of the centered current value.
			float x = cx + (current == null ? 0 : mValuePaint.measureText(current) / 2) + mValuePaint.getTextSize() / 2;
			Paint.FontMetrics lfm = mLabelPaint.getFontMetrics();
			canvas.drawText(mLabel, x, cy - (lfm.ascent + lfm.descent) / 2, mLabelPaint);
		}
	}
}
