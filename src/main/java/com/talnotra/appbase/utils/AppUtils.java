package com.talnotra.appbase.utils;

/**
 * 应用常量
 */
public class AppUtils {
	/** 上传图片的 JPEG 压缩质量 */
	public static final int IMG_QUALITY = 80;
}
