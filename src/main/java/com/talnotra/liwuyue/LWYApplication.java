/*
 * Sets up shared services once per process and hands them out through static getters: the image
 * loader, a greenDAO session on a writable database, and RongIM followed by RongCloudEvent. It
 * also keeps the activities passed to holdActivityInstance, which quitApp finishes and forgets.
 */
package com.talnotra.liwuyue;

import android.app.Activity;
import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.talnotra.liwuyue.dao.DaoMaster;
import com.talnotra.liwuyue.dao.DaoSession;
import com.talnotra.liwuyue.util.RongCloudEvent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化图片加载、数据库会话和融云，并持有需要在退出时关闭的活动。
 */
public class LWYApplication extends Application {

	/** 数据库文件名 */
	private static final String DB_NAME = "liwuyue-db";

	private static LWYApplication mInstance;
	private static DaoSession mDaoSession;

	/** 退出应用时要关闭的活动 */
	private List<Activity> mActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before the rest of setup, so getContext is non-null for anything later in
		// onCreate.
		mInstance = this;

		// ImageLoaderUtils needs a configured ImageLoader before any image is displayed.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		// DBUtil takes this session on its first use.
		DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
		// Opens the database file on the main thread. DevOpenHelper drops and recreates all tables
		// on a schema version change.
		mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

		// 融云初始化，之后注册用户信息提供者
		RongIM.init(this);
		RongCloudEvent.init(this);
	}

	/**
	 * @return 应用实例，onCreate之后可用
	 */
	public static LWYApplication getContext() {
		return mInstance;
	}

	/**
	 * @return greenDAO会话
	 */
	public static DaoSession getDaoSession() {
		return mDaoSession;
	}

	/**
	 * 记录活动，退出应用时一并关闭
	 */
	public void holdActivityInstance(Activity activity) {
		// Null activities and activities already held are skipped.
		if (activity != null && !mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	/**
	 * 退出应用：关闭所有记录的活动
	 */
	public void quitApp() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so finished activities are not kept.
		mActivities.clear();
	}
}
