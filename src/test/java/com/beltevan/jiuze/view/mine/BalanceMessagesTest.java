/*
 * Robolectric tests that log in, open the Mine tab and drive its balance, recharge, transfer,
 * message, comment and favourite screens against the in-process backend. Each test seeds data
 * first, through api calls as a user or straight into db(), so the data is there when a screen
 * makes its first request. It then clicks views and waits with idleUntil for asynchronous answers.
 * Results are checked twice: on screen through screen and texts, and in the backend through api or
 * db(). The helpers scope view lookups to one ViewPager page or one list row, because pages reuse
 * ids such as et_cash and btn_sure.
 */
package com.beltevan.jiuze.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.beltevan.jiuze.view.home.PayAccountActivity;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** Balance, recharge, withdrawing and phone top-up, messages, my comments and my favourites. */
public class BalanceMessagesTest extends AppTest {

	/**
	 * Both accounts share one password, used by tokenOf and mine; the tests expect the member to
	 * start each test with a balance of 500.00.
	 */
	private static final String MEMBER = "13800000001", MERCHANT = "13800000002", PWD = "123456";

	/** The pager page (a fragment's view) that holds the view with this id. */
	private static View pageOf(Activity a, int id) {
		// Climbs from the found view to the ancestor whose parent is the pager, so later finds by
		// id stay inside that page and don't hit the same id on the other page.
		View v = a.findViewById(id);
		while (!(v.getParent() instanceof ViewPager)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** The pager page whose shown texts contain this text, or null. */
	private static View pageShowing(Activity a, String text) {
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Only pages the pager currently holds as children are scanned; returning null lets
		// callers poll this inside idleUntil until the page has loaded.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (texts(pager.getChildAt(i)).contains(text)) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Logs in through the backend (for making input as another user) and returns the token. */
	private static String tokenOf(String phone) {
		// Lets a test create comments, favourites or spending as a user before, or beside, the
		// login done through the screens.
		return api("api/user/login", "phone", phone, "password", PWD).getAsJsonObject("data").get("token").getAsString();
	}

	/** The rows of a pull-to-refresh list (without its loading header and footer). */
	private static int rows(PullToRefreshListView list) {
		return count(list.getRefreshableView());
	}

	/** The shown row of the list whose texts contain this text. */
	private static View row(PullToRefreshListView list, String text) {
		ListView lv = list.getRefreshableView();
		// getChildCount counts only the rows laid out on screen, so a row scrolled out of view is
		// not found and the test fails here.
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (texts(lv.getChildAt(i)).contains(text)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text);
	}

	private static String balance(String token) {
		// Reads the balance from the backend rather than the screen, as the two-decimal string the
		// tests compare against, e.g. "500.00".
		return api("api/user/detail", "userToken", token).getAsJsonObject("data").get("balance").getAsString();
	}

	/** Logs in and opens the Mine tab. */
	private static MainActivity mine(String phone) {
		MainActivity main = login(phone, PWD);
		main.findViewById(R.id.radio4).performClick();
		// The Mine tab counts as loaded once the user's phone is shown on it.
		idleUntil("the mine tab", () -> screen(main).contains(phone));
		return main;
	}

	@Test
	public void balanceAndRechargeStaysUnpaid() {
		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_ye).performClick();
		AccountBalanceActivity balance = follow(main, AccountBalanceActivity.class);
		assertTrue(screen(balance), screen(balance).contains("账户余额 | 提现 | 当前余额（元） | 500.00 | 充值"));

		balance.findViewById(R.id.tv_chongzhi).performClick();
		PayAccountActivity pay = follow(balance, PayAccountActivity.class);
		// Recharge amount; no PayTask result is set in this test, and the screen is expected to
		// report failure.
		type(pay, R.id.text_prompt, "1234.5");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil("Alipay's answer", () -> "支付失败".equals(toast()));
		// On failure the pay screen stays open, and neither the backend balance nor the cached
		// UserBaseInfo JSON changes.
		assertFalse(pay.isFinishing());
		assertEquals("500.00", balance(token()));
		assertTrue(ACache.get(app()).getAsString("UserBaseInfo").contains("\"balance\":\"500.00\""));
	}

	@Test
	public void withdrawToACardAndTopUpAPhone() {
		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_ye).performClick();
		AccountBalanceActivity balance = follow(main, AccountBalanceActivity.class);
		balance.findViewById(R.id.bar_right_button).performClick();
		TransferAccountsActivity transfer = follow(balance, TransferAccountsActivity.class);
		View bank = pageOf(transfer, R.id.ed_kahao);
		assertTrue(texts(bank), texts(bank).contains("500.00元"));
		// Withdraws 120 of the 500 shown on the bank page, so the balance expected afterwards is
		// 500 - 120 = 380.00.
		type(bank, R.id.et_cash, "120");
		type(bank, R.id.et_name, "张三");
		type(bank, R.id.ed_kahao, "6222020200001234567");
		type(bank, R.id.et_bank, "工商银行");
		bank.findViewById(R.id.btn_sure).performClick();
		awaitDialog(transfer.getString(R.string.commit_success));
		press("知道了");
		// Confirming the success dialog closes both the transfer screen and the balance screen
		// beneath it, back to the Mine tab.
		assertTrue(transfer.isFinishing());
		assertTrue(balance.isFinishing());
		idleUntil("the new balance", () -> screen(main).contains("余额：380.00元"));
		assertEquals("380.00", balance(token()));
		// The withdrawal record in the backend must carry the name, card number and bank typed on
		// the form.
		String sent = db().withdrawals.get(0).toString();
		assertTrue(sent, sent.contains("\"name\":\"张三\",\"card\":\"6222020200001234567\",\"bank\":\"工商银行\""));

		// Clears the dialog left from the first transfer, so the next awaitDialog and press act on
		// the new one.
		ShadowDialog.reset();
		main.findViewById(R.id.tv_ye).performClick();
		balance = follow(main, AccountBalanceActivity.class);
		assertTrue(screen(balance).contains("380.00"));
		balance.findViewById(R.id.bar_right_button).performClick();
		TransferAccountsActivity transfer2 = follow(balance, TransferAccountsActivity.class);
		// The second radio button switches the pager to the phone top-up page, which shows the
		// balance as 380.00.
		transfer2.findViewById(R.id.radio_merchant_center).performClick();
		View phone = pageOf(transfer2, R.id.edit_phoneNum);
		assertTrue(texts(phone), texts(phone).contains("380.00元"));
		// Tops up 30, so 380 - 30 = 350.00 is expected both on the Mine tab and in the backend.
		type(phone, R.id.et_cash, "30");
		type(phone, R.id.edit_phoneNum, "13900000000");
		phone.findViewById(R.id.btn_sure).performClick();
		awaitDialog(transfer2.getString(R.string.commit_success));
		press("知道了");
		idleUntil("the new balance", () -> screen(main).contains("余额：350.00元"));
		assertEquals("350.00", balance(token()));
	}

	@Test
	public void messagesOfTheSystemAndBetweenMemberAndMerchant() {
		String member = tokenOf(MEMBER);
		// The member comments on store 1, which the merchant account will see in its merchant
		// messages.
		api("api/store/storeComment", "userToken", member, "id", "1", "content", "水煮鱼很地道", "star", "5");
		// a system notice to the member
		Db.Message notice = new Db.Message();
		notice.id = "9001";
		notice.type = "0";
		notice.fromuid = "0";
		notice.touid = db().userByPhone(MEMBER).uid;
		notice.content = "春节期间客服照常服务";
		db().messages.add(notice);

		MainActivity main = mine(MERCHANT);
		main.findViewById(R.id.tv_mymsg).performClick();
		MessageCenterActivity centre = follow(main, MessageCenterActivity.class);
		assertTrue(screen(centre), screen(centre).contains("消息中心 | 系统消息 | 商家消息"));
		centre.findViewById(R.id.radio_merchant_center).performClick();
		idleUntil("the comment", () -> pageShowing(centre, "水煮鱼很地道") != null);
		View page = pageShowing(centre, "水煮鱼很地道");
		// Before the reply, the comment row shows an empty reply slot after its header.
		assertTrue(texts(page), texts(page).contains("小九回复蜀味轩川菜馆 | "));
		clickText(page, "回复");
		// The reply is typed into the first EditText of the latest dialog, opened by clicking the
		// row's reply text.
		first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("谢谢光临，欢迎再来");
		press("确定");
		idleUntil("the reply in the list", () -> pageShowing(centre, "谢谢光临，欢迎再来") != null);
		assertEquals("回复成功", toast());
		String s = texts(pageShowing(centre, "谢谢光临"));
		// After the reload the merchant's reply text comes before the member's comment on the
		// page.
		assertTrue(s, s.indexOf("蜀味轩川菜馆回复小九") < s.indexOf("小九回复蜀味轩川菜馆"));
		// The text "回复 |" occurs at most once on the page, so the reply link is not shown twice
		// after the list rebinds.
		assertEquals(s, s.indexOf("回复 |"), s.lastIndexOf("回复 |"));
		// the rows bound again after the reload keep their five (empty) reply lines, no more
		PullToRefreshListView list = first(pageShowing(centre, "谢谢光临"), PullToRefreshListView.class);
		for (String text : new String[] {"谢谢光临", "水煮鱼很地道"}) {
			// Each rebound row keeps exactly five children in ll_comment, so rows are not given
			// extra reply lines when bound again.
			assertEquals(5, ((ViewGroup) row(list, text).findViewById(R.id.ll_comment)).getChildCount());
		}

		// The merchant's reply also reaches the member through the backend's message list of type
		// 1.
		JsonObject got = api("api/user/messageLists", "userToken", member, "type", "1");
		assertTrue(got.toString(), got.toString().contains("谢谢光临，欢迎再来"));

		// the member sees the notice and the reply
		ShadowDialog.reset();
		MainActivity main2 = mine(MEMBER);
		main2.findViewById(R.id.tv_mymsg).performClick();
		MessageCenterActivity centre2 = follow(main2, MessageCenterActivity.class);
		idleUntil("the notice", () -> pageShowing(centre2, "春节期间客服照常服务") != null);
		idleUntil("the reply", () -> pageShowing(centre2, "蜀味轩川菜馆回复小九") != null);
	}

	@Test
	public void myCommentsPageAndDeleteOwn() {
		String member = tokenOf(MEMBER);
		// Eleven comments spread over stores 1 + i % 5; comment 11 goes to store 2, and its row is
		// expected first on screen.
		for (int i = 1; i <= 11; i++) {
			api("api/store/storeComment", "userToken", member, "id", String.valueOf(1 + i % 5), "content", "第" + i + "条评价",
					"star", String.valueOf(1 + i % 5));
		}
		// A comment by the merchant account, which must not appear in the member's list.
		api("api/store/storeComment", "userToken", tokenOf(MERCHANT), "id", "2", "content", "别人的评价", "star", "4");

		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_myassessment).performClick();
		MyCommentsActivity mine = follow(main, MyCommentsActivity.class);
		PullToRefreshListView list = mine.findViewById(R.id.pull_refresh_list);
		idleUntil("the first page", () -> rows(list) == 10);
		String s = screen(mine);
		assertTrue(s, s.startsWith("我的评价 | 老码头火锅 | 四川省成都市青羊区宽窄巷子12号 | "));
		// Newest first: comment 11 comes before comment 10 on the first page of ten.
		assertTrue(s, s.indexOf("第11条评价") < s.indexOf("第10条评价"));
		assertFalse(s, s.contains("别人的评价"));

		pull(list, false);
		idleUntil("the second page", () -> rows(list) == 11);
		// Clears the earlier toast, so only the answer to the next pull can satisfy the wait for
		// no_more_data.
		ShadowToast.reset();
		pull(list, false);
		idleUntil("the end", () -> mine.getString(R.string.no_more_data).equals(toast()));
		assertEquals(11, rows(list));

		list.getRefreshableView().setSelection(0);
		// Scrolling to the top and idling lets the list lay its rows out again, so the first
		// delete text found belongs to comment 11.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		clickText(list, mine.getString(R.string.delete));
		assertTrue(dialogText().contains(mine.getString(R.string.delete_comment)));
		press("确定");
		idleUntil("the deletion", () -> "删除成功".equals(toast()));
		assertEquals(10, rows(list));
		assertFalse(screen(mine).contains("第11条评价"));
		JsonObject left = api("api/store/myCommentLists", "userToken", member, "page", "1", "pageSize", "10");
		// The backend now counts ten comments, confirming the row was deleted there and not only
		// removed from the list.
		assertEquals(10, left.getAsJsonObject("paging").get("totalCount").getAsInt());
		assertFalse(left.toString().contains("第11条评价"));
	}

	@Test
	public void myFavouritesWithDistanceOpenTheMerchant() {
		String member = tokenOf(MEMBER);
		// eleven favourites: a page of ten, then the eleventh
		for (int i = 0; i < 9; i++) {
			addStore("9" + i, "茶馆" + i, 30.60, 104.00, "510100", "510104", "1");
			api("api/store/collect", "userToken", member, "id", "9" + i, "action", "0");
		}
		api("api/store/collect", "userToken", member, "id", "3", "action", "0");
		api("api/store/collect", "userToken", member, "id", "1", "action", "0");
		// Set before the list opens, so its rows can show distances.
		locateInChengdu();

		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_mycollect).performClick();
		MyCollectListsActivity collects = follow(main, MyCollectListsActivity.class);
		PullToRefreshListView list = collects.findViewById(R.id.pull_refresh_list);
		idleUntil("the favourites", () -> rows(list) == 10);
		String s = screen(collects);
		// The list starts with store 1 at 0.04km, and store 3 is shown further down at 3.34km.
		assertTrue(s, s.startsWith("我的收藏 | 蜀味轩川菜馆 | 0.04km | "));
		assertTrue(s, s.indexOf("蜀味轩川菜馆") < s.indexOf("锦里茶社 | 3.34km"));

		row(list, "锦里茶社").performClick();
		MerchantDetailActivity detail = follow(collects, MerchantDetailActivity.class);
		// Clicking a row opens the merchant detail screen with the store id passed as the "data"
		// extra.
		assertEquals("3", detail.getIntent().getStringExtra("data"));
		idleUntil("the merchant", () -> screen(detail).contains("四川省成都市武侯区锦里古街3号"));

		// Back on the list, a pull up loads the eleventh favourite as a second page.
		pull(list, false);
		idleUntil("the second page", () -> rows(list) > 10);
		assertEquals(11, rows(list));
	}

	@Test
	public void rechargeRefusalsAndAlipayAnswers() {
		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_ye).performClick();
		AccountBalanceActivity balance = follow(main, AccountBalanceActivity.class);
		balance.findViewById(R.id.tv_chongzhi).performClick();
		PayAccountActivity pay = follow(balance, PayAccountActivity.class);
		pay.findViewById(R.id.btn_pay).performClick();
		// An empty amount is refused with a dialog before any payment starts.
		assertTrue(dialogText().contains("请输入充值金额"));
		pay.findViewById(R.id.radio_unionpay).performClick();
		// Choosing UnionPay is refused with a dialog, and its box is left unchecked.
		assertTrue(dialogText().contains(pay.getString(R.string.no_uniupay)));
		assertFalse(((CheckBox) pay.findViewById(R.id.radio_unionpay)).isChecked());
		// A lone decimal point counts as no amount.
		type(pay, R.id.text_prompt, ".");
		pay.findViewById(R.id.btn_pay).performClick();
		assertTrue(dialogText().contains("请输入充值金额"));

		type(pay, R.id.text_prompt, "20");
		// Result status 8000 makes the screen show "支付结果确认中" and stay open.
		PayTask.setNextResult("resultStatus={8000};memo={};result={}");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil("Alipay's answer", () -> "支付结果确认中".equals(toast()));
		assertFalse(pay.isFinishing());

		// paid: the user is read again and the screen closes; the balance rises only when Alipay tells the backend
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		pay.findViewById(R.id.btn_pay).performClick();
		idleUntil("the refreshed user", pay::isFinishing);
		assertEquals("支付成功", toast());
		assertTrue(screen(balance).contains("500.00"));
	}

	@Test
	public void transferChecksAndTheBackendsRefusal() {
		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_ye).performClick();
		AccountBalanceActivity balance = follow(main, AccountBalanceActivity.class);
		balance.findViewById(R.id.bar_right_button).performClick();
		TransferAccountsActivity transfer = follow(balance, TransferAccountsActivity.class);
		View bank = pageOf(transfer, R.id.ed_kahao);
		View sure = bank.findViewById(R.id.btn_sure);
		sure.performClick();
		// The checks run in a fixed order, and each fix brings up the next message: empty amount,
		// amount above the 500.00 balance (500.01), then name, card number and bank.
		assertEquals(transfer.getString(R.string.empty_zhuang_cash), toast());
		type(bank, R.id.et_cash, "500.01");
		sure.performClick();
		assertEquals(transfer.getString(R.string.empty_zhuang_cash_wrong), toast());
		type(bank, R.id.et_cash, ".");
		sure.performClick();
		assertEquals(transfer.getString(R.string.empty_zhuang_cash), toast());
		type(bank, R.id.et_cash, "500");
		sure.performClick();
		assertEquals(transfer.getString(R.string.empty_zhuang_name), toast());
		type(bank, R.id.et_name, "张三");
		type(bank, R.id.ed_kahao, "622202020000123");
		sure.performClick();
		// A 15-digit card number is refused; the 16-digit number typed next passes, and the bank
		// field is checked after it.
		assertEquals(transfer.getString(R.string.wrong_kahao), toast());
		type(bank, R.id.ed_kahao, "6222020200001234");
		sure.performClick();
		assertEquals(transfer.getString(R.string.empty_bank), toast());

		View phone = pageOf(transfer, R.id.edit_phoneNum);
		type(phone, R.id.et_cash, "10");
		// A seven-digit phone number is refused on the top-up page.
		type(phone, R.id.edit_phoneNum, "1390000");
		phone.findViewById(R.id.btn_sure).performClick();
		assertEquals(transfer.getString(R.string.corrrect_phone), toast());
		type(phone, R.id.et_cash, ".");
		phone.findViewById(R.id.btn_sure).performClick();
		assertEquals(transfer.getString(R.string.empty_zhuang_cash), toast());
		// None of the refused attempts changed the balance.
		assertEquals("500.00", balance(token()));

		// the balance was spent elsewhere meanwhile: the screen's check passes, the backend refuses, the screen stays open
		api("api/user/phoneRecharge", "userToken", token(), "price", "450", "phone", "13900000000");
		type(bank, R.id.et_bank, "工商银行");
		sure.performClick();
		// The latest dialog is the loading dialog shown while the request runs; it closing marks
		// the backend's answer.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idleUntil("the answer", () -> !loading.isShowing());
		assertFalse(transfer.isFinishing());
	}

	@Test
	public void emptyCommentsAndFavouritesShowNoData() {
		locateInChengdu();
		MainActivity main = mine(MEMBER);
		main.findViewById(R.id.tv_myassessment).performClick();
		MyCommentsActivity comments = follow(main, MyCommentsActivity.class);
		idleUntil("no comments", () -> comments.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
		// An empty comment list shows the no-data layout and also toasts no_more_data.
		assertEquals(comments.getString(R.string.no_more_data), toast());
		// The Mine tab's activity is still reachable, so the favourites screen is opened from it
		// without going back.
		main.findViewById(R.id.tv_mycollect).performClick();
		MyCollectListsActivity collects = follow(main, MyCollectListsActivity.class);
		idleUntil("no favourites", () -> collects.findViewById(R.id.nodata_layout).getVisibility() == View.VISIBLE);
	}
}
