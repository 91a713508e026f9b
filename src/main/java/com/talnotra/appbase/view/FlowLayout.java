/*
 * Places visible children in rows from left to right, starting a new row when the next child would
 * pass the right padding edge. One spacing value separates neighbours and rows. onMeasure sums the
 * rows into the wanted size, and onLayout repeats the same wrapping rule against the final width
 * to place the children. GONE children take no room in either pass.
 */
package com.talnotra.appbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，放不下时换行；子 View 之间留 8dp 间距
 */
public class FlowLayout extends ViewGroup {
	private final int mSpacing;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// This is 8dp rounded to whole pixels; for example, density 2 gives 16.
		mSpacing = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxRight = getPaddingLeft() + getPaddingRight();
		int limit = widthSize - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			// A child that is first in its row never moves down, so a child wider than the row
			// stays alone on it, and an UNSPECIFIED width never wraps. E.g. limit 300, spacing 16
			// and widths of 100 give x values of 0, 116 and 232; since 232+100 > 300, the third
			// child wraps.
			if (!unbounded && x > getPaddingLeft() && x + cw > limit) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			x += cw + mSpacing;
			widest = Math.max(widest, x - mSpacing);
			lineHeight = Math.max(lineHeight, ch);
		}
		maxRight = Math.max(maxRight, widest + getPaddingRight());
		// Only the last row's height is added here, because earlier rows are already in y. With no
		// visible child, the height is just the vertical padding.
		int height = y + lineHeight + getPaddingBottom();
		setMeasuredDimension(resolveSize(maxRight, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int limit = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth(), ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + cw > limit) {
				x = getPaddingLeft();
				y += lineHeight + mSpacing;
				lineHeight = 0;
			}
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpacing;
			lineHeight = Math.max(lineHeight, ch);
		}
	}
}
