/*
 * Drives the account screens by typing, clicking and following each started activity. It checks
 * the toasts and screens a user sees, then the records in the backend's database. The verification
 * codes are read from that database's codes map, the way a user would read the SMS. The refusal
 * tests fill in one missing rule at a time in the order the screens check them, so each click
 * meets the next rule's toast. A refusal is also checked to be followed by no answer, and the
 * tests check that no user record was made.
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
import android.location.Address;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.view.home.ApplyaddActivity;
import com.beltevan.jiuze.view.home.PayActivity;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.beltevan.jiuze.view.mine.MySetting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Db;

/** Accounts: register a member, apply as a merchant, reset a password, the agreement pages, the map picker. */
public class AccountsTest extends AppTest {

	private static final String MEMBER = "13900000011";
	private static final String MERCHANT = "13900000022";

	// ---- what the user does and sees

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** Clicks and waits for a toast that says what is expected. */
	private static void clickForToast(View v, String expected) {
		// Reset first, so a toast left from an earlier step is not taken as this click's answer.
		ShadowToast.reset();
		v.performClick();
		awaitToast(expected);
	}

	/** Clicks for a refusal and sees that no answer follows it: nothing was sent. */
	private static void refused(View v, String expected) {
		clickForToast(v, expected);
		// A full second of idling gives any request the click might have sent time to be answered;
		// an answer would replace the refusal toast and the check below would fail.
		long settled = System.currentTimeMillis() + 1000;
		idleUntil("an answer, had anything been sent", () -> System.currentTimeMillis() > settled);
		assertTrue(toast(), toast().contains(expected));
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void back(Activity done, Activity caller) {
		// Only a screen that has called finish has a result to hand back; receiveResult matches
		// its intent against what the caller started for a result and delivers the code and data
		// to the caller.
		assertTrue(done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(),
				shadowOf(done).getResultIntent());
	}

	/** What the activity started for a result, taken off the list of started activities too. */
	private static IntentForResult startedForResult(Activity a) {
		// Starting for a result is also recorded as a plain start; taking it off that list too
		// keeps a later follow or getNextStartedActivity from meeting this intent again.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(r.intent, shadowOf(a).getNextStartedActivity());
		return r;
	}

	// ---- the backend's side: the SMS a user reads

	private static String sentCode(String phone) {
		return db().codes.get(phone);
	}

	// ---- the steps every registration takes

	/** Page 1: phone, the code sent by SMS, the free registration step; ends on page 2. */
	private static void firstSteps(RegisterActivity reg, String phone, String prompt) {
		View r = root(reg);
		type(r, R.id.edit_phoneNum, phone);
		r.findViewById(R.id.btn_getverifycode_repeat).performClick();
		// The test waits for the button label to change to 重新获取…, and only then reads the code the
		// backend stored for this phone.
		idleUntil("the code", () -> text(r, R.id.btn_getverifycode_repeat).startsWith("重新获取"));
		type(r, R.id.edit_verifycode, sentCode(phone));
		r.findViewById(R.id.bar_right_button).performClick();
		// The next button on page 1 opens the pay page; its prompt names the kind of registration,
		// 免费注册 for members and 免费加盟 for merchants, as the callers pass it.
		PayActivity pay = follow(reg, PayActivity.class);
		assertEquals(prompt, text(root(pay), R.id.text_prompt));
		root(pay).findViewById(R.id.btn_pay).performClick();
		// Pay finishes that page, and only handing its result back moves the registration on to
		// page 2, where the phone appears in edit_tel.
		back(pay, reg);
		assertEquals(phone, text(r, R.id.edit_tel));
	}

	private static RegisterActivity registerFromLogin() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.text_register).performClick();
		return follow(login, RegisterActivity.class);
	}

	/** Opens the merchant's categories and ticks the first rows; returns their dialog. */
	private static Dialog tickCategories(View r, int rows) {
		r.findViewById(R.id.row_category).performClick();
		Dialog categories = dialog();
		ListView list = first(categories.getWindow().getDecorView(), ListView.class);
		// Rows appear only after idling; waiting for at least the wanted count keeps getChildAt
		// from returning null. Asking for four rows is how the three-category limit is reached.
		idleUntil("the categories", () -> list.getChildCount() >= rows);
		for (int i = 0; i < rows; i++) {
			list.getChildAt(i).performClick();
		}
		return categories;
	}

	/** The agreement screen loads the backend's page of that name. */
	private static void assertLoads(String page, AgreementActivity a) {
		assertEquals("https://app-server.example/index.php/page/" + page,
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	// ---- the jobs

	@Test
	public void memberRegistersFromTheLoginScreenThenLogsIn() {
		RegisterActivity reg = registerFromLogin();
		View r = root(reg);
		assertEquals(reg.getString(R.string.register), text(r, R.id.bar_title));
		type(r, R.id.edit_introduce_phoneNum, "13800000001");
		// The referrer number typed before page 1's steps is stored on the new user, checked below
		// against that user's uid.
		firstSteps(reg, MEMBER, "免费注册");
		// A member registration leaves the merchant area rows hidden.
		assertEquals(View.GONE, r.findViewById(R.id.table_applyaddArea).getVisibility());

		type(r, R.id.edit_pwd, "abc123");
		type(r, R.id.edit_new_pwd_repeat, "abc123");
		type(r, R.id.edit_usekey, "886622");
		type(r, R.id.edit_usekeyrepeat, "886622");
		r.findViewById(R.id.bar_right_button).performClick();
		// Success shows the toast, finishes this screen and starts the login screen, so the next
		// started activity is what the test waits for.
		idleUntil("the login screen", () -> shadowOf(reg).peekNextStartedActivity() != null);
		assertTrue(toast().contains(reg.getString(R.string.success_register)));
		assertTrue(reg.isFinishing());
		follow(reg, LoginActivity.class);

		Db.User u = db().userByPhone(MEMBER);
		// Type 1 for the member, and the payment password typed twice is stored as cashPwd.
		assertEquals("1", u.type);
		assertEquals("886622", u.cashPwd);
		assertEquals(db().userByPhone("13800000001").uid, u.referrer);

		MainActivity main = login(MEMBER, "abc123");
		assertNotNull(main);
		UserBaseInfo info = userInfo();
		assertEquals("1", info.type);
	}

	@Test
	public void registrationRefusals() {
		RegisterActivity reg = registerFromLogin();
		View r = root(reg);
		View getCode = r.findViewById(R.id.btn_getverifycode_repeat);
		View next = r.findViewById(R.id.bar_right_button);
		// Each click meets the first rule that fails: an empty phone, then the seven-digit
		// 1390000.
		clickForToast(getCode, reg.getString(R.string.register_phonenull));
		type(r, R.id.edit_phoneNum, "1390000");
		clickForToast(getCode, reg.getString(R.string.register_phoneright));
		// no code asked for yet: any code is wrong
		type(r, R.id.edit_phoneNum, "13800000001");
		// With a well-formed number the next button checks the code: empty first, then 123456,
		// which is refused because no code was requested, and no screen opens.
		clickForToast(next, "验证码不能为空");
		type(r, R.id.edit_verifycode, "123456");
		clickForToast(next, reg.getString(R.string.corrrect_code));
		assertNull(shadowOf(reg).peekNextStartedActivity());

		// the second page: the password's format, then its repeat
		firstSteps(reg, MEMBER, "免费注册");
		// pass7 has five characters and fails the format check; refused also proves no request
		// left the app.
		type(r, R.id.edit_pwd, "pass7");
		type(r, R.id.edit_new_pwd_repeat, "pass7");
		refused(next, "密码格式不正确");
		type(r, R.id.edit_pwd, "abc123");
		type(r, R.id.edit_new_pwd_repeat, "abc124");
		clickForToast(next, reg.getString(R.string.pwddifferent));

		// back to page 1 for another number: the code sent to the first one does not register it
		r.findViewById(R.id.bar_left_button).performClick();
		type(r, R.id.edit_phoneNum, "13900000033");
		next.performClick();
		PayActivity pay = follow(reg, PayActivity.class);
		root(pay).findViewById(R.id.btn_pay).performClick();
		back(pay, reg);
		// Only the repeat is retyped: the password field still holds abc123 and the repeat held
		// the mismatched abc124, so now both match and the code check is reached, refusing with
		// 验证码错误 and leaving no user for the new number.
		type(r, R.id.edit_new_pwd_repeat, "abc123");
		clickForToast(next, "验证码错误");
		assertNull(db().userByPhone("13900000033"));
	}

	@Test
	public void merchantAppliesFromTheBannerWithCategoriesMapAndPhotos() throws Exception {
		// Puts the device at these coordinates in that province, city and district; the first
		// geocoder address then gains a street and number, which the map picker later fills into
		// edit_detailaddr as 红星路88号.
		locate(30.6570, 104.0810, "四川省", "成都市", "锦江区");
		// the street and number Android's Geocoder knows for it
		Address place0 = PlaceGeocoder.addresses.get(0);
		place0.setThoroughfare("红星路");
		place0.setSubThoroughfare("88号");

		MainActivity main = start(MainActivity.class);
		ViewPager banners = main.findViewById(R.id.viewpager_ad);
		idleUntil("the banners", () -> banners.getChildCount() > 1);
		// The second banner leads to the merchant application; the first opens member
		// registration, as the agreement test shows.
		banners.getChildAt(1).performClick();
		ApplyaddActivity apply = follow(main, ApplyaddActivity.class);
		apply.findViewById(R.id.btn_apply).performClick();
		RegisterActivity reg = follow(apply, RegisterActivity.class);
		View r = root(reg);
		assertEquals(reg.getString(R.string.applyadd), text(r, R.id.bar_title));
		assertEquals(reg.getString(R.string.register_prompt3), text(r, R.id.text_xieyi));
		firstSteps(reg, MERCHANT, "免费加盟");
		assertEquals(reg.getString(R.string.submit), text(r, R.id.bar_right_button));

		// One category ticked and confirmed with the dialog's positive button; the stored store
		// later holds type id 1.
		tickCategories(r, 1).findViewById(R.id.btn_pos).performClick();

		// the shop's place, picked on the map with a long press
		r.findViewById(R.id.edit_addr).performClick();
		MyLocationActivity picker = follow(reg, MyLocationActivity.class);
		TextView hint = picker.findViewById(R.id.tv_click);
		((AMap.OnMapLongClickListener) picker).onMapLongClick(new LatLng(30.6600, 104.0900));
		idleUntil("the picked place", () -> hint.getText().toString().startsWith("四川省成都市锦江区"));
		picker.findViewById(R.id.bar_right_button).performClick();
		back(picker, reg);
		// The picked place splits into province, city and district in edit_addr and street with
		// number in edit_detailaddr; the stored address joins the two.
		assertEquals("四川省成都市锦江区", text(r, R.id.edit_addr));
		assertEquals("红星路88号", text(r, R.id.edit_detailaddr));

		// licence from the gallery, shop photo from the camera
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = new File(reg.getCacheDir(), "licence.png");
		writePng(png);
		r.findViewById(R.id.image_businesspic).performClick();
		press(reg.getString(R.string.infra_pic_gallery));
		IntentForResult gallery = startedForResult(reg);
		// Request code 0 is the gallery and 1 the camera; receiveResult routes each answer back by
		// that code.
		assertEquals(0, gallery.requestCode);
		shadowOf(reg).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// Android (API 30-) has the media store turn a camera target given as a file into a content uri
		mediaStore();
		r.findViewById(R.id.image_shoppic).performClick();
		press(reg.getString(R.string.infra_pic_camera));
		IntentForResult camera = startedForResult(reg);
		assertEquals(1, camera.requestCode);
		// The camera is asked to write to the uri the media store handed out. The png is written
		// to the file behind it, and the result comes back with no data, so the screen must read
		// the photo from its own target.
		assertEquals(MediaStoreProvider.scanned, camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePng(MediaStoreProvider.file);
		shadowOf(reg).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertNotNull(((ImageView) r.findViewById(R.id.image_shoppic)).getDrawable());

		type(r, R.id.edit_pwd, "shop123");
		type(r, R.id.edit_new_pwd_repeat, "shop123");
		type(r, R.id.edit_merchantname, "红星茶楼");
		type(r, R.id.edit_contacts, "028-88886666");
		// Cleared so awaitDialog meets only dialogs shown after submit.
		ShadowDialog.reset();
		r.findViewById(R.id.bar_right_button).performClick();
		// the loading dialog shows until the answer
		awaitDialog(reg.getString(R.string.mer_zhuce_tips));
		dialog().findViewById(R.id.btn_pos).performClick();
		follow(reg, MainActivity.class);

		// what the application sent: the account, the shop with its place and category, both photos
		Db.User u = db().userByPhone(MERCHANT);
		assertEquals("shop123", u.password);
		Db.Store s = db().stores.get(u.storeId);
		assertEquals("红星茶楼", s.name);
		assertEquals("028-88886666", s.contact);
		assertEquals("四川省成都市锦江区红星路88号", s.address);
		// The stored coordinates are the long-pressed point, 30.66 and 104.09, not the device's
		// 30.657, 104.081.
		assertEquals(30.66, s.lat, 1e-9);
		assertEquals(104.09, s.lng, 1e-9);
		assertEquals(List.of("1"), s.typeIds);
		assertFalse(s.logo.isEmpty());
		assertFalse(s.storeLicense.isEmpty());
	}

	@Test
	public void merchantApplicationRefusals() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.text_applyadd).performClick();
		ApplyaddActivity apply = follow(login, ApplyaddActivity.class);
		apply.findViewById(R.id.btn_apply).performClick();
		RegisterActivity reg = follow(apply, RegisterActivity.class);
		View r = root(reg);
		firstSteps(reg, MERCHANT, "免费加盟");
		View submit = r.findViewById(R.id.bar_right_button);
		type(r, R.id.edit_pwd, "shop123");
		type(r, R.id.edit_new_pwd_repeat, "shop123");
		type(r, R.id.edit_detailaddr, "红星路88号");
		type(r, R.id.edit_contacts, "028-88886666");
		// Everything is filled except the name, the categories, the photos and the map place, so
		// each click shows the next rule in turn: name, then categories.
		clickForToast(submit, "商家名称不能为空");
		type(r, R.id.edit_merchantname, "红星茶楼");
		clickForToast(submit, reg.getString(R.string.category_hint));

		// categories: at most three; then the photos are asked for, then the place on the map
		Dialog categories = tickCategories(r, 4);
		Dialog tooMany = dialog();
		assertTrue(texts(tooMany.getWindow().getDecorView()).contains("分类数目不能超过三个"));
		tooMany.findViewById(R.id.btn_pos).performClick();
		categories.findViewById(R.id.btn_pos).performClick();
		assertEquals("美食,酒店,休闲娱乐,", text(r, R.id.text_category));
		// Photos are checked before the map place.
		refused(submit, reg.getString(R.string.uplode_camera));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = new File(reg.getCacheDir(), "photo.png");
		writePng(png);
		for (int id : new int[] {R.id.image_businesspic, R.id.image_shoppic}) {
			r.findViewById(id).performClick();
			press(reg.getString(R.string.infra_pic_gallery));
			shadowOf(reg).receiveResult(startedForResult(reg).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		}
		// Both photos come from the same gallery png, so only the place picked on the map is
		// missing; the typed street does not stand for it.
		refused(submit, reg.getString(R.string.register_maplocation));
		assertNull(db().userByPhone(MERCHANT));
	}

	@Test
	public void mapPickerReturnsOnlyANamedPlace() {
		// no place picked yet: the sure button asks for a long press
		MyLocationActivity picker = start(MyLocationActivity.class);
		// Without a long-pressed place the sure button only toasts, and the picker stays open.
		clickForToast(picker.findViewById(R.id.bar_right_button), picker.getString(R.string.longclickToselectaddr));
		assertFalse(picker.isFinishing());
	}

	private static void writePng(File f) throws Exception {
		// Parent directories are made first. The 40 by 30 bitmap filled with one opaque colour is
		// written as a PNG at quality 100; it only needs to decode as an image.
		f.getParentFile().mkdirs();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void forgottenPasswordIsReset() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.text_forgetpwd).performClick();
		ForgetPwdActivity forget = follow(login, ForgetPwdActivity.class);
		View r = root(forget);
		assertEquals(forget.getString(R.string.reset_pwd), text(r, R.id.bar_title));
		type(r, R.id.edit_tel, "13800000001");
		r.findViewById(R.id.btn_getverifycode_repeat).performClick();
		idleUntil("the code", () -> text(r, R.id.btn_getverifycode_repeat).startsWith("重新获取"));
		type(r, R.id.edit_verifycode, sentCode("13800000001"));
		type(r, R.id.edit_new_pwd, "reset99");
		type(r, R.id.edit_new_pwd_repeat, "reset99");
		ShadowToast.reset();
		r.findViewById(R.id.btn_modifypwd_sure).performClick();
		// The screen finishes on success, and the toast is checked once it has.
		idleUntil("the reset", forget::isFinishing);
		assertTrue(toast().contains(forget.getString(R.string.update_passord)));

		login("13800000001", "reset99");
		assertEquals("1", ACache.get(app()).getAsString("0"));
	}

	@Test
	public void resetRefusals() {
		ForgetPwdActivity forget = start(ForgetPwdActivity.class);
		View r = root(forget);
		View getCode = r.findViewById(R.id.btn_getverifycode_repeat);
		View sure = r.findViewById(R.id.btn_modifypwd_sure);
		// Reset refusals in the order the screen checks them: phone, code, password length of
		// 6-20, repeat, then whether the code belongs to the phone.
		clickForToast(getCode, forget.getString(R.string.corrrect_phone));
		type(r, R.id.edit_tel, "13800000002");
		getCode.performClick();
		idleUntil("the code", () -> text(r, R.id.btn_getverifycode_repeat).startsWith("重新获取"));
		type(r, R.id.edit_verifycode, "x");
		clickForToast(sure, forget.getString(R.string.corrrect_code));
		type(r, R.id.edit_verifycode, sentCode("13800000002"));
		type(r, R.id.edit_new_pwd, "abc");
		clickForToast(sure, "密码为6-20位字符");
		type(r, R.id.edit_new_pwd, "abcdef");
		type(r, R.id.edit_new_pwd_repeat, "abcdeg");
		clickForToast(sure, forget.getString(R.string.corrrect_password));
		// the code is for the number it was sent to, not for another typed after it
		type(r, R.id.edit_new_pwd_repeat, "abcdef");
		// The code was sent to ...02, so with ...01 typed it is refused; both users still have
		// password 123456, proving neither was reset.
		type(r, R.id.edit_tel, "13800000001");
		clickForToast(sure, "验证码错误");
		assertFalse(forget.isFinishing());
		assertEquals("123456", db().userByPhone("13800000002").password);
		assertEquals("123456", db().userByPhone("13800000001").password);
	}

	@Test
	public void agreementPagesShowTheBackendsPage() {
		// the member's, from registration opened by the first banner
		MainActivity home = start(MainActivity.class);
		ViewPager banners = home.findViewById(R.id.viewpager_ad);
		idleUntil("the banners", () -> banners.getChildCount() > 1);
		banners.getChildAt(0).performClick();
		RegisterActivity reg = follow(home, RegisterActivity.class);
		reg.findViewById(R.id.text_xieyi).performClick();
		assertLoads("registeruser", follow(reg, AgreementActivity.class));

		// Extra tag 1 opens the registration as a merchant's, whose agreement page is
		// registermerch.
		RegisterActivity merch = start(new Intent(app(), RegisterActivity.class).putExtra("tag", 1));
		merch.findViewById(R.id.text_xieyi).performClick();
		assertLoads("registermerch", follow(merch, AgreementActivity.class));

		// "about" from the settings of the mine tab (the settings read the system data the start loads)
		startApp();
		MainActivity main = login("13800000001", "123456");
		main.findViewById(R.id.radio4).performClick();
		// Waits until a shown view with this id exists on the mine tab, then clicks it to open the
		// settings.
		idleUntil("the mine tab", () -> shown(root(main), R.id.bar_right_button2) != null);
		shown(root(main), R.id.bar_right_button2).performClick();
		MySetting settings = follow(main, MySetting.class);
		settings.findViewById(R.id.tv_aboutjiuze).performClick();
		AgreementActivity about = follow(settings, AgreementActivity.class);
		assertEquals(about.getString(R.string.agreement_about), text(root(about), R.id.bar_title));
		assertLoads("aboutjiuze", about);
	}
}
