package com.beltevan.jiuze;

import com.beltevan.jiuze.view.MainActivity;

import org.junit.Test;

/**
 * The app's start, as a person sees it: `mvn -B test -Dtest=Launch` starts the backend replacement,
 * gives the device a position in 成都, launches the launcher activity, follows it to the main screen
 * and prints the texts on the screen. Left out of the normal test run.
 */
public class Launch extends AppTest {

	@Test
	public void launch() {
		MainActivity main = startApp();
		// Idles for four seconds so the answers to the start's requests can arrive and fill the
		// screen before its texts are read.
		long shown = System.currentTimeMillis() + 4000;
		idleUntil("the answers", () -> System.currentTimeMillis() > shown);
		System.out.println("==== " + main.getClass().getSimpleName() + " ====");
		// The texts come joined by " | "; each one goes on its own line here.
		System.out.println(texts(main.getWindow().getDecorView()).replace(" | ", "\n"));
	}
}
