package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (not served by any registry): no location device here,
 * so after start() it reports one position, from the system properties location.longitude and
 * location.latitude (default central Beijing), to the listeners on the main thread.
 */
public class LocationClient {
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = new BDLocation(Double.parseDouble(System.getProperty("location.longitude", "116.397")),
						Double.parseDouble(System.getProperty("location.latitude", "39.909")));
				for (BDLocationListener listener : mListeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	/** 停止后，尚未送出的定位结果不再送出 */
	public void stop() {
		mStarted = false;
	}
}
