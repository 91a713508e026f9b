/*
 * Sends POST requests with the given params through one static AsyncHttpClient shared by every
 * caller, handing the JSON response to the caller's handler.
 */
package com.talnotra.appbase.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class AsyncHttpUtils {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String urlString, RequestParams params,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		client.post(urlString, params, jsonHttpResponseHandler);
	}
}
