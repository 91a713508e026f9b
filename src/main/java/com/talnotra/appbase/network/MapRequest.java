package com.talnotra.appbase.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * 以表单提交参数、把回复解析为 JSONObject 的 Volley 请求
 */
public class MapRequest extends Request<JSONObject> {
	private final Map<String, String> mParams;
	private final Listener<JSONObject> mListener;

	public MapRequest(int method, String url, Map<String, String> params,
			Listener<JSONObject> listener, ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mListener = listener;
	}

	/** Volley 按 application/x-www-form-urlencoded 编码成请求体 */
	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
