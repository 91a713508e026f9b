package com.talnotra.liwuyue.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talnotra.appbase.utils.GsonUtils;
import com.talnotra.appbase.utils.StringUtils;
import com.talnotra.liwuyue.LWYApplication;
import com.talnotra.liwuyue.bean.my.UserInfoBean;

/**
 * 应用偏好设置的读写。All instances use the same preferences file, whatever context is passed.
 */
public class SharedPrefsUtil {

	public static final String PREFS_NAME = "liwuyue_prefs";
	/** 当前用户信息（JSON）的键 */
	private static final String KEY_USER_INFO_BEAN = "userInfoBean";

	private SharedPreferences mPrefs;

	private SharedPrefsUtil(Context context) {
		mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @param context 上下文，为null时使用应用上下文
	 */
	public static SharedPrefsUtil getInstance(Context context) {
		return new SharedPrefsUtil(context == null ? LWYApplication.getContext() : context);
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void setString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPrefs.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPrefs.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPrefs.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPrefs.edit().putLong(key, value).commit();
	}

	public void removeByKey(String key) {
		mPrefs.edit().remove(key).commit();
	}

	/**
	 * @return 保存的当前用户信息，没有时为null
	 */
	public UserInfoBean getUserInfoBean() {
		String json = mPrefs.getString(KEY_USER_INFO_BEAN, null);
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		return GsonUtils.jsonToObject(json, UserInfoBean.class);
	}

	/**
	 * 以JSON保存当前用户信息
	 */
	public void setUserBean(UserInfoBean userInfoBean) {
		setString(KEY_USER_INFO_BEAN, GsonUtils.objectToJson(userInfoBean));
	}
}
