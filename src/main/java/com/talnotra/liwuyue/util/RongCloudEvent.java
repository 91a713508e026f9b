/*
 * Registers a single instance with RongIM as its user info provider when init is first called, and
 * answers each user lookup from RongIM by delegating to CommonUtil with the context given at that
 * first init.
 */
package com.talnotra.liwuyue.util;

import android.content.Context;

import com.talnotra.appbase.utils.LogUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 融云事件处理，提供用户信息提供者。
 */
public final class RongCloudEvent implements RongIM.UserInfoProvider {
    private static RongCloudEvent mRcEventInstance;
    private Context mContext;
    private static final String TAG = RongCloudEvent.class.getSimpleName();

    private RongCloudEvent(Context mContext) {
        this.mContext = mContext;
        setDefaultListener();
    }

    /**
     * 初始化融云事件处理单例。
     */
    public static void init(Context context) {
        // Double-checked creation: later init calls are ignored, so the context from the first
        // call is the one kept for all lookups.
        if (mRcEventInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRcEventInstance == null) {
                    mRcEventInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * 注册用户信息提供者
     */
    private void setDefaultListener() {
        // The second argument asks RongIM to cache the user info this provider returns.
        RongIM.setUserInfoProvider(this, true);
    }

    //用户信息提供者
    @Override
    public UserInfo getUserInfo(String userId) {
        LogUtils.d(TAG, "用户信息提供者--->>>userId=" + userId);
        //根据 userId 获取该用户的信息，构造为 UserInfo 返回。
        return CommonUtil.getInstance(mContext).queryUserInfoById(userId);
    }
}
