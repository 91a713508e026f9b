/*
 * Serves the held list's strings by index. The list is kept by reference, a null list counts as
 * empty, and out-of-range indexes give null.
 */
package com.talnotra.appbase.wheel;

import java.util.List;

/**
 * 字符串列表滚轮数据
 */
public class AbStringWheelAdapter implements AbWheelAdapter {
	private List<String> mItems;

	public AbStringWheelAdapter(List<String> items) {
		mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? mItems.get(index) : null;
	}
}
