/*
 * Drives the Mine tab of the main screen, and the screens it opens, through Robolectric. It logs
 * in as a member or as a merchant, then checks what the screens show and what the in-test
 * backend's Db holds afterwards. Most tests begin with startLoggedIn, which switches to the fourth
 * tab and waits for the user's phone to appear. From there, open and view reach the tab's entries;
 * view reads MainActivity's private myfragment so that ids shared with the home tab resolve to the
 * Mine tab. Picture inputs are answered with a freshly written 16 by 16 PNG, handed back through
 * the shadow activity's receiveResult.
 */
package com.beltevan.jiuze.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.FileUtil;
import com.beltevan.jiuze.view.AgreementActivity;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Db;

/** The Mine tab and the screens it opens: profiles, settings, help, feedback, security, member lookup. */
public class MineTest extends AppTest {

	/**
	 * Phone numbers of the two accounts the tests log in with, both with password 123456. Only the
	 * merchant's Mine tab shows the console link and the member lookup, as
	 * mineTabShowsTheUserAndOpensEachEntry asserts.
	 */
	private static final String MEMBER = "13800000001", MERCHANT = "13800000002";

	// ---- the app's start, logged in

	/** From the start screen to the tabs, then logged in; returns the Mine tab's host. */
	private static MainActivity startLoggedIn(String phone, String password) {
		startApp();
		MainActivity main = login(phone, password);
		// radio4 is the Mine tab's button. The wait ends only once the tab's text contains the
		// phone, so the user data has been loaded and drawn before any caller reads the screen.
		main.findViewById(R.id.radio4).performClick();
		idleUntil("the mine tab", () -> screen(main).contains(phone));
		return main;
	}

	/** Clicks an entry of a screen (of the Mine tab on the main screen) and starts the screen it opened. */
	private static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
		// The click only asks for the next screen. It is follow(from, expected) that yields the
		// activity, so the two steps must run in this order.
		view(from, id).performClick();
		return follow(from, expected);
	}

	/** The view of that id, on the main screen the one of the Mine tab (the home tab has ids of the same names). */
	private static View view(Activity a, int id) {
		if (a instanceof MainActivity) {
			try {
				// Reflection reaches the Mine fragment's own view tree. A plain findViewById on
				// the activity could return the home tab's view that has the same id.
				Field f = MainActivity.class.getDeclaredField("myfragment");
				f.setAccessible(true);
				return ((Fragment) f.get(a)).getView().findViewById(id);
			} catch (Exception e) {
				// A missing field, or a fragment whose getView() is still null, ends here as an
				// AssertionError, so the test fails at once rather than carrying a null view.
				throw new AssertionError(e);
			}
		}
		// Other screens have a single layout, so the id is looked up on the activity directly.
		return a.findViewById(id);
	}

	// ---- sheets

	private static void pick(String sheetItem) {
		// Waits for a dialog that shows the item's text, then clicks that text in the dialog's
		// window. It serves the picture-source sheet, the gender sheet and the merchant's choice
		// of profile alike.
		clickText(awaitDialog(sheetItem).getWindow().getDecorView(), sheetItem);
	}

	// ---- pictures from the gallery or the camera

	private static File picture(String name) throws Exception {
		// Each call writes into the app's cache directory under the given name, so a second call
		// with the same name overwrites the earlier file.
		File f = new File(app().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The quality argument has no effect for PNG, which is lossless.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps the view, chooses the gallery and answers with a picture file. */
	private static void fromGallery(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		pick(a.getString(R.string.infra_pic_gallery));
		// The gallery choice must have started an ACTION_PICK intent. That exact intent is
		// answered with RESULT_OK and a file URI, as a gallery app would answer it.
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, asked.getAction());
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("g.png"))));
	}

	/** Taps the view, chooses the camera and takes a picture into the file the app reads it from. */
	private static void fromCamera(Activity a, int id, String picname) throws Exception {
		// Mounted external storage and the media store set up by mediaStore() are both in place
		// before the tap, ahead of the camera choice.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mediaStore();
		a.findViewById(id).performClick();
		pick(a.getString(R.string.infra_pic_camera));
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		assertNotNull(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The app reads the shot from FileUtil.getTakepicPath() under picname, so the PNG is moved
		// there before the result arrives. The result carries no data intent, because
		// ACTION_IMAGE_CAPTURE writes its picture to the EXTRA_OUTPUT location instead.
		File shot = new File(FileUtil.getTakepicPath(), picname);
		assertTrue(picture("c.png").renameTo(shot));
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
		assertFalse("the app removes the camera's file", shot.exists());
	}

	// ---- the Mine tab

	@Test
	public void mineTabShowsTheUserAndOpensEachEntry() {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		String s = screen(main);
		assertTrue(s, s.contains("小九 | 13800000001"));
		assertTrue(s, s.contains("现金券：50.00元") && s.contains("余额：500.00元"));
		// A member's tab hides both merchant-only buttons; the merchant half of this test checks
		// that btn_vipsearch turns visible.
		assertEquals(View.GONE, view(main, R.id.btn_control_back).getVisibility());
		assertEquals(View.GONE, view(main, R.id.btn_vipsearch).getVisibility());

		// These three opens click and also start their screens. The loop below only compares the
		// classes of the intents that were asked for.
		open(main, R.id.bar_right_button2, MySetting.class);
		open(main, R.id.lv_pro, MyPersonalActivity.class);
		open(main, R.id.tv_mysafte, SaveCenterActivity.class);
		// Pairs of a view id and the activity class its click must start. tv_mybook and tv_mypost
		// lead to the same BuyFormActitvityt, told apart only by an extra.
		Object[][] others = { { R.id.tv_ye, AccountBalanceActivity.class }, { R.id.tv_mypay, MyPayActivity.class },
				{ R.id.tv_myassessment, MyCommentsActivity.class }, { R.id.tv_mymsg, MessageCenterActivity.class },
				{ R.id.tv_mycollect, MyCollectListsActivity.class }, { R.id.tv_mybook, BuyFormActitvityt.class },
				{ R.id.tv_mypost, BuyFormActitvityt.class } };
		for (Object[] o : others) {
			view(main, (Integer) o[0]).performClick();
			// getNextStartedActivity takes the intent off the shadow's queue, so each click is
			// matched with its own intent and never with an earlier one.
			Intent i = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) o[1]).getName(), i.getComponent().getClassName());
		}
		// tv_mybook is clicked again because the loop above only compared class names; here its
		// type extra must read booking.
		view(main, R.id.tv_mybook).performClick();
		assertEquals("booking", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

		// the audited merchant: the console link and member lookup, and a choice of profiles
		MainActivity merchant = login(MERCHANT, "123456");
		merchant.findViewById(R.id.radio4).performClick();
		idleUntil("the merchant's mine tab", () -> screen(merchant).contains("蜀味轩老板 | 13800000002"));
		assertEquals(View.VISIBLE, view(merchant, R.id.btn_vipsearch).getVisibility());
		// The console button opens a browser with an ACTION_VIEW intent on the merchant site's
		// login page.
		view(merchant, R.id.btn_control_back).performClick();
		Intent browser = shadowOf(merchant).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().startsWith("http://merchant.example/index.php?s=/Store/Index/login.html"));
		open(merchant, R.id.btn_vipsearch, MemberSearchActivity.class);
		// For the merchant, lv_pro raises a sheet rather than a screen. Each of the sheet's two
		// items leads to a different activity.
		view(merchant, R.id.lv_pro).performClick();
		pick("商家资料");
		follow(merchant, ModifyMerActivity.class);
		view(merchant, R.id.lv_pro).performClick();
		pick("个人资料");
		MyPersonalActivity personal = follow(merchant, MyPersonalActivity.class);
		// In the personal profile reached from the merchant's sheet, ly_zhuxiao is hidden.
		assertEquals(View.GONE, personal.findViewById(R.id.ly_zhuxiao).getVisibility());
	}

	// ---- the personal profile

	@Test
	public void personalProfileIsSavedAndShownOnTheMineTab() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		MyPersonalActivity p = open(main, R.id.lv_pro, MyPersonalActivity.class);
		// The screen's texts joined with " | ": nickname, gender, an unset birthday and the member
		// number, all straight from the seeded user.
		assertTrue(screen(p), screen(p).contains("昵称 | 小九 | 性别 | 先生 | 生日 | 未设置 | 会员号 | 10000001"));

		fromGallery(p, R.id.profile_image);
		p.findViewById(R.id.ly_name).performClick();
		// The nickname dialog's first EditText takes the new name, and its 确定 button applies it to
		// the screen only; nothing reaches the Db until bt_save.
		Dialog name = awaitDialog("昵称");
		EditText edit = first(name.getWindow().getDecorView(), EditText.class);
		edit.setText("阿九");
		clickText(name.getWindow().getDecorView(), "确定");
		p.findViewById(R.id.ly_gender).performClick();
		pick("女士");
		p.findViewById(R.id.ly_birthday).performClick();
		// The month is 1-based, because chooseDate sets the wheels directly: 5 is May, shown as
		// 05.
		chooseDate(1990, 5, 20);
		assertTrue(screen(p), screen(p).contains("阿九 | 性别 | 女士 | 生日 | 1990年05月20日"));

		p.findViewById(R.id.bt_save).performClick();
		// The screen finishing marks the save as done; the Db is read only after that.
		idleUntil("the profile saved", p::isFinishing);
		assertEquals("阿九", db().userByPhone(MEMBER).nickname);
		// The gender 女士 is stored as "1".
		assertEquals("1", db().userByPhone(MEMBER).gender);
		// The expected value is midnight of 20 May 1990 in the JVM's default zone, as epoch
		// seconds. It is compared to the stored birthday as a string.
		long birthday = LocalDate.of(1990, 5, 20).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
		assertEquals(String.valueOf(birthday), db().userByPhone(MEMBER).birthday);
		String head = db().userByPhone(MEMBER).head;
		// The picked picture was uploaded and stored as a URL under the backend's uploads path.
		assertTrue(head, head.startsWith("https://api.example/uploads/"));
		// The Mine tab shows the saved name without being reopened.
		idleUntil("the new name on the mine tab", () -> screen(main).contains("阿九 | 13800000001"));

		// shown again when opened anew
		MyPersonalActivity again = open(main, R.id.lv_pro, MyPersonalActivity.class);
		assertTrue(screen(again), screen(again).contains("阿九 | 性别 | 女士 | 生日 | 1990年05月20日"));
	}

	/** Turns the date picker's wheels and confirms. */
	private static void chooseDate(int year, int month, int day) {
		// The date picker is a PopupWindow, not a Dialog, so it is found through the application
		// shadow's latest popup rather than through awaitDialog.
		PopupWindow w = shadowOf(app()).getLatestPopupWindow();
		assertNotNull("the date picker", w);
		assertTrue(w.isShowing());
		List<NumberPicker> wheels = new ArrayList<>();
		collectPickers(w.getContentView(), wheels);
		// collectPickers finds the wheels in layout order, taken here as year, month and day.
		wheels.get(0).setValue(year);
		wheels.get(1).setValue(month);
		wheels.get(2).setValue(day);
		clickText(w.getContentView(), "确定");
	}

	/**
	 * Walks the view tree depth first and adds every NumberPicker in visit order, which gives
	 * chooseDate its wheel order. The children of a NumberPicker itself are not searched.
	 */
	private static void collectPickers(View v, List<NumberPicker> out) {
		if (v instanceof NumberPicker) {
			out.add((NumberPicker) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectPickers(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void profileRulesNothingChangedFutureBirthdayAndCancellingTheAccount() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		MyPersonalActivity p = open(main, R.id.lv_pro, MyPersonalActivity.class);
		// Saving with no change only shows the 你未修改任何资料 toast, and still closes the screen.
		p.findViewById(R.id.bt_save).performClick();
		assertEquals("你未修改任何资料", toast());
		assertTrue(p.isFinishing());

		// a birthday in the future is refused and the screen keeps its text
		p = open(main, R.id.lv_pro, MyPersonalActivity.class);
		p.findViewById(R.id.ly_birthday).performClick();
		// The date set is this year with tomorrow's 1-based month and day; for example, on 14
		// March the wheels get this year, 3 and 15.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		chooseDate(thisYear, tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
		// The refused date raises a dialog with the error_time text, and the birthday row still
		// reads 未设置.
		assertNotNull(awaitDialog(p.getString(R.string.error_time)));
		assertTrue(screen(p), screen(p).contains("先生 | 生日 | 未设置"));

		// cancelling the account: the backend forgets the token, the app is logged out
		String token = token();
		assertTrue(db().tokens.containsKey(token));
		p.findViewById(R.id.bt_cancellation).performClick();
		clickText(awaitDialog("确认注销?").getWindow().getDecorView(), "是");
		MyPersonalActivity cancelling = p;
		idleUntil("the account cancelled", cancelling::isFinishing);
		awaitToast("注销成功");
		// Cancelling removes the token from the backend, clears the cached UserBaseInfo and the
		// "0" entry of ACache, and turns the fourth tab's label back to the logion string.
		assertFalse(db().tokens.containsKey(token));
		assertNull(ACache.get(app()).getAsString("UserBaseInfo"));
		assertNull(ACache.get(app()).getAsString("0"));
		assertEquals(main.getString(R.string.logion), text(main, R.id.radio4));
		// Earlier dialogs are reset so that awaitDialog below finds the one this tap raises.
		ShadowDialog.reset();
		main.findViewById(R.id.radio4).performClick();
		assertNotNull(awaitDialog(main.getString(R.string.logion_now)));
	}

	// ---- the merchant profile

	@Test
	public void merchantProfileIsSavedAndTheUserRefreshed() throws Exception {
		MainActivity main = startLoggedIn(MERCHANT, "123456");
		// the categories come from the nearby tab
		main.findViewById(R.id.radio2).performClick();
		idleUntil("the categories", () -> ACache.get(app()).getAsString("categroy") != null);
		main.findViewById(R.id.radio4).performClick();
		view(main, R.id.lv_pro).performClick();
		pick("商家资料");
		ModifyMerActivity m = follow(main, ModifyMerActivity.class);
		String s = screen(m);
		// The merchant screen opens filled from the store: the phone, the store name, the 美食
		// category, the address and the contact number.
		assertTrue(s, s.contains("13800000002 | 商家名称 | 蜀味轩川菜馆"));
		assertTrue(s, s.contains("美食,") && s.contains("四川省成都市锦江区春熙路88号") && s.contains("028-86661234"));

		type(m, R.id.edit_merchantname, "蜀味轩");
		type(m, R.id.edit_contacts, "028-86669999");
		// a pick cancelled is not kept
		m.findViewById(R.id.text_category).performClick();
		clickRow(first(awaitDialog("分类").getWindow().getDecorView(), ListView.class), "丽人");
		press("取消");
		assertEquals("美食,", text(m, R.id.text_category));
		// categories: at most three
		m.findViewById(R.id.text_category).performClick();
		Dialog cats = awaitDialog("分类");
		ListView list = first(cats.getWindow().getDecorView(), ListView.class);
		// Four rows are tapped. The fourth raises the too-many dialog and is not added, so the
		// store ends with exactly three type ids.
		for (String c : new String[] { "酒店", "茶楼", "KTV", "丽人" }) {
			clickRow(list, c);
		}
		assertNotNull(awaitDialog("分类数目不能超过三个"));
		clickText(cats.getWindow().getDecorView(), "确定");
		String cat = text(m, R.id.text_category);
		assertTrue(cat, cat.contains("酒店,") && cat.contains("茶楼,") && cat.contains("KTV,") && !cat.contains("丽人"));

		// the place from the map picker: it opens on the device's position
		m.findViewById(R.id.edit_addr).performClick();
		Intent mapAsked = shadowOf(m).getNextStartedActivity();
		locate(30.6600, 104.0700, "四川省", "成都市", "青羊区");
		MyLocationActivity map = start(mapAsked);
		idleUntil("the place found", () -> screen(map).contains("青羊区"));
		map.findViewById(R.id.bar_right_button).performClick();
		assertTrue(map.isFinishing());
		shadowOf(m).receiveResult(mapAsked, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		// The chosen place is written as province, city and district with no separators. The saved
		// address appends edit_detailaddr to it, giving 四川省成都市青羊区人民中路1号.
		assertEquals("四川省成都市青羊区", text(m, R.id.edit_addr));
		type(m, R.id.edit_detailaddr, "人民中路1号");

		fromCamera(m, R.id.image_shoppic, "picture2.jpg");
		fromGallery(m, R.id.image_businesspic);

		m.findViewById(R.id.bar_right_button).performClick();
		idleUntil("the store saved", m::isFinishing);
		awaitToast("修改成功");
		Db.Store store = db().stores.get("1");
		assertEquals("蜀味轩", store.name);
		assertEquals("028-86669999", store.contact);
		assertEquals("四川省成都市青羊区人民中路1号", store.address);
		// The latitude is a double, so it is compared within 1e-6 of the 30.6600 given to locate.
		assertEquals(30.66, store.lat, 1e-6);
		// The category ids are compared as a set, so their order does not matter.
		assertEquals(Set.of("2", "4", "5"), new HashSet<>(store.typeIds));
		assertTrue(store.logo.startsWith("https://api.example/uploads/"));
		assertTrue(store.storeLicense.startsWith("https://api.example/uploads/"));
		// The cached user is refreshed with the new store name and keeps its token.
		String cached = ACache.get(app()).getAsString("UserBaseInfo");
		assertTrue(cached, cached.contains("\"name\":\"蜀味轩\"") && cached.contains("\"token\""));
	}

	/**
	 * Asks the adapter for a fresh view at each position instead of reading the list's children,
	 * so rows that are not laid out are found too. It clicks the first row that shows the text;
	 * with no match, the test fails and names the text.
	 */
	private static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (findShown(row, text) != null) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	// ---- settings

	@Test
	public void settingsShowVersionHotlineUpdateHelpAboutAndLogOut() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		MySetting set = open(main, R.id.bar_right_button2, MySetting.class);
		// The version shown and the hotline number both come from what the settings screen loads.
		assertTrue(screen(set), screen(set).contains("当前版本 V1.0") && screen(set).contains("028-86660000"));

		// The hotline asks first; only after 确定 does it start an ACTION_CALL with a tel: URI of
		// the same number.
		set.findViewById(R.id.tv_hotline).performClick();
		clickText(awaitDialog(set.getString(R.string.call)).getWindow().getDecorView(), "确定");
		Intent call = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-86660000", call.getDataString());

		// a newer version offers its download
		set.findViewById(R.id.tv_checkapp).performClick();
		clickText(awaitDialog(set.getString(R.string.newversion)).getWindow().getDecorView(), "是");
		Intent download = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://api.example/download/jiuze-1.1.apk", download.getDataString());
		// the same version: already the newest
		db().update.addProperty("version", "1.0");
		set.findViewById(R.id.tv_checkapp).performClick();
		assertNotNull(awaitDialog("亲，当前已经是最新版本"));
		// a version of three parts is newer than 1.0
		db().update.addProperty("version", "1.0.1");
		set.findViewById(R.id.tv_checkapp).performClick();
		assertNotNull(awaitDialog(set.getString(R.string.newversion)));

		open(set, R.id.tv_msgprompt, TipsCenterActivity.class);
		// The help screen is the MessageCenterActivity of the seting package, written out in full
		// because the Mine package has a class of the same name.
		com.beltevan.jiuze.view.seting.MessageCenterActivity help = open(set, R.id.tv_help,
				com.beltevan.jiuze.view.seting.MessageCenterActivity.class);
		// system data entries 2 and 4, on the user and merchant pages
		idleUntil("the help pages", () -> screen(help).contains("用手机号获取验证码即可免费注册会员")
				&& screen(help).contains("为省、市或分类的推荐位出价"));
		// Choosing the merchant radio moves the pager to page 1.
		help.findViewById(R.id.radio_merchant_center).performClick();
		assertEquals(1, ((ViewPager) help.findViewById(R.id.viewPager)).getCurrentItem());
		set.findViewById(R.id.tv_aboutjiuze).performClick();
		Intent about = shadowOf(set).getNextStartedActivity();
		// The myweburl extra aboutjiuze selects the page; the AgreementActivity started from it
		// shows the agreement_about text.
		assertEquals("aboutjiuze", about.getStringExtra("myweburl"));
		AgreementActivity page = start(about);
		assertTrue(screen(page), screen(page).contains(page.getString(R.string.agreement_about)));

		// Logging out starts LoginActivity and clears both cache entries. The main looper is idled
		// before checking that the main screen was finished as well.
		set.findViewById(R.id.btn_logout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertNull(ACache.get(app()).getAsString("UserBaseInfo"));
		assertNull(ACache.get(app()).getAsString("0"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	// ---- feedback

	@Test
	public void feedbackIsSentAndItsLimitsAnswered() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		MySetting set = open(main, R.id.bar_right_button2, MySetting.class);
		FankuiActivity f = open(set, R.id.tv_feedback, FankuiActivity.class);
		// An empty text is refused with a toast before anything is sent.
		f.findViewById(R.id.bar_right_button).performClick();
		assertEquals("反馈内容不能为空", toast());
		// 301 characters, one over the limit: the counter reads 300 - 301 = -1 and the comment_max
		// toast shows.
		type(f, R.id.ed_input, "x".repeat(301));
		assertEquals(f.getString(R.string.comment_max), toast());
		assertEquals("还能输入-1个字", text(f, R.id.tv_max));
		type(f, R.id.ed_input, "希望增加夜宵商家");
		// The eight-character text leaves 300 - 8 = 292.
		assertEquals("还能输入292个字", text(f, R.id.tv_max));
		f.findViewById(R.id.bar_right_button).performClick();
		idleUntil("the feedback sent", f::isFinishing);
		assertEquals(f.getString(R.string.succcess_feedback), toast());
		// Exactly one feedback record reaches the backend, and its content is the text that was
		// sent.
		List<JsonObject> all = db().feedbacks;
		assertEquals(1, all.size());
		assertTrue(all.get(0).toString(), all.get(0).toString().contains("\"content\":\"希望增加夜宵商家\""));
	}

	// ---- security

	@Test
	public void passwordAndPhoneAreChangedAndUsedToLogIn() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		SaveCenterActivity safe = open(main, R.id.tv_mysafte, SaveCenterActivity.class);
		// On the security screen, tv_hotline opens the password change and tv_msgprompt the phone
		// change; these ids mean other things on other screens.
		ModifyPasswordActivity pwd = open(safe, R.id.tv_hotline, ModifyPasswordActivity.class);
		type(pwd, R.id.edit_old_pwd, "123456");
		type(pwd, R.id.edit_new_pwd, "abc12345");
		type(pwd, R.id.edit_new_pwd_repeat, "abc12345");
		pwd.findViewById(R.id.bar_right_button).performClick();
		idleUntil("the password changed", pwd::isFinishing);
		awaitToast("修改成功");
		assertEquals("abc12345", db().userByPhone(MEMBER).password);

		// On the phone screen, edit_old_pwd takes the old phone, edit_verifycode the new phone,
		// and edit_new_pwd_repeat the code.
		ModifyPhoneActivity phone = open(safe, R.id.tv_msgprompt, ModifyPhoneActivity.class);
		type(phone, R.id.edit_old_pwd, MEMBER);
		type(phone, R.id.edit_verifycode, "13900000009");
		// the code goes to the new phone
		phone.findViewById(R.id.btn_getverifycode_repeat).performClick();
		// The button turning disabled for its countdown shows the code request went out. The code
		// is then read from db().codes under the new phone.
		idleUntil("the countdown", () -> !phone.findViewById(R.id.btn_getverifycode_repeat).isEnabled());
		String code = db().codes.get("13900000009");
		assertNotNull(code);
		type(phone, R.id.edit_new_pwd_repeat, code);
		phone.findViewById(R.id.bar_right_button).performClick();
		idleUntil("the phone changed", phone::isFinishing);
		// The user keeps uid 1 but is now found only by the new phone.
		assertNull(db().userByPhone(MEMBER));
		assertEquals("1", db().userByPhone("13900000009").uid);

		// logging in again takes the new phone and password
		MainActivity again = login("13900000009", "abc12345");
		again.findViewById(R.id.radio4).performClick();
		idleUntil("the mine tab", () -> screen(again).contains("13900000009"));
	}

	@Test
	public void securityChecksRefuseBadInput() throws Exception {
		MainActivity main = startLoggedIn(MEMBER, "123456");
		SaveCenterActivity safe = open(main, R.id.tv_mysafte, SaveCenterActivity.class);
		ModifyPasswordActivity pwd = open(safe, R.id.tv_hotline, ModifyPasswordActivity.class);
		// Each row holds the old password, the new one, its repeat and the toast expected. In
		// order: an empty old password, the five-character abc12, a new password with a space, and
		// a repeat that differs.
		String[][] cases = { { "", "abc12345", "abc12345", pwd.getString(R.string.empty_password) },
				{ "123456", "abc12", "abc12", pwd.getString(R.string.new_pwd_short) },
				{ "123456", "abc 12345", "abc 12345", "请输入正确的密码格式" },
				{ "123456", "abc12345", "abc12346", pwd.getString(R.string.new_pwd_different) } };
		for (String[] c : cases) {
			type(pwd, R.id.edit_old_pwd, c[0]);
			type(pwd, R.id.edit_new_pwd, c[1]);
			type(pwd, R.id.edit_new_pwd_repeat, c[2]);
			pwd.findViewById(R.id.bar_right_button).performClick();
			assertEquals(c[3], toast());
		}
		// refused by the backend (a wrong old password): the screen stays open
		type(pwd, R.id.edit_old_pwd, "654321");
		type(pwd, R.id.edit_new_pwd, "abc12345");
		type(pwd, R.id.edit_new_pwd_repeat, "abc12345");
		pwd.findViewById(R.id.bar_right_button).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		idleUntil("the answer", () -> !loading.isShowing());
		assertFalse(pwd.isFinishing());

		ModifyPhoneActivity phone = open(safe, R.id.tv_msgprompt, ModifyPhoneActivity.class);
		// The phone form's checks come in order: empty old phone, then empty new phone, then the
		// three-character 123 in the code field giving empty_code.
		phone.findViewById(R.id.bar_right_button).performClick();
		assertEquals(phone.getString(R.string.empty_phone), toast());
		type(phone, R.id.edit_old_pwd, MEMBER);
		phone.findViewById(R.id.bar_right_button).performClick();
		assertEquals(phone.getString(R.string.empty_newphone), toast());
		type(phone, R.id.edit_verifycode, "13900000009");
		type(phone, R.id.edit_new_pwd_repeat, "123");
		phone.findViewById(R.id.bar_right_button).performClick();
		assertEquals(phone.getString(R.string.empty_code), toast());
	}

	// ---- member lookup

	@Test
	public void merchantLooksUpMembers() {
		MainActivity main = startLoggedIn(MERCHANT, "123456");
		MemberSearchActivity search = open(main, R.id.btn_vipsearch, MemberSearchActivity.class);
		// The seven-digit number is refused with register_phoneright, before any lookup.
		type(search, R.id.tv_phone, "1380000");
		search.findViewById(R.id.tv_yanzheng).performClick();
		assertEquals(search.getString(R.string.register_phoneright), toast());

		type(search, R.id.tv_phone, MEMBER);
		search.findViewById(R.id.tv_yanzheng).performClick();
		// A member found is shown in a dialog with the member number and the nickname.
		Dialog found = awaitDialog("会员号：10000001");
		assertTrue(texts(found.getWindow().getDecorView()).contains("昵称：小九"));
	}
}
