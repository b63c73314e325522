package com.beltevan.jiuze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.WelcomeActivity;

import org.junit.Test;

/**
 * The app's start, as a person sees it: `mvn -B test -Dtest=Launch` starts the backend replacement,
 * gives the device a position in 成都, launches the launcher activity, follows it to the main screen
 * and prints the texts on the screen. Left out of the normal test run.
 */
public class Launch extends AppTest {

	@Test
	public void launch() {
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		Activity welcome = start(WelcomeActivity.class);
		runStartedServices();
		idleUntil("the main screen", () -> peekStarted(welcome) != null);
		MainActivity main = follow(welcome, MainActivity.class);
		long shown = System.currentTimeMillis() + 4000;
		idleUntil("the answers", () -> System.currentTimeMillis() > shown);
		System.out.println("==== " + main.getClass().getSimpleName() + " ====");
		System.out.println(texts(main.getWindow().getDecorView()).replace(" | ", "\n"));
	}

	private static Intent peekStarted(Activity a) {
		return shadowOf(a).peekNextStartedActivity();
	}
}
