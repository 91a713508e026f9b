package com.talnotra.appbase.global;

/**
 * 全局配置：错误提示（ErrorUtils）和界面尺寸
 */
public class AppConfig {
	public static final String JSON_TRANSFORM_EXCEPTION = "数据解析异常";
	public static final String CONNECT_EXCEPTION = "网络连接失败，请检查网络";
	public static final String UNKNOWN_HOST_EXCEPTION = "无法连接服务器";
	public static final String SOCKET_EXCEPTION = "网络异常";
	public static final String SOCKET_TIMEOUT_EXCEPTION = "网络连接超时";
	public static final String NULL_POINTER_EXCEPTION = "数据异常";
	public static final String CLIENT_PROTOCOL_EXCEPTION = "请求协议错误";
	public static final String UNTREATED_EXCEPTION = "未知错误";
	public static final String NULL_MESSAGE_EXCEPTION = "出错了，请稍后重试";

	/** 图片处理的界面宽高（像素） */
	public static final int UI_WIDTH = 720;
	public static final int UI_HEIGHT = 1280;
}
