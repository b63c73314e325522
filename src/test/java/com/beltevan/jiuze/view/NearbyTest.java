/*
 * Adds stores and ad bids to the backend's database, places the device in Chengdu and opens the
 * nearby tab of the main screen. It then drives the tab's two lists, popup filters,
 * pull-to-refresh and paging, as well as the merchant search and the merchants' map. The home tab
 * carries views with the same ids, so lookups go through near(), which finds the tab holding
 * cb_area. Popup entries are read from the latest PopupWindow the application records. Lists are
 * compared as their texts joined by " | ". Answers arrive only while idling, so each check waits
 * for its condition.
 */
package com.beltevan.jiuze.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.City;
import com.beltevan.jiuze.tools.viewtools.XScrollView;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.beltevan.jiuze.view.home.MerchantSearchActivity;
import com.beltevan.jiuze.view.map.NearMerMapActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** The nearby tab: its lists and filters, the merchant search and the map. */
public class NearbyTest extends AppTest {

	// ---- backend data the tests add (the app cannot create stores of its own) ----

	/** A store holding ad slot 1 of a bidding type ("2" city, "3" category) for the given id. */
	private static void addBid(String type, String ids, String store) {
		// Slot number 1; the lists below show that store 5 is 悦享精品酒店 and store 2 is 老码头火锅, so a
		// bid puts that store at the head of the recommended list.
		Db.Bid b = new Db.Bid();
		b.type = type;
		b.ids = ids;
		b.number = "1";
		b.storeId = store;
		db().bids.add(b);
	}

	// ---- the nearby tab ----

	private static MainActivity nearby() {
		// The position is set before the screen starts so the tab's first request already knows
		// the city.
		locateInChengdu();
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.radio2).performClick();
		idleUntil("the nearby list", () -> screen(main).contains("悦享精品酒店"));
		return main;
	}

	/** The nearby tab's view (the home tab's hidden one has ids of the same names). */
	private static View near(MainActivity main) {
		// The first tabcontent child holding cb_area is taken, so every id looked up under it
		// belongs to the nearby tab.
		ViewGroup tabs = main.findViewById(android.R.id.tabcontent);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).findViewById(R.id.cb_area) != null) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no nearby tab");
	}

	private static ListView popupList() {
		PopupWindow p = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("a popup", p);
		assertTrue(p.isShowing());
		return (ListView) p.getContentView().findViewById(R.id.listView);
	}

	/** Taps the view, then the popup's entry with the given text. */
	private static void pick(View opener, String entry) {
		opener.performClick();
		ListView list = popupList();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (entry.equals(list.getAdapter().getItem(i))) {
				// performItemClick fires the list's item listener with a freshly built row view
				// and both position and id i, as a tap on that row would.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError(entry + " not in the popup");
	}

	private static List<String> entries(View opener) {
		opener.performClick();
		ListView list = popupList();
		List<String> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			l.add((String) list.getAdapter().getItem(i));
		}
		// Dismissed so the next click opens a new popup, and getLatestPopupWindow returns that
		// one.
		shadowOf(app()).getLatestPopupWindow().dismiss();
		return l;
	}

	/** Taps the filter, then its popup's "all" entry. */
	private static void all(View opener) {
		opener.performClick();
		// text_all clears that filter; the box's label returns to its name, for example
		// R.string.area for the area box.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.text_all).performClick();
	}

	private static String list(MainActivity main, int id) {
		return texts(near(main).findViewById(id));
	}

	private static void waitList(MainActivity main, String what, Predicate<String> ok) {
		idleUntil(what, () -> ok.test(list(main, R.id.listview_all_merchantlist)));
	}

	private static void pullDown(XScrollView v) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp: a down at y 100, moves every 50 px from 150 to 500, and
		// an up at 500, a 400 px drag that the scroll view takes as a pull down.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 500; y += 50) {
			v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void nearbyListsPagesAndRefreshes() {
		// The eight added stores lie at 104.20 east, at latitudes 30.71 to 30.78, farther than the
		// five stores the database starts with. With 13 stores and 10 a page, page 1 holds those
		// five plus 远郊农家乐1 to 5, and page 2 holds 6 to 8.
		addBid("2", "510100", "5");
		for (int i = 1; i <= 8; i++) {
			addStore("10" + i, "远郊农家乐" + i, 30.70 + i * 0.01, 104.20, "510100", "510112", "1");
		}
		MainActivity main = nearby();
		assertEquals("成都", text(near(main), R.id.bar_left_button2));
		assertTrue(screen(main).contains("当前： | 四川省成都市锦江区红星路"));
		View update = near(main).findViewById(R.id.imgbtn_update);
		update.performClick();
		// Tapping refresh starts an animation on the button.
		assertNotNull(update.getAnimation());
		// page 1 may be asked for before the city's id comes and again after it: only the later answer holds the city's slot
		idleUntil("13 stores, 10 on page 1, and the city's slot", () -> list(main, R.id.listview_all_merchantlist)
				.contains("远郊农家乐5") && list(main, R.id.listview_merchantlist).contains("悦享精品酒店"));
		String all = list(main, R.id.listview_all_merchantlist);
		assertTrue(all, all.startsWith("蜀味轩川菜馆 | 0.04km"));
		assertFalse(all, all.contains("远郊农家乐6"));
		String rec = list(main, R.id.listview_merchantlist);
		assertTrue(rec, rec.startsWith("悦享精品酒店 | 3.84km"));

		XScrollView scroll = near(main).findViewById(R.id.pull_refresh_scrollview);
		// The pull-up footer loads the next page, which is appended after page 1 rather than
		// replacing it.
		find(scroll, main.getString(R.string.infra_pull_up)).performClick();
		waitList(main, "page 2 appended", s -> s.contains("远郊农家乐8"));
		all = list(main, R.id.listview_all_merchantlist);
		assertTrue(all, all.startsWith("蜀味轩川菜馆") && all.indexOf("远郊农家乐5") < all.indexOf("远郊农家乐6"));

		find(scroll, main.getString(R.string.infra_pull_up)).performClick();
		// A third page has nothing: a toast says so, the 13 rows stay and the footer is hidden.
		idleUntil("the end", () -> main.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(list(main, R.id.listview_all_merchantlist).contains("远郊农家乐8"));
		assertEquals(View.GONE, find(scroll, main.getString(R.string.infra_pull_up)).getVisibility());

		// A pull down reloads page 1, so the appended 远郊农家乐6 to 8 go.
		pullDown(scroll);
		waitList(main, "page 1 again", s -> !s.contains("远郊农家乐8") && s.contains("远郊农家乐5"));

		((ListView) near(main).findViewById(R.id.listview_all_merchantlist)).getChildAt(0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first row's store id, 1, goes to the detail screen as the data extra.
		assertEquals("1", detail.getStringExtra("data"));
	}

	@Test
	public void filtersNarrowOrderAndClear() {
		// Store 2 holds the slot for category 1, so picking 美食 heads the recommended list with
		// 老码头火锅 and switches the header to the category title.
		addBid("3", "1", "2");
		MainActivity main = nearby();
		View tab = near(main);
		CheckBox area = tab.findViewById(R.id.cb_area), category = tab.findViewById(R.id.cb_category),
				sort = tab.findViewById(R.id.cb_sort);
		TextView header = tab.findViewById(R.id.tv_city_recommond);

		assertEquals(List.of("锦江区", "青羊区", "金牛区", "武侯区", "成华区", "龙泉驿区"), entries(area));
		pick(area, "青羊区");
		waitList(main, "the district's stores", s -> s.startsWith("老码头火锅") && !s.contains("蜀味轩"));
		assertEquals("青羊区", area.getText().toString());
		all(area);
		waitList(main, "every district", s -> s.contains("悦享精品酒店"));
		assertEquals(main.getString(R.string.area), area.getText().toString());

		// The category box gains a tag once the categories arrive, and only then is its popup
		// read.
		idleUntil("the categories", () -> category.getTag() != null);
		assertEquals(List.of("美食", "酒店", "休闲娱乐", "茶楼", "KTV", "丽人"), entries(category));
		pick(category, "美食");
		waitList(main, "the category's stores", s -> !s.contains("欢唱KTV") && s.contains("老码头火锅"));
		assertEquals(main.getString(R.string.city_cate_recommond), header.getText().toString());
		assertTrue(list(main, R.id.listview_merchantlist).startsWith("老码头火锅"));
		assertEquals(List.of("距离最近", "评价最高", "最新加入", "人气最高"), entries(sort));
		pick(sort, "评价最高");
		waitList(main, "best rated first", s -> s.startsWith("老码头火锅") && s.contains("蜀味轩川菜馆"));
		assertEquals("评价最高", sort.getText().toString());
		all(category);
		// Clearing the category keeps the chosen sort: every category, still best rated first.
		waitList(main, "every category, best rated first", s -> s.startsWith("老码头火锅") && s.contains("欢唱KTV"));
		assertEquals(main.getString(R.string.city_recommond), header.getText().toString());
		String l = list(main, R.id.listview_all_merchantlist);
		assertTrue(l, l.indexOf("悦享精品酒店") < l.indexOf("欢唱KTV"));
		all(sort);
		// Clearing the sort returns the list to distance order.
		waitList(main, "nearest first", s -> s.startsWith("蜀味轩川菜馆"));
	}

	@Test
	public void searchByName() {
		MainActivity main = nearby();
		near(main).findViewById(R.id.bar_right_button2).performClick();
		MerchantSearchActivity search = follow(main, MerchantSearchActivity.class);
		EditText text = search.findViewById(R.id.search_shop_txt);
		text.setText("火锅");
		search.findViewById(R.id.bar_right_button2).performClick();
		ListView rows = search.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
		idleUntil("the found store", () -> texts(rows).contains("老码头火锅"));
		assertTrue(texts(rows), texts(rows).startsWith("老码头火锅 | ") && !texts(rows).contains("蜀味轩"));
		// Header views come before the rows, so this index is the first store row.
		rows.getChildAt(rows.getHeaderViewsCount()).performClick();
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(MerchantDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getStringExtra("data"));

		// a search that finds nothing empties the list
		text.setText("海鲜");
		search.findViewById(R.id.bar_right_button2).performClick();
		awaitToastShown("没有更多数据");
		// A search with no match toasts and leaves no rows.
		assertEquals(0, count(rows));

		// eleven found: ten a page, a pull up adds the eleventh once, the next says there is no more
		for (int i = 1; i <= 11; i++) {
			addStore("10" + i, "远郊农家乐" + i, 30.70 + i * 0.01, 104.20, "510100", "510112", "1");
		}
		text.setText("农家乐");
		search.findViewById(R.id.bar_right_button2).performClick();
		idleUntil("page 1", () -> count(rows) == 10);
		PullToRefreshListView pull = search.findViewById(R.id.pull_refresh_list);
		pull(pull, false);
		// Waiting for the refresh to end too keeps the next pull from landing while this one is
		// still open.
		idleUntil("page 2", () -> count(rows) == 11 && !pull.isRefreshing());
		ShadowToast.reset();
		pull(pull, false);
		awaitToastShown("没有更多数据");
		assertEquals(11, count(rows));
	}

	@Test
	public void mapOfNearbyMerchants() {
		MainActivity main = nearby();
		View tab = near(main);
		tab.findViewById(R.id.imgbtn_map).performClick();
		Intent i = shadowOf(main).peekNextStartedActivity();
		// The map screen gets the current city as a City extra, Chengdu's id 510100.
		assertEquals("510100", ((City) i.getSerializableExtra("current_city")).getCityid());
		NearMerMapActivity map = follow(main, NearMerMapActivity.class);
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Only the five stores the database starts with are in Chengdu's district list here, and
		// each gets a marker.
		idleUntil("the markers", () -> amap.getMapScreenMarkers().size() == 5);
		List<String> titles = new ArrayList<>();
		for (Marker m : amap.getMapScreenMarkers()) {
			titles.add(m.getTitle());
		}
		assertTrue(titles.toString(), titles.containsAll(List.of("蜀味轩川菜馆", "老码头火锅", "锦里茶社", "欢唱KTV", "悦享精品酒店")));
		// The camera settles on the nearest store, near latitude 30.6568, at zoom 10.
		idleUntil("the camera on the nearest", () -> Math.abs(amap.getCameraPosition().target.latitude - 30.6568) < 1e-3
				&& amap.getCameraPosition().zoom == 10);

		pick(tab.findViewById(R.id.bar_left_button2), "绵阳");
		idleUntil("the other city", () -> "绵阳".equals(text(tab, R.id.bar_left_button2)));
		tab.findViewById(R.id.imgbtn_map).performClick();
		follow(main, NearMerMapActivity.class);
		// No stores were added in 绵阳 in this test, so the map screen only toasts that it has none.
		awaitToastShown("附近的市级商家暂无数据");
	}

	private static int rows(MainActivity main) {
		return ((ListView) near(main).findViewById(R.id.listview_all_merchantlist)).getAdapter().getCount();
	}

	@Test
	public void filterRules() {
		addBid("2", "510100", "5");
		for (int i = 1; i <= 8; i++) {
			addStore("10" + i, "远郊农家乐" + i, 30.70 + i * 0.01, 104.20, "510100", "510112", "1");
		}
		// Two stores in 绵阳, city 510700, one for each district and category, so the city switch
		// shows exactly two rows.
		addStore("201", "涪城小馆", 31.4680, 104.6790, "510700", "510703", "1");
		addStore("202", "游仙宾馆", 31.4800, 104.7300, "510700", "510704", "2");
		MainActivity main = nearby();
		View tab = near(main);
		CheckBox area = tab.findViewById(R.id.cb_area), category = tab.findViewById(R.id.cb_category);
		// paging waits for every page 1 answer, the city's with its slot among them: a later one would be appended
		idleUntil("page 1 for the city", () -> list(main, R.id.listview_all_merchantlist).contains("远郊农家乐5")
				&& list(main, R.id.listview_merchantlist).contains("悦享精品酒店")
				&& dialogWith(main.getString(R.string.infra_loading)) == null);
		find(tab, main.getString(R.string.infra_pull_up)).performClick();
		// Ten rows from page 1 and three from page 2.
		idleUntil("page 2", () -> rows(main) == 13);

		// a filter after paging starts again at page 1: its rows replace the list
		pick(area, "龙泉驿区");
		waitList(main, "the district", s -> !s.contains("蜀味轩"));
		// 龙泉驿区, district 510112, holds only the eight added stores, so the list shows 8 rows in
		// place of the 13 from before.
		assertEquals(8, rows(main));
		// filters narrow together
		idleUntil("the categories", () -> category.getTag() != null);
		pick(category, "酒店");
		// The eight are all category 1, so the hotel filter leaves none, and the no-more-data
		// toast shows.
		idleUntil("no hotel there", () -> rows(main) == 0);
		assertEquals(main.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

		// another city clears the filters chosen before and brings its districts
		View city = tab.findViewById(R.id.bar_left_button2);
		assertEquals(List.of("成都", "绵阳"), entries(city));
		pick(city, "绵阳");
		waitList(main, "both stores of the city", s -> s.contains("涪城小馆") && s.contains("游仙宾馆"));
		assertEquals(2, rows(main));
		assertEquals("绵阳", ((TextView) city).getText().toString());
		assertEquals(main.getString(R.string.area), area.getText().toString());
		assertEquals(main.getString(R.string.category), category.getText().toString());
		// The area popup is reopened until it lists the new city's two districts.
		idleUntil("its districts", () -> entries(area).equals(List.of("涪城区", "游仙区")));
	}

	@Test
	public void withoutAFixTheTabStillLoadsAndTakesTheFixWhenItComes() {
		MainActivity main = start(MainActivity.class);
		main.findViewById(R.id.radio2).performClick();
		View tab = near(main);
		// Until a position is known, the city button shows the location label.
		assertEquals(main.getString(R.string.location), text(tab, R.id.bar_left_button2));
		// no city yet: the area filter has nothing to show
		tab.findViewById(R.id.cb_area).performClick();
		XScrollView scroll = tab.findViewById(R.id.pull_refresh_scrollview);
		// A pull down with no position still loads every store.
		pullDown(scroll);
		waitList(main, "every store", s -> s.contains("悦享精品酒店"));

		// the fix comes: the next pull asks from where the phone is
		locateInChengdu();
		// Setting the position while the tab is up updates the address line at once.
		assertTrue(screen(main).contains("当前： | 四川省成都市锦江区红星路"));
		pullDown(scroll);
		waitList(main, "nearest first", s -> s.startsWith("蜀味轩川菜馆 | 0.04km"));
	}

	@Test
	public void aTurnOfThePhoneKeepsTheFiltersOnTheLivingScreen() {
		locateInChengdu();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.radio2).performClick();
		idleUntil("the nearby list", () -> screen(c.get()).contains("悦享精品酒店"));
		// recreate() destroys the activity and builds a new one, as a turn of the phone does.
		MainActivity turned = c.recreate().get();
		// the nearby tab kept over the turn comes first: its sorts listed once, its popups on the turned screen
		View tab = near(turned);
		View area = tab.findViewById(R.id.cb_area);
		idleUntil("the areas", () -> area.getTag() != null);
		// Waits until at least four sorts are listed; the exact check below then proves they are
		// listed once, with no second set from the old screen.
		idleUntil("the sorts", () -> entries(tab.findViewById(R.id.cb_sort)).size() >= 4);
		assertEquals(List.of("距离最近", "评价最高", "最新加入", "人气最高"), entries(tab.findViewById(R.id.cb_sort)));
		area.performClick();
		// The popup belongs to the rebuilt activity, not the destroyed one.
		assertSame(turned, popupList().getContext());
	}
}
