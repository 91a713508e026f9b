/*
 * Holds one process-wide Volley request queue behind a lazily created singleton and lets callers
 * submit string, JSON object and MapRequest requests to it. The queue is built on first use, and
 * every add goes to that same queue.
 */
package com.talnotra.appbase.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talnotra.appbase.network.MapRequest;

public class VolleyUtils {

    //单例模式
    private static VolleyUtils volleyUtils = null;

    /**
     * Static, so the queue is built with the context of whichever caller first reaches
     * getInstance; later contexts are ignored.
     */
    private static RequestQueue mQueue = null;

    // 实例化自定义类
    private VolleyUtils(Context context) {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);

        }
    }

    //单例模式
    public static VolleyUtils getInstance(Context context) {

        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils(context);
        }
        return volleyUtils;

    }

    public void addToRequestQueue(StringRequest stringRequest) {
        // Volley.newRequestQueue starts the queue, so adding is enough to send the request;
        // results arrive through the request's own listeners.
        mQueue.add(stringRequest);
    }

    public void addToRequestQueue(JsonObjectRequest jsonObjectRequest) {
        mQueue.add(jsonObjectRequest);
    }

    public void addToRequestQueue(MapRequest map) {
        mQueue.add(map);
    }
}
