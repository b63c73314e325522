/*
 * Drives the app's first screens: the welcome screen starting the location service and handing
 * over to the tabbed main screen, the cached location and system data, the home tab's merchant
 * list and its province picker, keeping that tab across a recreate, and logging in. Each test sets
 * up its state through inherited helpers, triggers a screen action, then waits with idleUntil for
 * the asynchronous result before asserting on screen text, caches or backend records.
 */
package com.beltevan.jiuze.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.SystemDataBean;
import com.beltevan.jiuze.service.LocationService;

import com.google.gson.Gson;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start, the location, the home tab and logging in. */
public class StartTest extends AppTest {

	/**
	 * Prefix of the address the nearby tab shows for the Chengdu fix; the check uses startsWith,
	 * so any street part after it is not compared.
	 */
	private static final String CITY_CENTRE = "四川省成都市锦江区";

	@Test
	public void startOpensTheTabsWithSystemDataAndLocation() {
		// Sets the fix and the region names before the welcome screen starts, so the location
		// service it launches has a point to store.
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		WelcomeActivity welcome = start(WelcomeActivity.class);
		// Only peeks at the service intent, leaving it queued for runStartedServices below.
		Intent service = shadowOf(app()).peekNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
		runStartedServices();
		// The welcome screen moves on asynchronously, so the wait ends once any activity start has
		// been recorded.
		idleUntil("the main screen", () -> shadowOf(welcome).peekNextStartedActivity() != null);
		assertTrue(welcome.isFinishing());
		MainActivity main = follow(welcome, MainActivity.class);
		// System data is cached as JSON under the key SystemDataBean; entry 1 of its list carries
		// the phone number checked here.
		SystemDataBean data = new Gson().fromJson(ACache.get(app()).getAsString("SystemDataBean"),
				SystemDataBean.class);
		assertEquals("028-86660000", data.data.get(1).value);
		String s = screen(main);
		// While logged out, the screen text lists the four tab labels in this order.
		assertTrue(s, s.contains("首页 | 附近 | 订单 | 登录"));

		// logged out: orders and mine ask to log in
		main.findViewById(R.id.radio3).performClick();
		idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText().contains(main.getString(R.string.logion_now)));
		// Clearing the last dialog first means the wait below only passes for the dialog this tap
		// opens.
		ShadowDialog.reset();
		main.findViewById(R.id.radio4).performClick();
		idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertTrue(dialogText().contains(main.getString(R.string.logion_now)));

		// back asks before leaving
		ShadowDialog.reset();
		// onKeyDown is called directly; the activity must answer back with a dialog and stay
		// alive.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idleUntil("the exit dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertFalse(main.isFinishing());
	}

	@Test
	public void locationIsCachedWithIdsAndReachesNearby() {
		locateInChengdu();
		// The location is cached as a serialized MyLocation under myLocation; the coded province
		// and city ids and the district name come from the fix, and the latitude must match to
		// 1e-6.
		MyLocation l = (MyLocation) ACache.get(app()).getAsObject("myLocation");
		assertEquals("510000", l.getProvinceid());
		assertEquals("510100", l.getCityid());
		assertEquals("锦江区", l.getDis_name());
		assertEquals(30.657, l.getLat(), 1e-6);

		MainActivity main = start(MainActivity.class);
		// radio2 opens the nearby tab, whose address field fills in asynchronously.
		main.findViewById(R.id.radio2).performClick();
		TextView addr = main.findViewById(R.id.tv_location_addr);
		idleUntil("the address", () -> addr.getText().toString().startsWith(CITY_CENTRE));
	}

	@Test
	public void homeTabListsMerchantsNearestFirst() {
		locateInChengdu();
		MainActivity main = start(MainActivity.class);
		// Waits for the farthest of the three merchants, so every row is loaded before positions
		// are compared.
		idleUntil("the merchants", () -> screen(main).contains("悦享精品酒店"));
		String s = screen(main);
		// Index order in the screen text proves the sort by distance: 0.04km before 2.74km before
		// 3.84km.
		assertTrue(s, s.indexOf("蜀味轩川菜馆 | 0.04km") < s.indexOf("欢唱KTV | 2.74km"));
		assertTrue(s, s.indexOf("欢唱KTV") < s.indexOf("悦享精品酒店 | 3.84km"));
		assertTrue(s, s.startsWith("四川"));

		// the province picker: another province lists none of 成都's merchants
		main.findViewById(R.id.bar_left_button2).performClick();
		// The picker is a PopupWindow, taken as the latest one the application recorded.
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView provinces = pop.getContentView().findViewById(R.id.listView);
		assertEquals("重庆市", provinces.getItemAtPosition(1));
		// Position 1 is 重庆市; performItemClick with a null view still runs the list's item
		// listener.
		provinces.performItemClick(null, 1, 1);
		// The list reloads for the picked province, so the wait ends once the 成都 merchant is gone.
		idleUntil("the other province's list", () -> !screen(main).contains("蜀味轩川菜馆"));
		assertTrue(screen(main).startsWith("重庆市"));
	}

	@Test
	public void withoutAFixThePickedProvinceChoosesTheList() {
		addStore("201", "解放碑小面", 29.56, 106.58, "500100", "500103", "1");
		// The backend record's provinceid is set by hand to 500000 so that the picked province can
		// find this store.
		db().stores.get("201").provinceid = "500000";
		// No location is set here, so only the picked province chooses what the list shows.
		MainActivity main = start(MainActivity.class);
		View pick = main.findViewById(R.id.bar_left_button2);
		// The tap is repeated inside the wait until a popup exists, so a tap that opens none does
		// not end the test.
		idleUntil("the province picker", () -> {
			pick.performClick();
			return shadowOf(app()).getLatestPopupWindow() != null;
		});
		ListView provinces = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		provinces.performItemClick(null, 1, 1);
		idleUntil("the picked province's list", () -> screen(main).contains("解放碑小面"));
		assertFalse(screen(main).contains("蜀味轩川菜馆"));
	}

	@Test
	public void aTurnOfThePhoneShowsTheHomeListFromItsStart() {
		// Eight stores at latitudes 30.71 to 30.78, ids 101 to 108, give the list enough rows to
		// need a second page.
		for (int i = 1; i <= 8; i++) {
			addStore("10" + i, "远郊农家乐" + i, 30.70 + i * 0.01, 104.20, "510100", "510112", "1");
		}
		locateInChengdu();
		// The controller is kept so the same activity can be recreated later, as a rotation would.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		idleUntil("page 1", () -> screen(main).contains("远郊农家乐5"));
		// Tapping the pull-up text in the list footer loads page 2.
		findShown(main.getWindow().getDecorView(), main.getString(R.string.infra_pull_up)).performClick();
		idleUntil("page 2", () -> screen(main).contains("远郊农家乐8"));

		// recreate destroys the activity and builds a new one from saved state; only the new
		// instance is read from here on.
		MainActivity turned = c.recreate().get();
		// the home tab kept over the turn comes first
		View home = ((ViewGroup) turned.findViewById(android.R.id.tabcontent)).getChildAt(0);
		idleUntil("page 1 after the turn", () -> texts(home).contains("蜀味轩川菜馆 | 0.04km"));
		// its province picker opens on the turned screen, not the destroyed one
		home.findViewById(R.id.bar_left_button2).performClick();
		// The popup's content view must be built on the new activity, checked by identity of its
		// context.
		assertSame(turned, shadowOf(app()).getLatestPopupWindow().getContentView().getContext());
	}

	@Test
	public void loginOpensOrdersAndMineAndRemembersTheAccount() {
		MainActivity main = login("13800000001", "123456", true);
		// After login the cache holds "1" under key "0" and the user info JSON containing the
		// phone.
		assertEquals("1", ACache.get(app()).getAsString("0"));
		assertTrue(ACache.get(app()).getAsString("UserBaseInfo").contains("13800000001"));

		main.findViewById(R.id.radio3).performClick();
		idleUntil("the orders tab", () -> screen(main).contains(main.getString(R.string.mine_buy_form)));
		main.findViewById(R.id.radio4).performClick();
		idleUntil("the mine tab", () -> screen(main).contains("13800000001"));
		assertTrue(screen(main).contains("余额：500.00元"));

		// Started anew, the login screen comes prefilled with the remembered account.
		LoginActivity again = start(LoginActivity.class);
		assertEquals("13800000001", text(again, R.id.edit_username));
		assertEquals("123456", text(again, R.id.edit_pwd));
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = start(LoginActivity.class);
		// A seven-digit number fails the phone check locally with a toast, no request needed.
		type(login, R.id.edit_username, "1380000");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.corrrect_phone), ShadowToast.getTextOfLatestToast());

		type(login, R.id.edit_username, "13800000001");
		type(login, R.id.edit_pwd, "654321");
		login.findViewById(R.id.btn_login).performClick();
		// The wait passes only on a toast other than the phone-format one, which is still the
		// latest from the first attempt.
		idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.corrrect_phone)));
		// A refused login caches nothing under key "0" and starts no screen.
		assertNull(ACache.get(app()).getAsString("0"));
		assertNull(shadowOf(login).peekNextStartedActivity());
	}
}
