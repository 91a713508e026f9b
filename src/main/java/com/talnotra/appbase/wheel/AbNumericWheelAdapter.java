/*
 * Serves each integer from min to max as its decimal text. E.g. (1, 12) gives 12 items; max below
 * min gives 0 items; out-of-range indexes give null.
 */
package com.talnotra.appbase.wheel;

/**
 * 数字区间 [min, max] 滚轮数据
 */
public class AbNumericWheelAdapter implements AbWheelAdapter {
	private int mMin, mMax;

	public AbNumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, mMax - mMin + 1);
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(mMin + index) : null;
	}
}
