package com.talnotra.stub.host;

import android.app.Activity;
import android.app.TabActivity;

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
 * Run: mvn test -Dtest=AppHost [-Dhost.user=man|woman] (a user who registered on this device before and is stored
 * here) [-Dhost.returning=true] (used before, nobody logged in). A landing TabActivity shows its current tab's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppHost {

	@Test
	public void run() throws Exception {
		Host.backend();
		String user = System.getProperty("host.user", "");
		SharedPrefsUtil prefs = SharedPrefsUtil.getInstance(Host.app());
		if (user.length() > 0) {
			String sex = "woman".equals(user) ? "1" : "0";
			prefs.setString("userId", Host.register("13800138000", "123456", sex));
			prefs.setString("userSex", sex);
		}
		if (user.length() > 0 || Boolean.getBoolean("host.returning")) {
			prefs.setBoolean("firstUse", false);
		}
		Activity screen = Host.start(SplashActivity.class);
		System.out.println("screen: " + screen.getClass().getSimpleName());
		for (Activity next = Host.next(); next != null; next = Host.next()) {
			screen = next;
			System.out.println("screen: " + screen.getClass().getSimpleName());
		}
		if (screen instanceof TabActivity) {
			screen = Host.tab((TabActivity) screen, ((TabActivity) screen).getTabHost().getCurrentTabTag());
			System.out.println("tab: " + screen.getClass().getSimpleName());
		}
		File png = Host.screenshot(screen, new File("target/screen.png"));
		System.out.println("landed on " + screen.getClass().getSimpleName() + "; screenshot " + png.getAbsolutePath());
	}
}
