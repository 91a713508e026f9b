package com.talnotra.appbase.wheel;

/**
 * 滚轮数据
 */
public interface AbWheelAdapter {

	int getItemsCount();

	/** 第 index 项的文字，越界时返回 null */
	String getItem(int index);
}
