package com.talnotra.liwuyue;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnotra.appbase.utils.DESUtils;
import com.talnotra.appbase.utils.VolleyUtils;
import com.talnotra.liwuyue.util.CommonUtil;
import com.talnotra.liwuyue.util.DBUtil;
import com.talnotra.liwuyue.util.RongCloudEvent;
import com.talnotra.liwuyue.util.SharedPrefsUtil;
import com.talnotra.stub.host.Host;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the app's tests: a fresh backend stand-in state and fresh app singletons for every test, and
 * small helpers to act as the user (click, type, pull lists) and as other users' devices (direct backend calls).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTest {

	@Before
	public void freshState() throws Exception {
		Host.backend();
		Class.forName("com.talnotra.stub.backend.Store", true, ClassLoader.getSystemClassLoader()).getMethod("reset").invoke(null);
		clear(VolleyUtils.class, "volleyUtils");
		clear(VolleyUtils.class, "mQueue");
		clear(DBUtil.class, "mInstance");
		clear(RongIMClient.class, "sUserId");
		Field store = RongIMClient.class.getDeclaredField("sStore");
		store.setAccessible(true);
		((List<?>) store.get(null)).clear();
		Field users = RongIM.class.getDeclaredField("mUserCache");
		users.setAccessible(true);
		((Map<?, ?>) users.get(RongIM.getInstance())).clear();
		clear(RongCloudEvent.class, "mRcEventInstance");
		RongCloudEvent.init(Host.app());
	}

	private static void clear(Class<?> cls, String field) throws Exception {
		Field f = cls.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Posts a form to the backend stand-in as another device would, and gives its reply. */
	protected static JSONObject api(String endpoint, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return new JSONObject(bytes.toString("UTF-8"));
	}

	/** A public field of the backend stand-in's stored state (its Store), as the server's operator sees it. */
	protected static Object stored(String field) throws Exception {
		return Class.forName("com.talnotra.stub.backend.Store", true, ClassLoader.getSystemClassLoader()).getField(field).get(null);
	}

	/**
	 * Sets a field of a user stored at the backend stand-in: coins as a paid recharge leaves them (the payment
	 * stand-ins never pay), a grade as a paid upgrade does.
	 */
	protected static void setStoredUser(String userId, String key, String value) throws Exception {
		Object user = ((Map<?, ?>) stored("users")).get(userId);
		user.getClass().getMethod("addProperty", String.class, String.class).invoke(user, key, value);
	}

	/** Registers a user at the backend (as on another device) and gives the new userid. */
	protected static String newUser(String phone, String password, String sex, String nick) throws Exception {
		JSONObject code = api("captcha", "phone", phone, "isregister", "0").getJSONObject("obj");
		JSONObject reply = api("register", "sex", sex, "loginname", phone, "serial", code.getString("serial"),
				"captcha", code.getString("captcha"), "pwd", DESUtils.encrypt(password, "DES_KEY_PLACEHOLDER"), "nick", nick,
				"age", "25", "height", "170", "weight", "60", "headicon", "", "ideaid", "1");
		assertEquals(reply.toString(), "1", reply.getString("status"));
		return reply.getJSONObject("obj").getString("userid");
	}

	/** Stores a user on this device as a login does: id, sex and the profile (userInfo). */
	protected static void signIn(String userId, String sex) {
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		prefs.setString("userId", userId);
		prefs.setString("userSex", sex);
		prefs.setBoolean("firstUse", false);
		CommonUtil.getInstance(Host.app()).getUserInfo();
		Host.settle();
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Activity activity, int id) {
		return (V) activity.findViewById(id);
	}

	protected static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View v) {
		v.performClick();
		Host.settle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}


	/** Scrolls to the top and pulls down (refresh), or to the end and pulls up (next page), as a finger does. */
	protected static void pull(PullToRefreshBase<?> v, boolean down) {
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
	protected static <T> List<T> rows(PullToRefreshListView v) {
		ListAdapter a = ((HeaderViewListAdapter) v.getRefreshableView().getAdapter()).getWrappedAdapter();
		List<T> l = new ArrayList<T>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add((T) a.getItem(i));
		}
		return l;
	}

	/** Taps row i of a pull list. */
	protected static void clickRow(PullToRefreshListView v, int i) {
		ListView lv = v.getRefreshableView();
		lv.performItemClick(null, lv.getHeaderViewsCount() + i, 0);
		Host.settle();
	}
	/** Lets the given seconds pass on the device clock. */
	protected static void elapse(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Turns the device: the system re-creates the screen, and its fragments, from their saved state. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T rotated(T activity) {
		ActivityController<T> screen = (ActivityController<T>) ReflectionHelpers.getField(shadowOf(activity), "controller");
		screen.recreate();
		Host.settle();
		return screen.get();
	}
}
