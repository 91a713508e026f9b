/*
 * Keeps one lazily created instance that holds the last RongIM location callback:
 * setLastLocationCallback replaces it, and getLastLocationCallback returns it, or null before
 * anything was set.
 */
package com.talnotra.liwuyue.util;

import io.rong.imkit.RongIM;

/**
 * 融云相关上下文管理
 */
public class RongCloudContext {
    private static RongCloudContext mInstance;
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;

    private RongCloudContext() {

    }

    public static RongCloudContext getInstance() {
        if (mInstance == null) {
            mInstance = new RongCloudContext();
        }
        return mInstance;
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        this.mLastLocationCallback = lastLocationCallback;
    }
}
