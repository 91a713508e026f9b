package com.talnotra.stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.android.volley.RequestQueue;
import com.talnotra.appbase.utils.DESUtils;
import com.talnotra.appbase.utils.VolleyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collection;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the device the app runs on: Robolectric hosts the app here. It starts the backend stand-in on this
 * machine (the JVM hosts file points the app's hosts at it), starts screens as the system would, lets the network
 * and the main looper run, and follows the screens that one screen opens.
 */
public final class Host {
	private Host() {
	}

	/** Starts the backend stand-in once per JVM, outside Robolectric's sandbox, on port 80. */
	public static void backend() {
		try {
			Class<?> backend = Class.forName("com.talnotra.stub.backend.Backend", true, ClassLoader.getSystemClassLoader());
			backend.getMethod("start", int.class).invoke(null, 80);
		} catch (Exception e) {
			throw new IllegalStateException("backend stand-in did not start", e);
		}
	}

	/**
	 * Registers a user at the backend as the app's registration does on some device (code from captcha, the
	 * app's DES key), and gives the new userid.
	 */
	public static String register(String phone, String password, String sex) throws Exception {
		JSONObject code = post("captcha", "phone=" + phone + "&isregister=0").getJSONObject("obj");
		JSONObject reply = post("register", "sex=" + sex + "&loginname=" + phone + "&serial=" + code.getString("serial")
				+ "&captcha=" + code.getString("captcha") + "&nick=" + phone + "&pwd="
				+ URLEncoder.encode(DESUtils.encrypt(password, "DES_KEY_PLACEHOLDER"), "UTF-8"));
		return reply.getJSONObject("obj").getString("userid");
	}

	private static JSONObject post(String endpoint, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/" + endpoint).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.next());
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/**
	 * Starts the next screen the app asked for, or gives null when it asked for none. An intent without a component
	 * goes to the app's activity whose manifest filter answers it, as the system resolves it.
	 */
	@SuppressWarnings("unchecked")
	public static Activity next() {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		ComponentName component = intent == null ? null : intent.resolveActivity(app().getPackageManager());
		if (component == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the screen of a tab of a TabActivity, as the system does when the tab shows (Robolectric keeps the tabs'
	 * specs but starts no tab content itself).
	 */
	public static Activity tab(TabActivity tabActivity, String tag) {
		Intent intent = shadowOf(shadowOf(tabActivity.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return start(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets requests and uploads in flight and background tasks finish and the main looper run, then advances the clock by one second. */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			pause(20);
			// busy() first: a background thread posts its result before it counts as done.
		} while ((busy() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Busy while Volley has requests in flight, an AsyncTask runs, or any thread runs loopj code (its uploads, and
	 * the threads its JSON handler starts to parse a reply).
	 */
	private static boolean busy() {
		if (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0) {
			return true;
		}
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.loopj.")) {
					return true;
				}
			}
		}
		try {
			Field queueField = VolleyUtils.class.getDeclaredField("mQueue");
			queueField.setAccessible(true);
			RequestQueue queue = (RequestQueue) queueField.get(null);
			if (queue == null) {
				return false;
			}
			Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
			current.setAccessible(true);
			Collection<?> requests = (Collection<?>) current.get(queue);
			synchronized (requests) {
				return !requests.isEmpty();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Draws the screen into a PNG file (needs Robolectric's native graphics). */
	public static File screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
