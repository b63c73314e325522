/*
 * Tests the home tab's extra screens: the lucky draw reached from banner 3, ad-place bidding
 * reached from banner 4 by a merchant, and the share screen. Helpers open a banner's screen, read
 * and tap the custom WheelView used to pick a region, wait for a request through its loading
 * dialog, and place a bid then wait for the screen to finish or a toast. Bidding tests wait for
 * the provinces to be saved locally first and check both the lists on screen and the bids and
 * balance the backend stored. The default time zone is set to Asia/Shanghai before each test and
 * restored after it.
 */
package com.beltevan.jiuze.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Province;
import com.beltevan.jiuze.definewidget.datapicker_other.WheelAdapter;
import com.beltevan.jiuze.definewidget.datapicker_other.WheelView;
import com.beltevan.jiuze.view.MainActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import kankan.wheel.widget.WheelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** The home extras: the lucky draw winners, bidding for ad places, the share screen. */
public class HomeExtrasTest extends AppTest {

	/**
	 * The default zone found before each test, put back after it so later tests see the zone they
	 * started with.
	 */
	private TimeZone zone;

	@Before
	public void chinaTime() {
		zone = TimeZone.getDefault();
		// The expected draw times, 09月30日 16:00 and 00:00, are read in China time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@After
	public void restoreTime() {
		TimeZone.setDefault(zone);
	}

	/** Taps the home tab's banner at the given place and opens what it starts. */
	private static <T extends Activity> T banner(MainActivity main, int place, Class<T> expected) {
		ViewPager pager = main.findViewById(R.id.viewpager_ad);
		// Waits until the pager has at least place + 1 banners, so index place exists.
		idleUntil("the banners", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > place);
		// Passing false jumps straight to the page; the short idle lets layout settle the scroll
		// position.
		pager.setCurrentItem(place, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		View shown = null;
		// The child index need not equal the page number, so the page on screen is found as the
		// child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = pager.getChildAt(i);
			}
		}
		shown.performClick();
		// The click starts the banner's screen; follow opens it as the expected class.
		return follow(main, expected);
	}

	/** The items a wheel shows, the selected one first. */
	private static String items(WheelView wheel) {
		WheelAdapter a;
		try {
			// The adapter field is private, so it is read by reflection; a missing field is
			// rethrown as a RuntimeException.
			Field f = WheelView.class.getDeclaredField("adapter");
			f.setAccessible(true);
			a = (WheelAdapter) f.get(wheel);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		StringBuilder sb = new StringBuilder();
		// Items are read from the current one onward, wrapping with modulo: with four items and
		// item 1 current, the order is 1, 2, 3, 0. A null adapter gives an empty string.
		for (int i = 0; a != null && i < a.getItemsCount(); i++) {
			sb.append(a.getItem((i + wheel.getCurrentItem()) % a.getItemsCount())).append(",");
		}
		return sb.toString();
	}

	/** A finger taps the wheel the given rows below its middle. */
	private static void tap(WheelView wheel, int rows) {
		long t = SystemClock.uptimeMillis();
		// A row is taken as twice TEXT_SIZE high, so rows = 1 taps one row below the middle, the
		// item after the selected one.
		float y = wheel.getHeight() / 2f + rows * wheel.TEXT_SIZE * 2;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** Waits until the request behind the loading dialog shown last is answered. */
	private static void answered() {
		// The dialog is taken before waiting, so the caller must already have started the request
		// whose loading dialog is now the latest.
		Dialog loading = ShadowDialog.getLatestDialog();
		idleUntil("the answer", () -> !loading.isShowing());
	}

	/** The row of a ranking page that shows the given place. */
	private static View place(View page, int number) {
		ListView rows = page.findViewById(R.id.listview);
		// Rows are the list's laid-out children, so the wait needs number of them and the 1-based
		// number is turned into index number - 1.
		idleUntil("place " + number, () -> rows.getChildCount() >= number);
		return rows.getChildAt(number - 1);
	}

	/** Opens the bidding screen from the home tab as the audited merchant, on its ranking page. */
	private static StoreBiddingListActivity bidding() {
		MainActivity main = login("13800000002", "123456");
		// the home tab has saved the provinces on the phone, as before any person's tap
		idleUntil("the provinces", () -> {
			try {
				List<Province> saved = DbUtils.create(app()).findAll(Selector.from(Province.class));
				return saved != null && !saved.isEmpty();
			} catch (DbException e) {
				return false;
			}
		});
		// Banner 4 is the bidding entry, absent for members.
		StoreBiddingListActivity list = banner(main, 4, StoreBiddingListActivity.class);
		View pro = list.fragments.get(0).getView();
		// The province page lists five places, the city and category pages three each; all three
		// fragments are awaited so later reads see full lists.
		idleUntil("the province places", () -> texts(pro).contains("推荐位5"));
		for (int i = 1; i <= 2; i++) {
			View page = list.fragments.get(i).getView();
			idleUntil("the city and category places", () -> texts(page).contains("推荐位3"));
		}
		return list;
	}

	/** Bids the price on a place of a ranking page; returns the bid screen once its answer came. */
	private static StoreBiddingActivity bid(StoreBiddingListActivity list, View page, int number, String price) {
		// Each place row has its own bid button, which opens the bid screen for that place.
		place(page, number).findViewById(R.id.bt_buyone).performClick();
		return submit(follow(list, StoreBiddingActivity.class), price);
	}

	private static StoreBiddingActivity submit(StoreBiddingActivity bid, String price) {
		type(bid, R.id.tv_cash, price);
		// The toast record is cleared first, so the wait below ends only on this submit's toast or
		// on the screen finishing.
		ShadowToast.reset();
		bid.findViewById(R.id.bt_sure_bidding).performClick();
		idleUntil("the answer", () -> bid.isFinishing() || ShadowToast.getLatestToast() != null);
		return bid;
	}

	private static String balance() {
		return userInfo().balance;
	}

	@Test
	public void luckyDrawShowsTheWinnersAndPullReloads() {
		MainActivity main = login("13800000001", "123456");
		// Banner 3 opens the lucky draw.
		LuckdrawActivity luck = banner(main, 3, LuckdrawActivity.class);
		idleUntil("the winners", () -> screen(luck).contains("小九"));
		String s = screen(luck);
		assertTrue(s, s.contains("幸运抽奖 | 九月幸运大抽奖 | 开奖时间：2015年10月01日 00:00 | 中奖名单 | "
				+ "恭喜 小九 于 09月30日 16:00 抽中 100.00 元现金券 | 恭喜 蓉城吃货 于"));
		assertTrue(s, s.endsWith("恭喜 火锅达人 于 09月30日 16:00 抽中 10.00 元现金券 | "));

		// a new draw on the server shows after a pull
		db().luckdraw.addProperty("title", "十月幸运大抽奖");
		pull(luck.pull_refresh_scrollview, true);
		idleUntil("the new draw", () -> screen(luck).contains("十月幸运大抽奖"));

		// no current draw on the server: nothing is shown and the pull ends
		db().luckdraw = null;
		pull(luck.pull_refresh_scrollview, true);
		// With no draw the winners' heading goes away, and the wait also requires the pull to have
		// stopped refreshing.
		idleUntil("the empty answer", () -> !screen(luck).contains("中奖名单") && !luck.pull_refresh_scrollview.isRefreshing());
	}

	@Test
	public void merchantBidsForAPlaceInAPickedProvince() {
		StoreBiddingListActivity list = bidding();
		View pro = list.fragments.get(0).getView();
		String s = screen(list);
		// The province page opens on the merchant's own province, and the city page after it still
		// asks for a city.
		assertTrue(s, s.startsWith("推荐位竞价 | 省级竞价 | 市级竞价 | 行业竞价 | 四川省 | 推荐位1 | 当前价格：0元 | 我要竞价 | "));
		assertTrue(s, s.contains("推荐位5 | 当前价格：0元 | 我要竞价 | 请选择城市 | 推荐位1"));

		pro.findViewById(R.id.tv_select).performClick();
		// tv_select opens the region wheels as their own activity.
		WheelActivity wheel = follow(list, WheelActivity.class);
		WheelView provinces = wheel.findViewById(R.id.wheel_province);
		WheelView cities = wheel.findViewById(R.id.wheel_city);
		// The city wheel follows the selected province: 四川省 lists two cities.
		idleUntil("the cities", () -> items(cities).equals("成都,绵阳,"));
		assertEquals("四川省,重庆市,北京市,广东省,", items(provinces));
		// One row below the middle selects 重庆市, and the city wheel refills with its one city.
		tap(provinces, 1);
		idleUntil("the other province's cities", () -> items(cities).equals("重庆,"));
		// Confirming finishes the wheel and reloads the places, awaited through the loading
		// dialog.
		wheel.findViewById(R.id.bar_right_button).performClick();
		assertTrue(wheel.isFinishing());
		answered();
		idleUntil("the other province's places", () -> texts(pro).startsWith("重庆市 | 推荐位1"));

		// a bid needs a price
		place(pro, 2).findViewById(R.id.bt_buyone).performClick();
		StoreBiddingActivity bid = follow(list, StoreBiddingActivity.class);
		// Submitting with no price shows the empty_bidding toast, and the backend records no bid.
		bid.findViewById(R.id.bt_sure_bidding).performClick();
		assertEquals(bid.getString(R.string.empty_bidding), ShadowToast.getTextOfLatestToast());
		assertTrue(db().bids.isEmpty());

		bid = bid(list, pro, 2, "120");
		assertTrue(bid.isFinishing());
		idleUntil("the new price", () -> texts(pro).contains("推荐位2 | 当前价格：120.00元"));
		assertTrue(texts(pro).startsWith("重庆市 | 推荐位1 | 当前价格：0元 | 我要竞价 | 推荐位2 | 当前价格：120.00元 | 我要竞价 | 推荐位3"));
		Db.Bid b = db().bids.get(0);
		// Stored as type 1 for the province page, the province id, the place number and the price
		// in hundredths: 120 becomes 12000.
		assertEquals("1 500000 2 12000", b.type + " " + b.ids + " " + b.number + " " + b.price);
		// The bid comes off the balance: 1000.00 - 120.00 = 880.00.
		assertEquals("880.00", balance());
	}

	@Test
	public void merchantBidsForACityPlaceAndACategoryPlace() {
		// Gives store 1 a second category, id 5, so the category picker offers two entries.
		db().stores.get("1").typeIds.add("5");
		StoreBiddingListActivity list = bidding();

		// the city: 绵阳 of 四川省
		list.findViewById(R.id.radio_city).performClick();
		View city = list.fragments.get(1).getView();
		city.findViewById(R.id.tv_select).performClick();
		WheelActivity wheel = follow(list, WheelActivity.class);
		WheelView cities = wheel.findViewById(R.id.wheel_city);
		idleUntil("the cities", () -> items(cities).equals("成都,绵阳,"));
		// One row down on the city wheel picks 绵阳, the second city of 四川省.
		tap(cities, 1);
		wheel.findViewById(R.id.bar_right_button).performClick();
		answered();
		idleUntil("the city's places", () -> texts(city).startsWith("四川省绵阳 | 推荐位1"));
		assertTrue(bid(list, city, 3, "30.5").isFinishing());
		// 30.5 is shown with two decimals as 30.50.
		idleUntil("the new price", () -> texts(city).endsWith("推荐位3 | 当前价格：30.50元 | 我要竞价 | "));

		// the category: KTV, the store's second
		list.findViewById(R.id.radio_cate).performClick();
		View cate = list.fragments.get(2).getView();
		assertTrue(texts(cate).startsWith("请选择分类 | 推荐位1"));
		cate.findViewById(R.id.tv_select).performClick();
		PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The category picker is a NumberPicker inside a popup; value 1 is KTV, the second entry.
		NumberPicker options = first(pop.getContentView(), NumberPicker.class);
		assertEquals("美食,KTV", String.join(",", options.getDisplayedValues()));
		options.setValue(1);
		find(pop.getContentView(), "确定").performClick();
		// Checked without a wait: the category page shows the pick as soon as 确定 is tapped.
		assertTrue(texts(cate).startsWith("KTV | 推荐位1"));
		assertTrue(bid(list, cate, 1, "66").isFinishing());
		idleUntil("the new price", () -> texts(cate).contains("推荐位1 | 当前价格：66.00元"));

		Db.Bid b0 = db().bids.get(0), b1 = db().bids.get(1);
		// Types 2 and 3 are the city and category pages; ids hold 绵阳's city id and category 5;
		// prices are in hundredths, 30.50 as 3050 and 66 as 6600.
		assertEquals("2 510700 3 3050 | 3 5 1 6600", b0.type + " " + b0.ids + " " + b0.number + " " + b0.price + " | "
				+ b1.type + " " + b1.ids + " " + b1.number + " " + b1.price);
		// Both bids come off 1000.00: 1000.00 - 30.50 - 66.00 = 903.50.
		assertEquals("903.50", balance());
	}

	@Test
	public void aRefusedBidKeepsItsScreenAndOnlyMerchantsBid() {
		StoreBiddingListActivity list = bidding();
		View pro = list.fragments.get(0).getView();
		assertTrue(bid(list, pro, 1, "100").isFinishing());
		idleUntil("the price", () -> texts(pro).contains("推荐位1 | 当前价格：100.00元"));

		// refused: the screen stays for another price
		assertFalse(bid(list, pro, 1, "100").isFinishing());

		// a member has no bidding banner
		MainActivity member = login("13800000001", "123456");
		ViewPager pager = member.findViewById(R.id.viewpager_ad);
		idleUntil("the banners", () -> pager.getAdapter() != null);
		// A member sees four banners, indices 0 to 3, so the bidding banner at index 4 is absent.
		assertEquals(4, pager.getAdapter().getCount());
	}

	@Test
	public void shareScreenShowsItsButtons() throws PackageManager.NameNotFoundException {
		// getActivityInfo throws NameNotFoundException unless ShareActivity is declared in the
		// manifest, so this checks the declaration.
		app().getPackageManager().getActivityInfo(new ComponentName(app(), ShareActivity.class), 0);
		ShareActivity share = start(ShareActivity.class);
		assertEquals("分享 | 微信好友 | 朋友圈 | 新浪微博 | QQ好友 | QQ空间 | 人人网 | ", screen(share)
				.replace("分享到 | ", ""));
		share.findViewById(R.id.button_shareToQQ).performClick();
		// The QQ and Qzone buttons answer with the toasts "1" and "2".
		assertEquals("1", ShadowToast.getTextOfLatestToast());
		share.findViewById(R.id.button_shareToQzone).performClick();
		assertEquals("2", ShadowToast.getTextOfLatestToast());
	}
}
