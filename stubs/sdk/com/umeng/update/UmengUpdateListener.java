package com.umeng.update;

/** Stand-in for the Umeng update result listener (not served by any registry): 0 update found, 1 no update, 2 no Wi-Fi. */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
