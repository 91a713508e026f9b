package com.talnotra.appbase.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 百度定位：每次定位结果都写入静态的经纬度，另可附加调用者自己的监听
 */
public class LocationUtil {
	/** 最近一次定位的经纬度，未定位时为 0 */
	public static double longitude;
	public static double latitude;

	private LocationClient mClient;

	public LocationUtil(Context context) {
		this(context, null);
	}

	public LocationUtil(Context context, BDLocationListener listener) {
		mClient = new LocationClient(context);
		mClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
				}
			}
		});
		if (listener != null) {
			mClient.registerLocationListener(listener);
		}
	}

	public void startLocation() {
		mClient.start();
	}

	public void stopLocation() {
		mClient.stop();
	}
}
