package com.beltevan.jiuze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.service.LocationService;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.WelcomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.afinal.simplecache.ACache;

import backend.Backend;
import backend.Db;

/** Base of the app's tests: the backend replacement, a device position, and waiting for answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.PlaceGeocoder.class)
public abstract class AppTest {

	/** Android's Geocoder, answering with the address a test gives. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Replaced per test in startBackend and locate; the same list object is handed out.
		 */
		public static List<Address> addresses = new ArrayList<>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// Same list for any point; max is not applied.
			return addresses;
		}
	}

	@Before
	public void startBackend() {
		// Setting the system property "log" sends Android logs to stdout.
		if (System.getProperty("log") != null) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// Reset so each test starts from the same backend data.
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
			// The target is null because these are static fields.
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
		// The 15 s limit is wall time, not looper time, because answers come from real threads.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs 20 ms of main-looper time, then sleeps 20 ms of real time so other threads can
			// deliver.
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
		// The shadow geocoder answers any point with this one address.
		PlaceGeocoder.addresses = new ArrayList<>(List.of(a));
		Location loc = new Location(LocationManager.NETWORK_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		loc.setAccuracy(20);
		loc.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers are on, whichever one the app asks for.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The last known location serves code that reads it at once; simulateLocation serves
		// listeners.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, loc);
		shadowOf(lm).simulateLocation(loc);
	}

	/** Locates the device through the app's LocationService and waits for the ids of the place. */
	protected static void locateInChengdu() {
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		// No flags, start id 1.
		Robolectric.buildService(LocationService.class, new Intent()).create().startCommand(0, 1);
		idleUntil("the place's ids", () -> {
			MyLocation l = (MyLocation) ACache.get(app()).getAsObject("myLocation");
			// A cached position without a city id does not count yet.
			return l != null && l.getCityid() != null;
		});
	}

	/** The app started as a person starts it: located in 成都, the start screen followed to the tabs. */
	protected static MainActivity startApp() {
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		runStartedServices();
		idleUntil("the main screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		// Fails unless the start screen's next started activity is MainActivity.
		return follow(welcome, MainActivity.class);
	}

	protected static MainActivity login(String phone, String password) {
		return login(phone, password, false);
	}

	protected static MainActivity login(String phone, String password, boolean remember) {
		// screens already open finish their loading first, as a person's screens have before they log in
		long settled = System.currentTimeMillis() + 1000;
		// One second of real time, with the looper run throughout.
		idleUntil("open screens to load", () -> System.currentTimeMillis() > settled);
		LoginActivity login = start(LoginActivity.class);
		if (remember) {
			login.findViewById(R.id.checkbox_savepwd).performClick();
		}
		type(login, R.id.edit_username, phone);
		type(login, R.id.edit_pwd, password);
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
		// setup() runs create, start, postCreate, resume and visible.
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
		// Null is checked first, so an empty result fails with "got null" instead of throwing.
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			fail("expected " + expected.getSimpleName() + " to be started, got " + next);
		}
		return start(next);
	}

	private static Class<?> classOf(Intent intent) {
		try {
			// Explicit intents only: an intent without a component throws a NullPointerException
			// here.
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
		// A hidden view hides all its children from the result.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.length() > 0) {
				// Each text ends with " | ". Example: "A" and "B" give "A | B | ".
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

	/** The texts of the activity's shown views. */
	protected static String screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	protected static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	// ---- finding views

	/** The first view under v (v too) that matches; with shownOnly, hidden views and all under them are passed over. */
	protected static View find(View v, boolean shownOnly, Predicate<View> match) {
		if (shownOnly && v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (match.test(v)) {
			return v;
		}
		// Depth first, children in order; the first match wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), shownOnly, match);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** The first text view showing exactly this text, hidden or not. */
	protected static View find(View v, String text) {
		// Matches the whole text exactly.
		return find(v, false, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
	}

	/** The first shown text view showing exactly this text. */
	protected static View findShown(View v, String text) {
		return find(v, true, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
	}

	/** The view with this id among the shown ones (the tabs' fragments share ids). */
	protected static View shown(View v, int id) {
		// Hidden views with the same id are passed over, so the visible tab's view is found.
		return find(v, true, t -> t.getId() == id);
	}

	/** The first view of this class under v. */
	protected static <T extends View> T first(View v, Class<T> type) {
		// Returns null when none matches, because Class.cast passes null through.
		return type.cast(find(v, false, type::isInstance));
	}

	/** Clicks the shown view with exactly this text (a sheet item, a dialog button) and runs what it posted. */
	protected static void clickText(View root, String text) {
		View v = findShown(root, text);
		assertNotNull("no view shows " + text + " in " + texts(root), v);
		v.performClick();
		// Runs what the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- dialogs and toasts

	/** The dialog shown last; it must still show. */
	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", d);
		// Fails if the last dialog was dismissed.
		assertTrue(d.isShowing());
		return d;
	}

	protected static String dialogText() {
		return texts(dialog().getWindow().getDecorView());
	}

	/** Clicks the button of the dialog shown last by its text. */
	protected static void press(String text) {
		clickText(dialog().getWindow().getDecorView(), text);
	}

	/** The showing dialog whose texts hold the text, the newest first; null if none. */
	protected static Dialog dialogWith(String text) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the end, so the newest matching dialog is returned.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	protected static Dialog awaitDialog(String text) {
		idleUntil("a dialog with " + text, () -> dialogWith(text) != null);
		return dialogWith(text);
	}

	/** The text of the latest toast, plain or in the app's own toast view. */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		String s = ShadowToast.getTextOfLatestToast();
		// A toast with a custom view has no text of its own, so its view's texts are read.
		return s != null ? s : texts(t.getView());
	}

	/** The text of the latest BaseActivity.showTips toast. */
	protected static String tips() {
		// Needs a latest toast whose view has tips_text; with none, this throws.
		return text(ShadowToast.getLatestToast().getView(), R.id.tips_text);
	}

	/** Waits for the latest toast to hold the text. */
	protected static void awaitToast(String text) {
		// contains, not equals, because texts of a toast view end with " | ".
		idleUntil("the toast " + text, () -> toast() != null && toast().contains(text));
	}

	/** Waits for a plain toast of exactly this text among those shown. */
	protected static void awaitToastShown(String text) {
		// Looks at any toast shown, not only the latest, and matches exactly.
		idleUntil("the toast " + text, () -> ShadowToast.showedToast(text));
	}

	// ---- lists

	/** The rows of a list, without its headers and footers. */
	protected static int count(ListView list) {
		// getCount includes headers and footers. Example: 10 with 1 header and 1 footer gives 8.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A user's pull on a pull-to-refresh view: down from the top, or up from the end of its list. */
	protected static void pull(PullToRefreshBase<?> p, boolean down) {
		if (!down) {
			ListView l = (ListView) p.getRefreshableView();
			// the last row (the footer is not selectable)
			l.setSelection(l.getCount() - 1 - l.getFooterViewsCount());
			// Lets the list settle at its end before the touches.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		long t = SystemClock.uptimeMillis();
		// Starts 20 px inside the top or bottom edge.
		float x = p.getWidth() / 2f, y = down ? 20 : p.getHeight() - 20;
		// 20 moves of 40 px give 800 px in all: down for a pull down, up for a pull up.
		float step = down ? 40 : -40;
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
		}
		// Up comes 300 ms after down, at the last move's point.
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + 20 * step, 0));
	}

	// ---- the backend and the logged-in user

	/** The backend's in-memory data (backend.Db); read it anew after a reset. */
	protected static Db db() {
		Db db = Backend.get().db();
		assertNotNull("the backend runs in this test's class loader", db);
		return db;
	}

	/** Posts a form to the backend as the app does and returns its answer; a refusal fails the test. */
	protected static JsonObject api(String path, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			// kv holds key, value pairs. Only values are URL-encoded, and an odd count throws on
			// the last key.
			for (int i = 0; i < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/index.php/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
				// status.code 0 is success. Anything else fails, with the whole answer as the
				// message.
				assertEquals(o.toString(), 0, o.getAsJsonObject("status").get("code").getAsInt());
				return o;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** An audited store like store 1 with its own id, name, place and categories. */
	protected static void addStore(String id, String name, double lat, double lng, String city, String district,
			String type) {
		Db.Store from = db().stores.get("1"), s = new Db.Store();
		try {
			for (java.lang.reflect.Field f : Db.Store.class.getDeclaredFields()) {
				// A shallow copy: reference fields not replaced below stay shared with store 1.
				f.set(s, f.get(from));
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		s.id = id;
		s.name = name;
		s.lat = lat;
		s.lng = lng;
		s.cityid = city;
		s.districtid = district;
		// A new list, so store 1's categories are not changed.
		s.typeIds = new ArrayList<>(List.of(type));
		db().stores.put(id, s);
	}

	protected static byte[] download(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The logged-in user as the app keeps it. */
	protected static UserBaseInfo userInfo() {
		// Kept as JSON under "UserBaseInfo". When nothing is stored, Gson gives null.
		return new Gson().fromJson(ACache.get(app()).getAsString("UserBaseInfo"), UserBaseInfo.class);
	}

	protected static String token() {
		return userInfo().token;
	}

	// ---- the device's media store

	/** Sets up the media store a camera request reaches (Android, API 30-, turns a file target into a content uri). */
	protected static void mediaStore() {
		// Cleared so an earlier test's call is not seen.
		MediaStoreProvider.file = null;
		MediaStoreProvider.scanned = null;
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** The media store as far as a camera request reaches it: the scanned file gets a content uri. */
	public static class MediaStoreProvider extends ContentProvider {
		public static File file;
		public static Uri scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Records the file named in arg and returns the same content uri for every file.
			file = new File(arg);
			scanned = Uri.parse("content://media/external/images/media/1");
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, scanned);
			return out;
		}

		@Override
		public boolean onCreate() {
			// The provider counts as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
