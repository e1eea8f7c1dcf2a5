package com.example.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.push.DemoApplication;
import com.example.secondbracelet.activity.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here: Robolectric launches WelcomeActivity with the stand-in servers running,
 * starts each screen that the app asks for and prints its name, until the app waits for the
 * user (no new screen for host.idle seconds, 5 by default). Run it with `mvn test -Dtest=AppHost`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void run() throws Exception {
		DemoApplication app = (DemoApplication) RuntimeEnvironment.getApplication();
		StandIn.start(app.appKey, app.appSecret);
		long idle = Long.getLong("host.idle", 5) * 1000;
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		System.out.println("screen: " + screen.getClass().getName());
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() - last < idle) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				screen = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
						.setup().get();
				System.out.println("screen: " + screen.getClass().getName());
				last = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
		System.out.println("waiting for the user on " + screen.getClass().getName());
		StandIn.stop();
	}
}
