package com.talnotra.appbase.utils;

/**
 * 滚动辅助类
 */
public class ScrollUtils {

}
