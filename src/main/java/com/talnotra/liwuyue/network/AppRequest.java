/*
 * Builds endpoint URLs from the build's base address and hands Volley requests to the queue
 * obtained from VolleyUtils.getInstance; the three request overloads differ only in request type.
 */
package com.talnotra.liwuyue.network;

import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.talnotra.appbase.network.MapRequest;
import com.talnotra.appbase.utils.VolleyUtils;
import com.talnotra.liwuyue.BuildConfig;

/**
 * 接口地址和请求入口：请求都交给VolleyUtils的队列。
 */
public class AppRequest {

	/** 我评论过的约会 */
	public static final String GET_MY_COMMENT_DATES = "getUserCommentActList";

	/**
	 * @param name 接口名
	 * @return 接口的完整地址
	 */
	public static String getAbsoluteUrl(String name) {
		// The name is appended with no separator, e.g. getAbsoluteUrl(GET_MY_COMMENT_DATES) is
		// BASE_URL followed by getUserCommentActList.
		return BuildConfig.BASE_URL + name;
	}

	public static void request(Context context, StringRequest request) {
		VolleyUtils.getInstance(context).addToRequestQueue(request);
	}

	public static void request(Context context, JsonObjectRequest request) {
		VolleyUtils.getInstance(context).addToRequestQueue(request);
	}

	public static void request(Context context, MapRequest request) {
		VolleyUtils.getInstance(context).addToRequestQueue(request);
	}
}
