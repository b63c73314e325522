package com.beltevan.jiuze;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.service.LocationService;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.MainActivity;

import org.afinal.simplecache.ACache;

import backend.Backend;

/** Base of the app's tests: the backend replacement, a device position, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PlaceGeocoder.class)
public abstract class AppTest {

	/** Android's Geocoder, answering with the address a test gives. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return addresses;
		}
	}

	@Before
	public void startBackend() {
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		Backend.start().reset();
		// each test is a fresh start of the app: no screen of an earlier test hears its events
		clearStatic(org.simple.eventbus.EventBus.class, "sDefault");
		clearStatic(com.beltevan.jiuze.common.CommParam.class, "instance");
		clearStatic(com.beltevan.jiuze.common.ExitApp.class, "instance");
		PlaceGeocoder.addresses = new ArrayList<>();
	}

	private static void clearStatic(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	protected static void idleUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Gives the device a position fix and the address Android's Geocoder answers for it. */
	protected static void locate(double lat, double lng, String province, String city, String district) {
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(province);
		a.setLocality(city);
		a.setSubLocality(district);
		a.setAddressLine(0, province + city + district + "红星路");
		a.setLatitude(lat);
		a.setLongitude(lng);
		PlaceGeocoder.addresses = new ArrayList<>(List.of(a));
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
		shadowOf(lm).simulateLocation(loc);
	}

	/** Locates the device through the app's LocationService and waits for the ids of the place. */
	protected static void locateInChengdu() {
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		Robolectric.buildService(LocationService.class, new Intent()).create().startCommand(0, 1);
		idleUntil("the place's ids", () -> {
			MyLocation l = (MyLocation) ACache.get(app()).getAsObject("myLocation");
			return l != null && l.getCityid() != null;
		});
	}

	protected static MainActivity login(String phone, String password) {
		return login(phone, password, false);
	}

	protected static MainActivity login(String phone, String password, boolean remember) {
		// screens already open finish their loading first, as a person's screens have before they log in
		long settled = System.currentTimeMillis() + 1000;
		idleUntil("open screens to load", () -> System.currentTimeMillis() > settled);
		LoginActivity login = start(LoginActivity.class);
		if (remember) {
			login.findViewById(R.id.checkbox_savepwd).performClick();
		}
		((EditText) login.findViewById(R.id.edit_username)).setText(phone);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
		// screens started earlier and not followed are left behind: the next one is the login's
		while (shadowOf(app()).getNextStartedActivity() != null) {
			// dropped
		}
		login.findViewById(R.id.btn_login).performClick();
		idleUntil("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		return follow(login, MainActivity.class);
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app(), cls));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) {
		ActivityController<T> c = (ActivityController<T>) Robolectric.buildActivity(
				(Class<T>) classOf(intent), intent);
		return c.setup().get();
	}

	/** Runs the services the app started, as Android would (Robolectric only records them). */
	@SuppressWarnings("unchecked")
	protected static void runStartedServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			Robolectric.buildService((Class<? extends android.app.Service>) classOf(i), i).create()
					.startCommand(0, 1);
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to be started, got " + next);
		}
		return start(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts of the shown views, in order. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				sb.append(t).append(" | ");
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}
}
