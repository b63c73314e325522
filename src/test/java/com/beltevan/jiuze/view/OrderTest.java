/*
 * Drives the app's ordering, delivery, room-booking and payment screens under Robolectric, then
 * checks what the backend recorded. Private helpers locate list rows and dialogs, follow
 * screen-to-screen starts and set the booking time wheels. A second group of helpers posts form
 * requests with the logged-in user's token and reads back orders, the user record and the user
 * JSON the app caches. Each test walks one flow from a merchant detail or a screen opened
 * directly. Prices are checked against the 90% member rate, and balance and voucher totals are
 * checked after payment.
 */
package com.beltevan.jiuze.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.menu.MenuActivity;
import com.beltevan.jiuze.pojo.BookingBean;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.view.home.MenuPay2Activity;
import com.beltevan.jiuze.view.home.MenuPayActivity;
import com.beltevan.jiuze.view.home.MerchantBookingActivity;
import com.beltevan.jiuze.view.home.MerchantBuyformActivity;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.beltevan.jiuze.view.home.MerchantPayActivity;
import com.beltevan.jiuze.view.home.MyReserveActivity;
import com.beltevan.jiuze.view.home.NewAddressActivity;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.beltevan.jiuze.view.mine.BookingCheckActivity;
import com.beltevan.jiuze.view.mine.MyAddressActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.senab.photoview.OneViewPagerActivity;

/** Ordering from the menu, delivery to an address, booking rooms, and paying with balance and vouchers. */
public class OrderTest extends AppTest {

	// ---- the app's screens

	/** The list row that shows the text. */
	private static View row(Activity a, String text) {
		// The text must sit inside a ListView row, since the loop climbs parents until the view
		// whose parent is the ListView. Clicks and child lookups then act on the whole row, not on
		// the label.
		View v = findShown(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The message of the dialog shown last, which is then closed. */
	private static String closeDialog() {
		// Robolectric keeps the most recently shown dialog, so callers must have just triggered
		// the dialog they expect.
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", d);
		assertTrue(d.isShowing());
		String t = texts(d.getWindow().getDecorView());
		d.dismiss();
		// Clearing Robolectric's latest-dialog record keeps a later closeDialog or getLatestDialog
		// from finding this dismissed dialog again.
		ShadowDialog.reset();
		return t;
	}

	/** Waits until the activity has started the next screen, and starts it. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// peekNextStartedActivity only looks at the pending intent without consuming it. The wait
		// ends once the intent's component matches the class, and only then does follow act on it.
		idleUntil(cls.getSimpleName(), () -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			return i != null && cls.getName().equals(i.getComponent().getClassName());
		});
		return follow(from, cls);
	}

	/** The home list's merchant row tapped; its detail loaded. */
	private static MerchantDetailActivity detailOf(MainActivity main, String store) {
		// The home list loads asynchronously, so the row is clicked only after the store's name is
		// on screen.
		idleUntil("the merchants", () -> findShown(main.getWindow().getDecorView(), store) != null);
		row(main, store).performClick();
		MerchantDetailActivity detail = follow(main, MerchantDetailActivity.class);
		// The detail screen counts as loaded once content_layout turns VISIBLE.
		idleUntil("the detail", () -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** From the app's start, logged in as the member, the detail of a merchant. */
	private static MerchantDetailActivity detailOf(String store) {
		startApp();
		// The member account used by most tests.
		return detailOf(login("13800000001", "123456"), store);
	}

	/** Chooses the time in the time picker shown last, and confirms it. */
	private static void pickTime(Calendar c) {
		// The picker is the popup the application shadow saw last, so a tap on a time field must
		// come right before this call.
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		List<NumberPicker> wheels = new ArrayList<>();
		// The callback returns false for every view, so the search never stops early and only
		// collects the NumberPicker wheels in traversal order.
		find(popup.getContentView(), false, v -> { // every view visited, none matched: the wheels in their order
			if (v instanceof NumberPicker) {
				wheels.add((NumberPicker) v);
			}
			return false;
		});
		// The wheels are taken as month, day, hour, minute. Calendar.MONTH counts from 0, so March
		// (2) is set as 3. There is no year wheel.
		wheels.get(0).setValue(c.get(Calendar.MONTH) + 1);
		wheels.get(1).setValue(c.get(Calendar.DAY_OF_MONTH));
		wheels.get(2).setValue(c.get(Calendar.HOUR_OF_DAY));
		wheels.get(3).setValue(c.get(Calendar.MINUTE));
		findShown(popup.getContentView(), "确定").performClick();
	}

	private static Calendar inHours(int hours) {
		// Calendar.add rolls over day, month and year, so inHours(-2) just after midnight gives
		// the previous day.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	// ---- the backend, asked as the logged-in user

	private static JsonObject ask(String path, String... params) {
		try {
			// The form body always starts with the token. The varargs alternate key and value, so
			// "page","1","pageSize","10" becomes userToken=…&page=1&pageSize=10. Only values are
			// URL-encoded, so keys must be plain ASCII.
			StringBuilder body = new StringBuilder("userToken=" + token());
			for (int i = 0; i < params.length; i += 2) {
				body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://api.example/index.php/" + path).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST with the body
			// written next.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
			try (InputStream in = c.getInputStream()) {
				// The whole response is read as UTF-8 and must be a JSON object; tests then take
				// "data" or "status" from it.
				return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (IOException e) {
			// Wrapped unchecked so test methods need not declare IOException; any network failure
			// fails the test.
			throw new RuntimeException(e);
		}
	}

	private static JsonObject cachedUser() {
		// "UserBaseInfo" is the ACache key the app stores the user JSON under. Tests compare its
		// balance with the backend's to show the app refreshed its cache after paying.
		return JsonParser.parseString(ACache.get(app()).getAsString("UserBaseInfo")).getAsJsonObject();
	}

	/** The user's orders, newest first. */
	private static JsonArray orders() {
		// Only the first page of ten is fetched; tests read index 0 as the order just placed.
		return ask("api/store/orderLists", "page", "1", "pageSize", "10").getAsJsonArray("data");
	}

	private static JsonObject user() {
		return ask("api/user/detail").getAsJsonObject("data");
	}

	private static String str(JsonObject o, String key) {
		// Values are read as strings, so amounts compare as backend-formatted text such as
		// "80.10", not as numbers.
		return o.get(key).getAsString();
	}

	// ---- the jobs

	@Test
	public void orderFromTheMenuAndPayWithBalanceAndVouchers() {
		MerchantDetailActivity detail = detailOf("蜀味轩川菜馆");
		detail.findViewById(R.id.tv_menu_cl).performClick();
		MenuActivity menu = follow(detail, MenuActivity.class);
		idleUntil("the dishes", () -> screen(menu).contains("宫保鸡丁"));
		String s = screen(menu);
		// The prefix fixes the order of the category list, then the first dish with its member and
		// struck prices and its count of 0.
		assertTrue(s, s.startsWith("蜀味轩川菜馆 | 招牌菜 | 凉菜 | 主食 | 宫保鸡丁 | ￥32.00 | ￥38.00 | 0 | 水煮鱼"));
		// the struck price only where the member price differs
		assertTrue(s, s.contains("回锅肉 | ￥36.00 | 0 | "));

		// 2 x 宫保鸡丁 32.00
		row(menu, "宫保鸡丁").findViewById(R.id.img_count_add).performClick();
		row(menu, "宫保鸡丁").findViewById(R.id.img_count_add).performClick();
		// Two at 32.00 make 64.00, and 64.00 × 0.9 = 57.60.
		assertEquals("合计金额: 64.00元，会员九折： 57.60元", text(menu, R.id.tv_sum));

		// 1 x 夫妻肺片 25.00 from the second category
		ListView types = menu.findViewById(R.id.lv_menu_type);
		// Position 1 selects the second category; the dish list is then replaced, so the earlier
		// dish is no longer shown.
		types.performItemClick(row(menu, "凉菜"), 1, 1);
		idleUntil("the second category", () -> screen(menu).contains("夫妻肺片"));
		assertFalse(screen(menu).contains("宫保鸡丁"));
		row(menu, "夫妻肺片").findViewById(R.id.img_count_add).performClick();
		assertEquals("1", ((TextView) row(menu, "夫妻肺片").findViewById(R.id.tv_count)).getText().toString());
		// The first category's count is kept across the switch: 64.00 + 25.00 = 89.00, and × 0.9 =
		// 80.10.
		assertEquals("合计金额: 89.00元，会员九折： 80.10元", text(menu, R.id.tv_sum));

		row(menu, "夫妻肺片").findViewById(R.id.img_icon).performClick();
		OneViewPagerActivity photo = follow(menu, OneViewPagerActivity.class);
		// The photo viewer receives the dish image path in the "PATH" list extra.
		assertEquals(List.of("https://api.example/images/dish1201.png"),
				photo.getIntent().getStringArrayListExtra("PATH"));
		assertTrue(screen(photo).contains("红油飘香"));

		menu.findViewById(R.id.btn_submit).performClick();
		// The bill is started only after the order is submitted, so next waits for the pending
		// intent.
		MerchantBuyformActivity bill = next(menu, MerchantBuyformActivity.class);
		idleUntil("the bill's items", () -> screen(bill).contains("夫妻肺片"));
		s = screen(bill);
		assertTrue(s, s.contains("蜀味轩川菜馆 | 四川省成都市锦江区春熙路88号"));
		assertTrue(s, s.contains("宫保鸡丁 | 2 | ￥32.00 | ￥64.0"));
		assertTrue(s, s.contains("夫妻肺片 | 1 | ￥25.00 | ￥25.0"));
		// A dine-in menu order carries no delivery fee; compare the delivery test, where the bill
		// lists one.
		assertFalse(s, s.contains("配送费"));
		assertEquals("80.10", text(bill, R.id.tv_total_money));
		assertEquals("可用余额500.00元", ((TextView) bill.findViewById(R.id.custom_use_mongy)).getHint().toString());
		assertEquals("可用现金券50.00元", ((TextView) bill.findViewById(R.id.tv_custom_cashquan)).getHint().toString());
		// Submitting already created the order on the backend as type 0 with two dish lines,
		// before anything is paid.
		JsonObject order = orders().get(0).getAsJsonObject();
		assertEquals("0", str(order, "type"));
		assertEquals("80.10", str(order, "totalprice"));
		assertEquals(2, order.getAsJsonArray("list").size());

		// balance and vouchers cover it
		type(bill, R.id.custom_use_mongy, "30.10");
		type(bill, R.id.tv_custom_cashquan, "50");
		// 30.10 from the balance plus 50.00 in vouchers equals 80.10, so nothing is left to pay
		// elsewhere.
		assertEquals("￥0.00", text(bill, R.id.tv_need_pay));
		bill.findViewById(R.id.btn_pay).performClick();
		idleUntil("the payment", bill::isFinishing);
		assertEquals("支付成功", toast());
		order = orders().get(0).getAsJsonObject();
		assertEquals("1", str(order, "status"));
		assertEquals("30.10", str(order, "balanceprice"));
		assertEquals("50.00", str(order, "cashcouponprice"));
		// 500.00 − 30.10 = 469.90, and the vouchers are spent down to 0.00.
		assertEquals("469.90", str(user(), "balance"));
		assertEquals("0.00", str(user(), "cash_money"));
		assertEquals("469.90", str(cachedUser(), "balance"));
	}

	@Test
	public void orderForDeliveryToANewAddressAndTheRestGoesToAlipay() {
		MerchantDetailActivity detail = detailOf("蜀味轩川菜馆");
		// Added through the backend so the address list already holds one entry when it opens.
		ask("api/user/addAddress", "name", "李四", "phone", "13900000008", "address", "四川省成都市青羊区", "detail", "宽窄巷子1号");
		detail.findViewById(R.id.tv_post_cl).performClick();
		MenuActivity menu = follow(detail, MenuActivity.class);
		idleUntil("the dishes", () -> screen(menu).contains("水煮鱼"));
		assertEquals("外送", text(menu, R.id.tv_back));
		menu.findViewById(R.id.btn_submit).performClick();
		// Submitting with no dish chosen is refused with a toast, and no screen starts.
		assertEquals(menu.getString(R.string.more_than_one), toast());
		row(menu, "水煮鱼").findViewById(R.id.img_count_add).performClick();
		menu.findViewById(R.id.btn_submit).performClick();
		MyAddressActivity addresses = follow(menu, MyAddressActivity.class);
		// An order string pairs a dish id with a count after the asterisk; one fish here.
		assertEquals("1102*1", addresses.getIntent().getStringExtra("orderString"));
		idleUntil("the addresses", () -> screen(addresses).contains("李四"));
		assertTrue(screen(addresses).contains("李四 | 13900000008 | 四川省成都市青羊区宽窄巷子1号 | 删除"));
		addresses.findViewById(R.id.bar_right_button).performClick();
		// Confirming with no address selected is refused.
		assertEquals(addresses.getString(R.string.no_address), toast());

		// delete the old address
		row(addresses, "李四").findViewById(R.id.delete).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(addresses.getString(R.string.delete_addresss)));
		findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		idleUntil("the deletion", () -> "删除成功".equals(toast()));
		// Idling the main looper lets the list apply its refresh after the deletion toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen(addresses).contains("李四"));
		// The backend confirms that the list is empty, not only the screen.
		assertEquals(0, ask("api/user/addressLists").getAsJsonArray("data").size());

		// add a new one: the code's empty-field toasts, the region from the map picker
		addresses.findViewById(R.id.tv_address).performClick();
		NewAddressActivity add = follow(addresses, NewAddressActivity.class);
		add.findViewById(R.id.bar_right_button).performClick();
		// The form checks its fields in a fixed order: name, phone, region, detail. Each save
		// attempt reports only the first missing field.
		assertEquals(add.getString(R.string.empty_name), toast());
		type(add, R.id.txt_add_name, "张三");
		add.findViewById(R.id.bar_right_button).performClick();
		assertEquals(add.getString(R.string.corrrect_phone), toast());
		type(add, R.id.txt_add_phone, "13900000009");
		add.findViewById(R.id.bar_right_button).performClick();
		assertEquals(add.getString(R.string.empty_mapmain), toast());
		add.findViewById(R.id.txt_add_mainadr).performClick();
		MyLocationActivity map = follow(add, MyLocationActivity.class);
		idleUntil("the place", () -> text(map, R.id.tv_click).startsWith("四川省成都市锦江区"));
		map.findViewById(R.id.bar_right_button).performClick();
		assertTrue(map.isFinishing());
		// Robolectric does not deliver activity results by itself, so the map's result code and
		// intent are handed to the form by hand.
		shadowOf(add).receiveResult(new Intent(add, MyLocationActivity.class), shadowOf(map).getResultCode(),
				shadowOf(map).getResultIntent());
		assertEquals("四川省成都市锦江区", text(add, R.id.txt_add_mainadr));
		add.findViewById(R.id.bar_right_button).performClick();
		assertEquals(add.getString(R.string.empty_detailadr), toast());
		type(add, R.id.txt_add_detailadr, "红星路2号3单元");
		add.findViewById(R.id.bar_right_button).performClick();
		idleUntil("the address added", add::isFinishing);
		idleUntil("the list", () -> screen(addresses).contains("张三"));
		assertTrue(screen(addresses).contains("张三 | 13900000009 | 四川省成都市锦江区红星路2号3单元"));

		// The new address is ticked before confirming, which then opens the bill.
		row(addresses, "张三").findViewById(R.id.checkbox_select).performClick();
		addresses.findViewById(R.id.bar_right_button).performClick();
		MerchantBuyformActivity bill = next(addresses, MerchantBuyformActivity.class);
		idleUntil("the bill's items", () -> screen(bill).contains("水煮鱼"));
		String s = screen(bill);
		// 78.00 × 0.9 = 70.20, plus a 5.00 delivery fee gives 75.20.
		assertTrue(s, s.contains("水煮鱼 | 1 | ￥78.00 | ￥78.0 | 总金额 | 70.20 | 配送费 | 5.00"));
		assertEquals("75.20", text(bill, R.id.tv_need_pay));
		JsonObject order = orders().get(0).getAsJsonObject();
		// Type 1 marks a delivery order, which stores its fee and the chosen address.
		assertEquals("1", str(order, "type"));
		assertEquals("5.00", str(order, "fareprice"));
		assertEquals("张三", str(order.getAsJsonObject("address"), "name"));

		// the balance does not cover it: the rest goes to Alipay, which answers unpaid
		type(bill, R.id.custom_use_mongy, "20");
		// 75.20 − 20.00 = 55.20 is left for Alipay.
		assertEquals("￥55.20", text(bill, R.id.tv_need_pay));
		bill.findViewById(R.id.btn_pay).performClick();
		MenuPayActivity alipay = next(bill, MenuPayActivity.class);
		// The payment string passed in "data" must carry the same remainder as total_fee.
		assertTrue(alipay.getIntent().getStringExtra("data").contains("total_fee=\"55.20\""));
		alipay.findViewById(R.id.btn_pay).performClick();
		idleUntil("the failure", () -> "支付失败".equals(toast()));
		assertFalse(alipay.isFinishing());
		order = orders().get(0).getAsJsonObject();
		// After a failed Alipay step the order stays unpaid and the balance is untouched, so the
		// 20.00 typed earlier was not taken.
		assertEquals("0", str(order, "status"));
		assertEquals("500.00", str(user(), "balance"));
	}

	@Test
	public void bookRoomsAndPayAtTheCheckout() {
		MerchantDetailActivity detail = detailOf("悦享精品酒店");
		detail.findViewById(R.id.tv_book_cl).performClick();
		MyReserveActivity reserve = follow(detail, MyReserveActivity.class);
		GridView photos = reserve.findViewById(R.id.gridview);
		// The grid fills asynchronously; three shop photos are expected.
		idleUntil("the shop's photos", () -> photos.getAdapter().getCount() == 3);
		assertTrue(screen(reserve).contains("温馨提示：预订成功后请按预订时间到店"));
		photos.getChildAt(1).findViewById(R.id.gride_img).performClick();
		Intent viewer = shadowOf(reserve).getNextStartedActivity();
		assertEquals(3, viewer.getStringArrayListExtra("PATH").size());
		// The viewer gets every photo path plus the index of the tapped cell.
		assertEquals(1, viewer.getIntExtra("POSITION", -1));

		// two rooms
		reserve.findViewById(R.id.btn_continue_add).performClick();
		MerchantBookingActivity rooms = follow(reserve, MerchantBookingActivity.class);
		idleUntil("the rooms", () -> screen(rooms).contains("家庭房"));
		assertTrue(screen(rooms).contains("标准间 | 268.00元 | 双床，含双早"));
		row(rooms, "标准间").performClick();
		row(rooms, "大床房").performClick();
		rooms.findViewById(R.id.bar_right_button).performClick();
		assertTrue(rooms.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();
		// Two rooms total 566.00, and 566.00 × 0.9 = 509.40.
		assertEquals("合计：566.00元", text(reserve, R.id.tv_totalprice));
		assertEquals("优惠价：509.40元", text(reserve, R.id.tv_totalprice_discount));

		Calendar at = inHours(3);
		reserve.findViewById(R.id.time_select_txt).performClick();
		pickTime(at);
		// The field shows the picked time formatted by MyReserveActivity's own getTime.
		assertEquals(MyReserveActivity.getTime(at.getTime()), text(reserve, R.id.time_select_txt));

		reserve.findViewById(R.id.btn_go_pay).performClick();
		MerchantPayActivity checkout = next(reserve, MerchantPayActivity.class);
		assertEquals(reserve.getString(R.string.submit_success), toast());
		JsonObject order = orders().get(0).getAsJsonObject();
		assertEquals("2", str(order, "type"));
		assertEquals("509.40", str(order, "totalprice"));
		// booktime is stored in seconds, so both sides are reduced to whole minutes: milliseconds
		// / 60000 against seconds / 60. Seconds dropped by the wheels do not matter.
		assertEquals(at.getTimeInMillis() / 60000, Long.parseLong(str(order, "booktime")) / 60);
		assertEquals("￥509.40", text(checkout, R.id.tv_totalPrice));
		assertEquals("可用余额500.00元", ((TextView) checkout.findViewById(R.id.tv_balancePrice)).getHint().toString());

		// balance and vouchers cover it
		checkout.findViewById(R.id.radio_alipay_yue).performClick();
		// Choosing the balance option enables its field; it starts disabled, as the limits test
		// shows.
		assertTrue(checkout.findViewById(R.id.tv_balancePrice).isEnabled());
		type(checkout, R.id.tv_balancePrice, "470");
		checkout.findViewById(R.id.radio_cash).performClick();
		type(checkout, R.id.tv_cashcouponPrice, "39.40");
		// 470.00 + 39.40 = 509.40, so the total drops to 0.00.
		assertEquals("￥0.00", text(checkout, R.id.tv_totalPrice));
		checkout.findViewById(R.id.btn_pay).performClick();
		idleUntil("the payment", checkout::isFinishing);
		assertEquals("支付成功", toast());
		// A successful checkout also closes the booking screen behind it.
		assertTrue(reserve.isFinishing());
		assertEquals("1", str(orders().get(0).getAsJsonObject(), "status"));
		assertEquals("30.00", str(user(), "balance"));
		// 500.00 − 470.00 = 30.00 balance, and 50.00 − 39.40 = 10.60 in vouchers.
		assertEquals("10.60", str(user(), "cash_money"));
		assertEquals("30.00", str(cachedUser(), "balance"));
	}

	@Test
	public void payAnUnpaidOrderFromTheOrderDetail() {
		startApp();
		MainActivity main = login("13800000001", "123456");
		// an order of the menu, paid in part with the balance: the rest was never paid
		String id = str(ask("api/store/submitOrder", "id", "2", "type", "0", "orderString", "2101*1,2201*2")
				.getAsJsonObject("data"), "id");
		// The backend records the partial payment but answers that payment must be completed.
		assertEquals("请完成支付", ask("api/store/pay", "order_id", id, "balancePrice", "10", "cashcouponPrice", "5")
				.getAsJsonObject("status").get("msg").getAsString());

		// The third bottom tab holds the user's orders.
		main.findViewById(R.id.radio3).performClick();
		idleUntil("the order", () -> findShown(main.getWindow().getDecorView(), "老码头火锅") != null);
		row(main, "老码头火锅").performClick();
		BookingCheckActivity check = follow(main, BookingCheckActivity.class);
		check.findViewById(R.id.btn_go_pay).performClick();
		MenuPay2Activity pay = follow(check, MenuPay2Activity.class);
		// (48 + 2 x 35) x 0.9 = 106.20, less what was noted
		assertEquals("￥91.20", text(pay, R.id.tv_totalprice));
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil("the failure", () -> "支付失败".equals(toast()));
		// The failed remainder leaves the screen open. Balance and vouchers are still 500.00 and
		// 50.00, so the noted 10 + 5 were not deducted.
		assertFalse(pay.isFinishing());
		JsonObject order = orders().get(0).getAsJsonObject();
		assertEquals("0", str(order, "status"));
		assertEquals("500.00", str(user(), "balance"));
		assertEquals("50.00", str(user(), "cash_money"));
	}

	// ---- the rules and refusals

	@Test
	public void menuCountsAndOrderingNeedsALogin() {
		startApp();
		// MainActivity starts without logging in, so the member's session is absent.
		MainActivity main = start(MainActivity.class);
		MerchantDetailActivity detail = detailOf(main, "蜀味轩川菜馆");
		detail.findViewById(R.id.tv_menu_cl).performClick();
		MenuActivity menu = follow(detail, MenuActivity.class);
		idleUntil("the dishes", () -> screen(menu).contains("宫保鸡丁"));
		row(menu, "宫保鸡丁").findViewById(R.id.img_count_add).performClick();
		// 回锅肉 taken and put back; − at nought is refused and takes nothing off
		row(menu, "回锅肉").findViewById(R.id.img_count_add).performClick();
		row(menu, "回锅肉").findViewById(R.id.img_count_remove).performClick();
		row(menu, "回锅肉").findViewById(R.id.img_count_remove).performClick();
		assertEquals("数量为0", toast());
		// Only the first dish remains: 32.00 × 0.9 = 28.80.
		assertEquals("合计金额: 32.00元，会员九折： 28.80元", text(menu, R.id.tv_sum));
		menu.findViewById(R.id.btn_submit).performClick();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(menu.getString(R.string.logion_now)));
		findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		// The login screen is started for a result, so it appears under
		// getNextStartedActivityForResult.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(menu).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void bookingTimeAndRoomLimits() {
		login("13800000001", "123456");
		// the booking of 悦享精品酒店, opened as its detail opens it
		Merchant hotel = new Merchant();
		hotel.id = "5";
		hotel.name = "悦享精品酒店";
		MyReserveActivity reserve = start(new Intent(app(), MyReserveActivity.class).putExtra("MyMerchant", hotel));

		// rooms: none chosen is refused, a fourth is refused
		reserve.findViewById(R.id.btn_continue_add).performClick();
		MerchantBookingActivity rooms = follow(reserve, MerchantBookingActivity.class);
		idleUntil("the rooms", () -> screen(rooms).contains("家庭房"));
		rooms.findViewById(R.id.bar_right_button).performClick();
		// Confirming with no room chosen is refused.
		assertEquals(rooms.getString(R.string.no_reserve_data), toast());
		row(rooms, "标准间").performClick();
		row(rooms, "大床房").performClick();
		row(rooms, "商务套房").performClick();
		row(rooms, "家庭房").performClick();
		assertTrue(closeDialog().contains("预定包间数不能超过三个"));
		// The refused fourth room is left unchecked, so three stay chosen.
		assertFalse(((CheckBox) row(rooms, "家庭房").findViewById(R.id.checkbox_select)).isChecked());
		rooms.findViewById(R.id.bar_right_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 566.00 + 498.00 = 1,064.00, and × 0.9 = 957.60; the total uses a thousands separator.
		assertEquals("合计：1,064.00元", text(reserve, R.id.tv_totalprice));
		assertEquals("优惠价：957.60元", text(reserve, R.id.tv_totalprice_discount));

		// take the suite off again
		row(reserve, "￥498.00    商务套房").performClick();
		findShown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		// The totals drop at once, before the looper runs, while the row is removed only after
		// idling.
		assertEquals("合计：566.00元", text(reserve, R.id.tv_totalprice));
		assertEquals("优惠价：509.40元", text(reserve, R.id.tv_totalprice_discount));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(screen(reserve).contains("商务套房"));

		// the time: not past, not beyond four days
		reserve.findViewById(R.id.time_select_txt).performClick();
		pickTime(inHours(-2));
		// A time two hours past is refused.
		assertTrue(closeDialog().contains(reserve.getString(R.string.error_time)));
		Calendar beyond = inHours(4 * 24 + 2);
		// When the date four days ahead falls in the next year, the wheels cannot reach it, so
		// this step is skipped.
		if (beyond.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) { // the picker keeps the year
			reserve.findViewById(R.id.time_select_txt).performClick();
			pickTime(beyond);
			assertTrue(closeDialog().contains(reserve.getString(R.string.range_time)));
		}
		reserve.findViewById(R.id.btn_go_pay).performClick();
		// No valid time is held after the refusals, so paying is refused.
		assertTrue(closeDialog().contains(reserve.getString(R.string.wrong_time)));

		// the app's cache cleared in the phone's settings meanwhile: the login is gone, nothing is ordered
		reserve.findViewById(R.id.time_select_txt).performClick();
		pickTime(inHours(3));
		// Deleting every file in the app's ACache directory stands for clearing the cache in the
		// phone's settings, which drops the cached login.
		for (File f : new File(app().getCacheDir(), "ACache").listFiles()) {
			f.delete();
		}
		reserve.findViewById(R.id.btn_go_pay).performClick();
		awaitToast("登录已失效，请重新登录");
		// The session check stops the order before any screen is started.
		assertNull(shadowOf(reserve).peekNextStartedActivity());
	}

	@Test
	public void billAndCheckoutLimits() {
		login("13800000001", "123456");
		// the bill of a menu order (20 x 38.00 x 0.9 = 684.00), opened as the menu opens it
		String id = str(ask("api/store/submitOrder", "id", "5", "type", "0", "orderString", "5101*20")
				.getAsJsonObject("data"), "id");
		// The bill is opened straight from the order id, as the menu's extra would carry it.
		MerchantBuyformActivity bill = start(new Intent(app(), MerchantBuyformActivity.class).putExtra("order_id", id));
		idleUntil("the bill", () -> screen(bill).contains("自助早餐"));
		assertEquals("684.00", text(bill, R.id.tv_need_pay));
		// a lone "." is no amount: the warning while typing and at pay
		type(bill, R.id.tv_custom_cashquan, ".");
		// A lone "." is caught both while typing and again at pay.
		assertTrue(closeDialog().contains("输入支付金额有误"));
		bill.findViewById(R.id.btn_pay).performClick();
		assertTrue(closeDialog().contains("输入支付金额有误"));
		type(bill, R.id.tv_custom_cashquan, "");
		type(bill, R.id.custom_use_mongy, "500.01");
		bill.findViewById(R.id.btn_pay).performClick();
		// 500.01 exceeds the 500.00 balance.
		assertEquals("输入的余额有误", toast());
		type(bill, R.id.custom_use_mongy, "400");
		type(bill, R.id.tv_custom_cashquan, "50.01");
		bill.findViewById(R.id.btn_pay).performClick();
		// 50.01 exceeds the 50.00 in vouchers.
		assertEquals("输入的现金券有误", toast());
		type(bill, R.id.custom_use_mongy, "640");
		// With 640.00 plus the 50.01 still typed the sum is 690.01, above the 684.00 bill.
		assertTrue(closeDialog().contains("输入支付金额有误"));
		bill.findViewById(R.id.btn_pay).performClick();
		assertTrue(closeDialog().contains("输入支付金额有误"));
		// vouchers spent on another order meanwhile: the bill still shows 50.00; refused, it stays open
		String other = str(ask("api/store/submitOrder", "id", "3", "type", "0", "orderString", "3101*1")
				.getAsJsonObject("data"), "id");
		// The other order spends 34.20 in vouchers, leaving 15.80, which the open bill does not
		// know.
		ask("api/store/pay", "order_id", other, "balancePrice", "0", "cashcouponPrice", "34.20");
		type(bill, R.id.custom_use_mongy, "400");
		type(bill, R.id.tv_custom_cashquan, "50");
		// 684.00 − 400.00 − 50.00 = 234.00.
		assertEquals("￥234.00", text(bill, R.id.tv_need_pay));
		// Toasts are reset so the wait sees only the refusal from this tap.
		ShadowToast.reset();
		bill.findViewById(R.id.btn_pay).performClick();
		idleUntil("the refusal", () -> toast() != null);
		assertFalse(bill.isFinishing());

		// the checkout of a booking, opened as the booking screen opens it
		long at = System.currentTimeMillis() / 1000 + 3600;
		// The backend's reply is mapped straight into BookingBean, the object the checkout expects
		// in "merchant_booking".
		BookingBean booking = new Gson().fromJson(ask("api/store/submitOrder", "id", "3", "type", "2", "orderString",
				"301*1", "booktime", String.valueOf(at)).toString(), BookingBean.class);
		MerchantPayActivity checkout = start(new Intent(app(), MerchantPayActivity.class)
				.putExtra("merchant_booking", booking));
		assertEquals("￥54.00", text(checkout, R.id.tv_totalPrice));
		// The balance field is disabled until the balance option is chosen.
		assertFalse(checkout.findViewById(R.id.tv_balancePrice).isEnabled());
		checkout.findViewById(R.id.btn_pay).performClick();
		assertTrue(closeDialog().contains(checkout.getString(R.string.zhifu_noseslect)));
		checkout.findViewById(R.id.radio_unionpay).performClick();
		assertTrue(closeDialog().contains(checkout.getString(R.string.no_uniupay)));
		checkout.findViewById(R.id.radio_alipay_yue).performClick();
		type(checkout, R.id.tv_balancePrice, "54.01");
		// 54.01 exceeds the 54.00 total.
		assertTrue(closeDialog().contains("输入支付金额有误"));
		type(checkout, R.id.tv_balancePrice, ".");
		assertTrue(closeDialog().contains("输入支付金额有误"));
		checkout.findViewById(R.id.btn_pay).performClick();
		assertTrue(closeDialog().contains("输入支付金额有误"));
		type(checkout, R.id.tv_balancePrice, "");
		checkout.findViewById(R.id.radio_cash).performClick();
		type(checkout, R.id.tv_cashcouponPrice, "15.81");
		checkout.findViewById(R.id.btn_pay).performClick();
		// With only vouchers entered and no way to pay the rest chosen, paying is refused.
		assertTrue(closeDialog().contains(checkout.getString(R.string.zhifu_noseslect)));
		checkout.findViewById(R.id.radio_alipay).performClick();
		checkout.findViewById(R.id.btn_pay).performClick();
		// 15.81 is above the 15.80 vouchers left after the other order.
		assertEquals(checkout.getString(R.string.no_cash), toast());
		// a remainder goes to Alipay, which answers unpaid
		type(checkout, R.id.tv_balancePrice, "20");
		type(checkout, R.id.tv_cashcouponPrice, "10");
		checkout.findViewById(R.id.btn_pay).performClick();
		// 20.00 + 10.00 leaves 24.00 for Alipay, which fails, so the order stays unpaid.
		idleUntil("the failure", () -> "支付失败".equals(toast()));
		assertFalse(checkout.isFinishing());
		assertEquals("0", str(orders().get(0).getAsJsonObject(), "status"));
		// the balance field left empty spends the whole balance
		type(checkout, R.id.tv_balancePrice, "");
		type(checkout, R.id.tv_cashcouponPrice, "15.80");
		checkout.findViewById(R.id.btn_pay).performClick();
		idleUntil("the payment", checkout::isFinishing);
		JsonObject order = orders().get(0).getAsJsonObject();
		assertEquals("1", str(order, "status"));
		// The 15.80 in vouchers covers part of 54.00, and the other 38.20 comes from the balance:
		// 500.00 − 38.20 = 461.80.
		assertEquals("38.20", str(order, "balanceprice"));
		assertEquals("461.80", str(user(), "balance"));
		assertEquals("0.00", str(user(), "cash_money"));
	}

	@Test
	public void atMostElevenAddresses() {
		login("13800000001", "123456");
		// Eleven addresses; i % 10 keeps the phone at eleven digits, so the last one repeats the
		// first's phone.
		for (int i = 0; i < 11; i++) {
			ask("api/user/addAddress", "name", "收货人" + i, "phone", "1390000000" + (i % 10), "address", "四川省成都市锦江区",
					"detail", "红星路" + i + "号");
		}
		// opened as the delivery menu opens it
		MyAddressActivity addresses = start(new Intent(app(), MyAddressActivity.class).putExtra("type", "booking")
				.putExtra("merchant_id", "1").putExtra("orderString", "1101*1"));
		// Waits until all eleven rows are in the list adapter.
		idleUntil("the addresses", () -> ((ListView) addresses.findViewById(R.id.listview)).getAdapter().getCount() == 11);
		addresses.findViewById(R.id.tv_address).performClick();
		assertEquals(addresses.getString(R.string.max_addr), toast());
		// At the limit, adding is refused with a toast and the form never opens.
		assertNull(shadowOf(addresses).peekNextStartedActivity());
	}
}
