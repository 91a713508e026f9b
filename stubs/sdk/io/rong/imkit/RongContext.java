package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/** Stand-in for the RongCloud IM kit's context (not served by any registry): the application context given to RongIM.init. */
public class RongContext extends ContextWrapper {
	private static RongContext sInstance;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		sInstance = new RongContext(context.getApplicationContext());
	}

	/** RongIM.init之前为null */
	public static RongContext getInstance() {
		return sInstance;
	}
}
