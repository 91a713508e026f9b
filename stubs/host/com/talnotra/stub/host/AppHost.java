package com.talnotra.stub.host;

import android.app.Activity;

import com.talnotra.liwuyue.ui.activity.SplashActivity;
import com.talnotra.liwuyue.util.SharedPrefsUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do, with Robolectric as its host: the backend stand-in, then SplashActivity. Prints each
 * screen it passes and the one it lands on, and saves that screen as target/screen.png.
 * <p>
 * Run: mvn test -Dtest=AppHost [-Dhost.userId=ID -Dhost.userSex=0|1] (a user stored on this device: it has been here
 * before and logged in) [-Dhost.returning=true] (used before, nobody logged in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void run() throws Exception {
		Host.backend();
		String userId = System.getProperty("host.userId", "");
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		if (userId.length() > 0) {
			prefs.setString("userId", userId);
			prefs.setString("userSex", System.getProperty("host.userSex", "0"));
		}
		if (userId.length() > 0 || Boolean.getBoolean("host.returning")) {
			prefs.setBoolean("firstUse", false);
		}
		Activity screen = Host.start(SplashActivity.class);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		for (Activity next = Host.next(); next != null; next = Host.next()) {
			screen = next;
			System.out.println("screen: " + screen.getClass().getSimpleName());
		}
		File png = Host.screenshot(screen, new File("target/screen.png"));
		System.out.println("landed on " + screen.getClass().getSimpleName() + "; screenshot " + png.getAbsolutePath());
	}
}
