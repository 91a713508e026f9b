package com.talnotra.liwuyue.homepage;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.liwuyue.AppTest;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.stub.host.Host;

import java.util.ArrayList;
import java.util.List;

/** Base of the homepage and date tests: a login as the app keeps it, and pulls on the app's lists. */
abstract class HomeTest extends AppTest {

	/** Stores a user on this device as the login screen does: id, sex and the profile (userInfo). */
	static void login(String userId, String sex) {
		signIn(userId, sex);
		CommonUtil.getInstance(Host.app()).getUserInfo();
		Host.settle();
	}

	/** Scrolls to the top and pulls down (refresh), or to the end and pulls up (next page), as a finger does. */
	static void pull(PullToRefreshBase<?> v, boolean down) {
		Object inner = v.getRefreshableView();
		for (int i = 0; i < 8; i++) {
			if (inner instanceof ListView) {
				((ListView) inner).scrollListBy(down ? -400 : 400);
			} else {
				((ScrollView) inner).fullScroll(down ? ScrollView.FOCUS_UP : ScrollView.FOCUS_DOWN);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		float y = v.getHeight() / 2f;
		int dir = down ? 1 : -1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dir * i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dir * 400, 0));
		Host.settle();
	}

	/** The items a pull list holds, without its loading views. */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(PullToRefreshListView v) {
		ListAdapter a = ((HeaderViewListAdapter) v.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add((T) a.getItem(i));
		}
		return l;
	}

	/** Taps row i of a pull list. */
	static void clickRow(PullToRefreshListView v, int i) {
		ListView lv = v.getRefreshableView();
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
		Host.settle();
	}
}
