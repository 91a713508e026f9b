package com.umeng.update;

/** Stand-in for the Umeng update dialog listener (not served by any registry): 5 update, 6 later, 7 ignore. */
public interface UmengDialogButtonListener {
	void onClick(int status);
}
