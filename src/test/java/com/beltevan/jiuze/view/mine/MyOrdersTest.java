/*
 * Creates orders by posting straight to the backend through the app's HttpMethodUtil. It then
 * checks how the orders tab, the Mine tab's booking, delivery and payment lists, and the order
 * detail screens show them. post adds the current userToken to every request and waits until the
 * callback sets an answer. Orders differ by their type parameter: 0 for a menu order, 1 for
 * delivery with an address id, 2 for a booking with a booktime in epoch seconds. orders(a) reloads
 * the backend's list, so expected times and prices come from the same data the screens show.
 */
package com.beltevan.jiuze.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.home.MenuPay2Activity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the orders tab, bookings and delivery orders, paid and unpaid orders, an order's detail. */
public class MyOrdersTest extends AppTest {

	/**
	 * Store names and the address the rows show; SHU is store 1, LAO store 2 and JIN store 3, as
	 * the orders below use them.
	 */
	private static final String SHU = "蜀味轩川菜馆", SHU_ADDR = "四川省成都市锦江区春熙路88号";
	private static final String LAO = "老码头火锅", JIN = "锦里茶社";

	// ---- orders made as the app makes them (MenuActivity, MyAddressActivity, MyReserveActivity, pay screens)

	/** Posts through the app's HttpMethodUtil and returns the answer; a refusal fails the test. */
	private static String post(Activity a, String path, String... kv) {
		RequestParams p = new RequestParams();
		p.addBodyParameter("userToken", token());
		// kv is read as name and value pairs, so it must have an even length.
		for (int i = 0; i < kv.length; i += 2) {
			p.addBodyParameter(kv[i], kv[i + 1]);
		}
		// A one-element array lets the anonymous callback hand its answer back to the waiting
		// method.
		final String[] answer = new String[1];
		new HttpMethodUtil(a, path, p, null, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String data) {
				answer[0] = data;
			}

			@Override
			public void fail(boolean fail) {
				// A failure becomes the text fail; id() cannot parse that as JSON and turns it
				// into an AssertionError.
				answer[0] = "fail";
			}
		});
		idleUntil(path, () -> answer[0] != null);
		return answer[0];
	}

	private static String id(String answer) {
		try {
			// Every answer that creates something is expected to carry the new record's id in
			// data.id.
			return new JSONObject(answer).getJSONObject("data").getString("id");
		} catch (JSONException e) {
			throw new AssertionError(answer, e);
		}
	}

	/** A menu order (MenuActivity.submit): type 0. */
	private static String menuOrder(Activity a, String store, String orderString) {
		return id(post(a, "api/store/submitOrder", "id", store, "orderString", orderString, "type", "0"));
	}

	/** A delivery order (NewAddressActivity, then MyAddressActivity.submit): type 1 with the address. */
	private static String deliveryOrder(Activity a, String store, String orderString) {
		// The address is added first; its id becomes the order's addressid.
		String address = id(post(a, "api/user/addAddress", "name", "张三", "address", "四川省成都市锦江区",
				"detail", "红星路1号", "phone", "13800000001"));
		return id(post(a, "api/store/submitOrder", "id", store, "orderString", orderString, "type", "1",
				"addressid", address));
	}

	/** A room booking (MyReserveActivity.submitOrder): type 2, booked for tomorrow. */
	private static String booking(Activity a, String store, String orderString, long booktime) {
		return id(post(a, "api/store/submitOrder", "type", "2", "booktime", String.valueOf(booktime), "id", store,
				"orderString", orderString));
	}

	/** Pays with balance and vouchers (MerchantBuyformActivity.pay); paid when they cover it. */
	private static void pay(Activity a, String order, String balance, String vouchers) {
		// The answer is discarded here; the tests check the order's status or its detail
		// afterwards.
		post(a, "api/store/pay", "order_id", order, "balancePrice", balance, "cashcouponPrice", vouchers);
	}

	/** The user's orders as the backend now holds them (api/store/orderLists, no paging). */
	private static BuyformBean orders(Activity a) {
		return new Gson().fromJson(post(a, "api/store/orderLists"), BuyformBean.class);
	}

	/**
	 * A linear search over the freshly loaded list, giving null when the id is absent, which is
	 * how a deletion is proved.
	 */
	private static BuyformBean.DataEntity order(Activity a, String id) {
		for (BuyformBean.DataEntity o : orders(a).data) {
			if (o.id.equals(id)) return o;
		}
		return null;
	}

	private static String time(String seconds) {
		// Seconds are multiplied by 1000 into milliseconds and formatted in the default zone,
		// matching the yyyy-MM-dd HH:mm the screens show.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(seconds) * 1000));
	}

	// ---- screens

	private static ListView list(View root) {
		// The rows live in the inner ListView of the PullToRefreshListView.
		return ((PullToRefreshListView) root.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The shown rows of a list, one text each. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View c = list.getChildAt(i);
			// Only children that have a tv_name count, which skips any child without one, such as
			// a header. Each counted row becomes its texts in brackets.
			if (c.findViewById(R.id.tv_name) != null) sb.append("[").append(texts(c)).append("]");
		}
		return sb.toString();
	}

	private static View row(ListView list, String shop) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
			// The name must match exactly; a miss fails with every row listed.
			if (name != null && name.getText().toString().equals(shop)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + shop + " in " + rows(list));
	}

	private static int icon(View row) {
		// The resource id that the row's kind icon was made from, read through the drawable's
		// shadow and compared with img_book_mine and the others.
		return shadowOf(((ImageView) row.findViewById(R.id.iv_kinds)).getDrawable()).getCreatedFromResId();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Clicks a button of the shown AlertDialog by its text. */
	private static void answer(String button) {
		// Only 是 and 否 are expected: 是 maps to btn_pos, anything else to btn_neg. The button's
		// label is asserted, so a wrong mapping fails.
		TextView b = dialog().findViewById(button.equals("是") ? R.id.btn_pos : R.id.btn_neg);
		assertEquals(button, b.getText().toString());
		b.performClick();
	}

	private static <T extends Activity> T open(Activity from, View row, Class<T> cls) {
		row.performClick();
		return follow(from, cls);
	}

	private static ListView ordersTab(MainActivity main) {
		// radio3 is the orders tab. The wait holds until its list exists; the list is then read
		// from the activity's window.
		main.findViewById(R.id.radio3).performClick();
		idleUntil("the orders tab", () -> main.findViewById(R.id.pull_refresh_list) != null);
		return list(main.getWindow().getDecorView());
	}

	/** Opens an entry of the Mine tab. */
	private static <T extends Activity> T fromMine(MainActivity main, int item, Class<T> cls) {
		main.findViewById(R.id.radio4).performClick();
		// The entry is clicked only once the Mine tab has built it.
		idleUntil("the mine tab", () -> main.findViewById(item) != null);
		main.findViewById(item).performClick();
		return follow(main, cls);
	}

	// ---- jobs

	@Test
	public void ordersTabListsEveryKindNewestFirstRefreshesAndOpensTheDetail() {
		MainActivity main = login("13800000001", "123456");
		String menu = menuOrder(main, "1", "1101*2,1301*1"); // (64 + 12) x 0.9 = 68.40
		String booked = booking(main, "3", "301*1", System.currentTimeMillis() / 1000 + 86400); // 54.00
		String sent = deliveryOrder(main, "2", "2201*1"); // 35 x 0.9 = 31.50 + fare 8.00

		ListView list = ordersTab(main);
		idleUntil("the orders", () -> rows(list).contains(SHU));
		BuyformBean.DataEntity first = order(main, menu);
		// The rows come newest first: the delivery order, then the booking, then the menu order.
		// The delivery row shows 31.50 + 8.00 = 39.50.
		assertEquals("[" + LAO + " | ￥39.50 | 四川省成都市青羊区宽窄巷子12号 | " + time(order(main, sent).createtime) + " | ]"
				+ "[" + JIN + " | ￥54.00 | 四川省成都市武侯区锦里古街3号 | " + time(order(main, booked).createtime) + " | ]"
				+ "[" + SHU + " | ￥68.40 | " + SHU_ADDR + " | " + time(first.createtime) + " | ]", rows(list));
		assertEquals(R.drawable.img_delivery_mine, icon(row(list, LAO)));
		assertEquals(R.drawable.img_book_mine, icon(row(list, JIN)));
		assertEquals(R.drawable.img_buyform_mine, icon(row(list, SHU)));

		// an order made meanwhile shows after a pull down
		menuOrder(main, "1", "1302*1");
		PullToRefreshListView pull = main.findViewById(R.id.pull_refresh_list);
		// A pull from the start reloads page one, and the new order of 1302 shows first at 11.70.
		pull(pull, true);
		idleUntil("the refreshed list", () -> count(list) == 4);
		assertTrue(rows(list), rows(list).startsWith("[" + SHU + " | ￥11.70"));

		// a row opens its order
		BookingCheckActivity detail = open(main, row(list, LAO), BookingCheckActivity.class);
		assertEquals(main.getString(R.string.waisong_order), text(detail, R.id.bar_title));
		assertEquals("四川省成都市锦江区红星路1号", text(detail, R.id.tv_waisong_title));
		assertEquals(main.getString(R.string.nopay), text(detail, R.id.tv_state));
	}

	@Test
	public void mineTabListsBookingsAndDeliveryOrdersApart() {
		MainActivity main = login("13800000001", "123456");
		long tomorrow = System.currentTimeMillis() / 1000 + 86400;
		menuOrder(main, "1", "1101*1");
		String booked = booking(main, "1", "101*1,102*1", tomorrow); // 150 x 0.9 = 135.00
		deliveryOrder(main, "1", "1102*1"); // 70.20 + 5.00

		BuyFormActitvityt bookings = fromMine(main, R.id.tv_mybook, BuyFormActitvityt.class);
		ListView list = list(bookings.getWindow().getDecorView());
		idleUntil("the bookings", () -> count(list) > 0);
		assertEquals("我的预定", text(bookings, R.id.bar_title));
		// Only the booking appears here, and its price carries the 元 suffix, unlike the orders
		// tab.
		assertEquals("[" + SHU + " | ￥135.00元 | " + SHU_ADDR + " | " + time(order(main, booked).createtime) + " | ]", rows(list));
		assertEquals(R.drawable.img_book_mine, icon(row(list, SHU)));
		BookingCheckActivity detail = open(bookings, row(list, SHU), BookingCheckActivity.class);
		assertEquals(main.getString(R.string.booking_order), text(detail, R.id.bar_title));
		assertTrue(shown(detail, R.id.lv_booking));
		// The detail shows the booktime sent, formatted as in the list.
		assertEquals(time(String.valueOf(tomorrow)), text(detail, R.id.tv_booking_time));
		// Both booked lines, 101 and 102, are listed.
		assertEquals(2, count((ListView) detail.findViewById(R.id.listview_detail)));

		BuyFormActitvityt sent = fromMine(main, R.id.tv_mypost, BuyFormActitvityt.class);
		ListView sentList = list(sent.getWindow().getDecorView());
		idleUntil("the delivery orders", () -> count(sentList) > 0);
		assertEquals("我的外送", text(sent, R.id.bar_title));
		// Only the delivery order appears; its row shows 70.20 without the 5.00 fare.
		assertEquals(1, count(sentList));
		assertTrue(rows(sentList), rows(sentList).startsWith("[" + SHU + " | ￥70.20元 | "));
		assertEquals(R.drawable.img_delivery_mine, icon(row(sentList, SHU)));
	}

	@Test
	public void myPayListsPaidAndUnpaidOrdersInTheirTabs() {
		MainActivity main = login("13800000001", "123456");
		String paid = deliveryOrder(main, "1", "1102*1"); // 70.20 + 5.00
		// The 75.20 of balance covers 70.20 plus the 5.00 fare, so the order becomes paid.
		pay(main, paid, "75.20", "0");
		String unpaid = menuOrder(main, "2", "2101*1"); // 43.20, unpaid

		MyPayActivity pays = fromMine(main, R.id.tv_mypay, MyPayActivity.class);
		assertEquals(main.getString(R.string.my_pay), text(pays, R.id.bar_title));
		assertEquals(main.getString(R.string.finish_pay), text(pays, R.id.radio_system_center));
		assertEquals(main.getString(R.string.no_pay), text(pays, R.id.radio_merchant_center));
		// MyPayActivity's fragments are read directly: index 0 holds the paid tab, index 1 the
		// unpaid one.
		ListView done = list(pays.fragments.get(0).getView());
		ListView open = list(pays.fragments.get(1).getView());
		idleUntil("both tabs", () -> count(done) > 0 && count(open) > 0);
		assertFalse(pays.fragments.get(0).getView().findViewById(R.id.lv_title).isShown());
		// The paid row shows 75.20 with the fare and 元; the unpaid row shows 43.20 without 元.
		assertTrue(rows(done), rows(done).startsWith("[" + SHU + " | ￥75.20元 | " + SHU_ADDR));
		assertEquals(1, count(done));
		assertTrue(rows(open), rows(open).startsWith("[" + LAO + " | ￥43.20 | "));
		assertEquals(1, count(open));

		pays.findViewById(R.id.radio_merchant_center).performClick();
		assertEquals(1, ((com.beltevan.jiuze.tools.CustomViewPager) pays.findViewById(R.id.viewPager)).getCurrentItem());
		// An unpaid order's detail offers btn_go_pay.
		PayBookingCheckActivity detail = open(pays, row(open, LAO), PayBookingCheckActivity.class);
		assertEquals(main.getString(R.string.menue_order), text(detail, R.id.bar_title));
		assertEquals(main.getString(R.string.make_order), text(detail, R.id.tv_title));
		assertTrue(shown(detail, R.id.btn_go_pay));

		// A paid order's detail hides both the pay and the delete buttons, and shows the backend's
		// paytime.
		PayBookingCheckActivity paidDetail = open(pays, row(done, SHU), PayBookingCheckActivity.class);
		assertEquals(main.getString(R.string.ok_pay), text(paidDetail, R.id.tv_state));
		assertFalse(shown(paidDetail, R.id.btn_go_pay));
		assertFalse(shown(paidDetail, R.id.bar_right_button));
		assertEquals(time(order(main, paid).paytime), text(paidDetail, R.id.tv_paytime));

		// paid through Alipay, the unpaid order's detail closes
		detail.findViewById(R.id.btn_go_pay).performClick();
		MenuPay2Activity pay = follow(detail, MenuPay2Activity.class);
		// The pay screen gets the order's totalprice and id as extras.
		assertEquals(order(main, unpaid).totalprice, pay.getIntent().getStringExtra("totalprice"));
		assertEquals(unpaid, pay.getIntent().getStringExtra("id"));
		// PayTask.setNextResult presets the answer of the next payment call. With this answer, the
		// pay screen finishes and the unpaid detail closes along with it.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil("the payment", pay::isFinishing);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void detailShowsTheLinesAndPricesAndDeletesAfterConfirming() {
		MainActivity main = login("13800000001", "123456");
		String kept = menuOrder(main, "2", "2101*1");
		String sent = deliveryOrder(main, "1", "1102*1,1301*2"); // (78 + 24) x 0.9 = 91.80 + 5.00

		BuyFormActitvityt orders = fromMine(main, R.id.tv_mypost, BuyFormActitvityt.class);
		ListView list = list(orders.getWindow().getDecorView());
		idleUntil("the delivery orders", () -> count(list) == 1);
		BookingCheckActivity detail = open(orders, row(list, SHU), BookingCheckActivity.class);
		String s = texts(detail.getWindow().getDecorView());
		assertTrue(s, s.contains("水煮鱼 | X1 | ￥78.00 | 担担面 | X2 | ￥12.00"));
		// Before the discount, 78 + 2 x 12 = 102.00. After it, 91.80, and adding the 5.00 fare
		// gives 96.80, both as the total and as the sum to pay.
		assertEquals("￥102.00", text(detail, R.id.tv_yuanjia));
		assertEquals("￥91.80", text(detail, R.id.tv_total));
		assertEquals("￥5.00", text(detail, R.id.tv_peisong));
		assertEquals("￥96.80", text(detail, R.id.tv_heji));
		assertEquals("￥96.80", text(detail, R.id.tv_pay));
		assertEquals(time(order(main, sent).createtime), text(detail, R.id.tv_xiadan_time));

		// delete asks first; 否 keeps the order
		detail.findViewById(R.id.bar_right_button).performClick();
		assertTrue(dialogText().contains(main.getString(R.string.delete_booking)));
		// 否 closes the dialog; the detail stays open and the order stays in the backend.
		answer("否");
		assertFalse(detail.isFinishing());
		assertNotNull(order(main, sent));

		// 是 deletes it: gone from the backend and from the list, the detail closes
		detail.findViewById(R.id.bar_right_button).performClick();
		answer("是");
		// After 是 the detail closes with the cancel_order_success tip. Only the deleted order is
		// gone, and the list on the previous screen is empty.
		idleUntil("the delete", detail::isFinishing);
		assertEquals(main.getString(R.string.cancel_order_success), tips());
		assertNull(order(main, sent));
		assertNotNull(order(main, kept));
		assertEquals(0, count(list));
	}

	// ---- rules and error paths

	@Test
	public void partlyPaidOrderShowsWhatIsStillDue() {
		MainActivity main = login("13800000001", "123456");
		String o = menuOrder(main, "1", "1102*1"); // 70.20
		// balance and vouchers do not cover it: the rest goes to Alipay, which answers unpaid
		pay(main, o, "20", "10");
		assertEquals("0", order(main, o).status);

		MyPayActivity pays = fromMine(main, R.id.tv_mypay, MyPayActivity.class);
		ListView open = list(pays.fragments.get(1).getView());
		idleUntil("the unpaid tab", () -> count(open) > 0);
		assertTrue(rows(open), rows(open).startsWith("[" + SHU + " | ￥40.20 | "));
		PayBookingCheckActivity detail = open(pays, row(open, SHU), PayBookingCheckActivity.class);
		// The detail splits the sum: 70.20 in all, 10.00 in vouchers, 20.00 of balance and 40.20
		// to pay. The original price 78.00 is the undiscounted price, since 78 x 0.9 = 70.20.
		assertEquals("￥70.20", text(detail, R.id.tv_heji));
		assertEquals("￥10.00", text(detail, R.id.tv_cash));
		assertEquals("￥20.00", text(detail, R.id.tv_balance));
		assertEquals("￥40.20", text(detail, R.id.tv_pay));
		assertEquals("￥78.00", text(detail, R.id.tv_yuanjia));
		// A menu order shows neither the booking part nor the delivery part.
		assertFalse(shown(detail, R.id.lv_booking));
		assertFalse(shown(detail, R.id.ly_waisong));
	}

	@Test
	public void listsPageByTenAndTellWhenEmpty() {
		MainActivity main = login("13800000001", "123456");
		BuyFormActitvityt empty = fromMine(main, R.id.tv_mybook, BuyFormActitvityt.class);
		// An empty bookings list answers with the no_more_data toast, and allows a pull from the
		// start only.
		idleUntil("the empty answer", () -> main.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
		PullToRefreshListView emptyPull = empty.findViewById(R.id.pull_refresh_list);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, emptyPull.getMode());
		// the backend down: a pull ends with the failure
		backend.Backend.stop();
		pull(emptyPull, true);
		awaitToast("网络异常");
		assertFalse(emptyPull.isRefreshing());
		backend.Backend.start();
		db().tokens.put(token(), "1");

		// Eleven menu orders with 1 to 11 of item 1301, each 10.80 x n, so the oldest costs 10.80.
		for (int i = 0; i < 11; i++) {
			menuOrder(main, "1", "1301*" + (i + 1)); // 10.80 x n
		}
		ListView list = ordersTab(main);
		PullToRefreshListView pull = main.findViewById(R.id.pull_refresh_list);
		// The first page holds ten rows, and mode BOTH allows pulling up for more.
		idleUntil("page 1", () -> count(list) == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());
		// A pull from the end loads page two, which holds only the eleventh order.
		pull(pull, false);
		idleUntil("page 2", () -> count(list) == 11);
		// Position header count + 10 is the eleventh row, the oldest order with n = 1, at 10.80.
		assertEquals("￥10.80", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount() + 10, null, list)
				.findViewById(R.id.tv_totalprice)).getText().toString());

		// bookings page by ten too: past the last page pulling up stops
		for (int i = 0; i < 11; i++) {
			booking(main, "1", "101*1", System.currentTimeMillis() / 1000 + 86400);
		}
		BuyFormActitvityt bookings = fromMine(main, R.id.tv_mybook, BuyFormActitvityt.class);
		PullToRefreshListView bookingPull = bookings.findViewById(R.id.pull_refresh_list);
		ListView bookingList = bookingPull.getRefreshableView();
		idleUntil("the bookings", () -> count(bookingList) == 10);
		pull(bookingPull, false);
		idleUntil("page 2 of the bookings", () -> count(bookingList) == 11);
		// The toast is reset so the wait below can only match the answer to this pull. A pull past
		// the last page gives no_more_data, and the mode drops back to PULL_FROM_START.
		ShadowToast.reset();
		pull(bookingPull, false);
		awaitToast(main.getString(R.string.no_more_data));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, bookingPull.getMode());
	}

	@Test
	public void deletingAnOrderGoneMeanwhileIsRefusedAndAnExpiredLoginAsksToLogIn() {
		MainActivity main = login("13800000001", "123456");
		// The booking is for one hour ahead.
		String o = booking(main, "1", "101*1", System.currentTimeMillis() / 1000 + 3600);
		BuyFormActitvityt bookings = fromMine(main, R.id.tv_mybook, BuyFormActitvityt.class);
		ListView list = list(bookings.getWindow().getDecorView());
		idleUntil("the bookings", () -> count(list) == 1);
		BookingCheckActivity detail = open(bookings, row(list, SHU), BookingCheckActivity.class);
		// Deleted straight through the backend while the detail is still open.
		post(main, "api/store/deleteOrder", "order_id", o); // deleted elsewhere

		ShadowToast.reset();
		detail.findViewById(R.id.bar_right_button).performClick();
		answer("是");
		// The delete is refused with a toast; the detail stays open and the list keeps its one
		// row.
		idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// refused: the detail stays open and the list keeps the order
		assertFalse(detail.isFinishing());
		assertEquals(1, count(list));

		// the backend forgot the login: the list asks to log in again
		backend.Backend.get().reset();
		ShadowDialog.reset();
		PullToRefreshListView pull = bookings.findViewById(R.id.pull_refresh_list);
		pull(pull, true);
		idleUntil("the login dialog", () -> ShadowDialog.getLatestDialog() != null
				&& texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(main.getString(R.string.no_login)));
	}
}
