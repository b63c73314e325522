/*
 * Tests the merchant detail screen reached from a home-tab row and the screens it opens:
 * following, calling, sharing, the route, reporting, the comments list with posting, photos,
 * deleting and replying, and the merchant's orders. Helpers find a list row by a text inside it,
 * open a detail and wait for its content, trigger the pull-up listener by reflection, count list
 * rows and write random-colour PNG files for the camera and the gallery. Backend.stop and
 * Backend.start switch the backend off and on to reach the failure paths, and db() gives the
 * backend's stored data to check what a screen sent.
 */
package com.beltevan.jiuze.view.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.beltevan.jiuze.AppTest;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.view.MainActivity;
import com.beltevan.jiuze.view.map.SimpleNaviRouteActivity;
import com.beltevan.jiuze.view.mine.BookingCheckActivity;
import com.beltevan.jiuze.view.mine.MyCollectListsActivity;
import com.beltevan.jiuze.view.nearby.CommentsActivity;
import com.beltevan.jiuze.view.nearby.MerBuyFormActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.photoselector.ui.PhotoSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Db;
import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.ViewPagerActivity;

/** A merchant's detail and what it opens (follow, call, share, route, report, comments, orders, photos). */
public class MerchantDetailTest extends AppTest {

	/**
	 * The store 0.04km from the 成都 fix, the default for openFromHome.
	 */
	private static final String STORE = "蜀味轩川菜馆";

	// ---- helpers

	/** The list row showing this text. */
	static View row(View root, String text) {
		// findShown gives the view showing the text; a null result fails with the text as message.
		View v = findShown(root, text);
		assertNotNull(text, v);
		ViewParent p = v.getParent();
		// Climbs until the parent of p is an AdapterView, so p is the list's direct child, the
		// row; starting from the text view's parent, the text view itself is never returned.
		while (!(p.getParent() instanceof AdapterView)) {
			p = p.getParent();
		}
		return (View) p;
	}

	/** From the home tab, opens the merchant's detail and waits for it. */
	static MerchantDetailActivity openFromHome(MainActivity main) {
		return openFromHome(main, STORE);
	}

	/**
	 * Opens the named store's row and waits for its detail.
	 */
	static MerchantDetailActivity openFromHome(MainActivity main, String name) {
		// The home list loads asynchronously, so the name must be on screen before its row is
		// looked up.
		idleUntil("the merchants", () -> screen(main).contains(name));
		row(main.getWindow().getDecorView(), name).performClick();
		MerchantDetailActivity d = follow(main, MerchantDetailActivity.class);
		// The detail is ready once content_layout is visible; before that it is still loading or
		// has failed.
		idleUntil("the detail", () -> d.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return d;
	}

	static MerchantDetailActivity openLoggedIn(String phone) {
		// Locates in 成都 before logging in so the home list shows the 成都 stores.
		locateInChengdu();
		return openFromHome(login(phone, "123456"));
	}

	/** Pulls the list up (next page) through its listener: a drag would scroll the rows the test reads next. */
	@SuppressWarnings("unchecked")
	static void pullUp(Activity a) throws Exception {
		PullToRefreshBase<ListView> list = a.findViewById(R.id.pull_refresh_list);
		// The listener is a private field of PullToRefreshBase, read by reflection and called
		// directly.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}

	/** The rows of the screen's pull-to-refresh list. */
	static int rows(Activity a) {
		// Counts the rows of the list inside the pull-to-refresh wrapper.
		return count(((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView());
	}

	/**
	 * Writes a square PNG of random colours into dir, creating the folder first, and returns the
	 * file.
	 */
	static File picture(File dir, String name, int side) throws Exception {
		dir.mkdirs();
		BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		// Seeded with the side, so the same size always gives the same pixels; random colours
		// compress poorly, which is why a 500-pixel square exceeds 500 KB.
		Random r = new Random(side);
		for (int x = 0; x < side; x++) {
			// nextInt(0xffffff) keeps each pixel within 24-bit RGB.
			for (int y = 0; y < side; y++) img.setRGB(x, y, r.nextInt(0xffffff));
		}
		File f = new File(dir, name);
		// Always written as PNG, whatever the file name says, temp.jpg included.
		ImageIO.write(img, "png", f);
		return f;
	}

	// ---- jobs

	/** The detail, from a home row, logged out; the failure layout retries. */
	@Test
	public void detailShowsTheMerchantAndRetriesAfterAFailure() {
		locateInChengdu();
		MainActivity main = start(MainActivity.class);
		MerchantDetailActivity d = openFromHome(main);
		String s = screen(d);
		assertTrue(s, s.contains(STORE + " | "));
		assertTrue(s, s.contains("10:00-22:00 | "));
		// The join year may have any number of digits; the distance must read 0.04km.
		assertTrue(s, s.matches(".*加入久泽：\\d+年 \\| 0\\.04km.*"));
		assertTrue(s, s.contains("四川省成都市锦江区春熙路88号"));
		assertTrue(s, s.contains("028-86661234"));
		// A store without comments shows the no_comments text.
		assertTrue(s, s.contains(d.getString(R.string.no_comments)));
		assertTrue(s, s.contains("正宗川菜老店"));
		// Four stars, compared with a tolerance of 0.01 for the float rating.
		assertEquals(4f, ((RatingBar) d.findViewById(R.id.ratingBar)).getRating(), 0.01);
		// All five badges are shown for this store.
		for (int id : new int[] { R.id.img_book, R.id.img_post, R.id.img_p, R.id.img_pay, R.id.img_favorablemark }) {
			assertEquals(View.VISIBLE, d.findViewById(id).getVisibility());
		}
		d.findViewById(R.id.radio_merchant_buyknow).performClick();
		// The note appears at once after radio_merchant_buyknow is clicked, without a wait.
		assertTrue(screen(d).contains("包间最低消费200元"));

		// the backend is down: the failure layout; a tap on it loads again once it is back
		Backend.stop();
		row(main.getWindow().getDecorView(), STORE).performClick();
		MerchantDetailActivity d2 = follow(main, MerchantDetailActivity.class);
		idleUntil("the failure", () -> d2.findViewById(R.id.fail_layout).getVisibility() == View.VISIBLE);
		// The failure shows the fail layout and a 网络异常 toast and hides the content.
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, d2.findViewById(R.id.content_layout).getVisibility());
		Backend.start();
		// With the backend back, a tap on the fail layout reloads the same detail.
		d2.findViewById(R.id.fail_layout).performClick();
		idleUntil("the detail", () -> d2.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertTrue(screen(d2).contains("028-86661234"));
	}

	/** Follow and unfollow; the favourites list follows; logged out asks to log in. */
	@Test
	public void followAndUnfollowShowInTheFavourites() throws Exception {
		locateInChengdu();
		MerchantDetailActivity guest = openFromHome(start(MainActivity.class));
		// Logged out, the follow button opens the login dialog instead of following.
		guest.findViewById(R.id.bar_right_button2).performClick();
		assertTrue(dialogText().contains(guest.getString(R.string.logion_now)));

		MainActivity main = login("13800000001", "123456");
		MerchantDetailActivity d = openFromHome(main);
		d.findViewById(R.id.bar_right_button2).performClick();
		awaitToastShown("关注成功");
		// After the toast the button shows the pressed drawable, checked by the resource it was
		// created from.
		assertEquals(R.drawable.attention_press, shadowOf(((android.widget.ImageButton) d.findViewById(R.id.bar_right_button2))
				.getDrawable()).getCreatedFromResId());
		// The backend records the follow as "1:1" in collects, for member 1 and store 1.
		assertTrue(db().collects.contains("1:1"));
		// A freshly opened detail shows the pressed icon too, so the state comes from the backend.
		assertEquals(R.drawable.attention_press, shadowOf(((android.widget.ImageButton) openFromHome(main)
				.findViewById(R.id.bar_right_button2)).getDrawable()).getCreatedFromResId());

		main.findViewById(R.id.radio4).performClick();
		// The mine tab's views may not exist yet, so the wait checks that tv_mycollect exists and
		// is shown.
		idleUntil("the mine tab", () -> main.findViewById(R.id.tv_mycollect) != null
				&& main.findViewById(R.id.tv_mycollect).isShown());
		main.findViewById(R.id.tv_mycollect).performClick();
		MyCollectListsActivity favourites = follow(main, MyCollectListsActivity.class);
		idleUntil("the favourite", () -> screen(favourites).contains(STORE));

		// Unfollowing on the first detail also empties the open favourites list, without reopening
		// it.
		d.findViewById(R.id.bar_right_button2).performClick();
		awaitToastShown("已取消关注");
		assertFalse(db().collects.contains("1:1"));
		idleUntil("the empty favourites", () -> favourites.findViewById(R.id.nodata_layout).isShown());
		// When empty, the favourites list itself is hidden behind the no-data layout.
		assertFalse(favourites.findViewById(R.id.pull_refresh_list).isShown());

		// a detail that failed to load (the backend is down) has nothing to follow
		Backend.stop();
		// The extra "data" carries store id 1; with the backend down this detail fails, and its
		// follow tap must leave no follow once the backend is back.
		MerchantDetailActivity failed = start(new Intent(app(), MerchantDetailActivity.class).putExtra("data", "1"));
		idleUntil("the failure", () -> failed.findViewById(R.id.fail_layout).isShown());
		failed.findViewById(R.id.bar_right_button2).performClick();
		Backend.start();
		assertFalse(db().collects.contains("1:1"));
	}

	/** Call after confirming; share through Android's share sheet (logged in). */
	@Test
	public void callAndShare() {
		MerchantDetailActivity d = openLoggedIn("13800000001");
		d.findViewById(R.id.tv_tel).performClick();
		// dialog() gives the confirmation; the call starts only after 确定.
		Dialog confirm = dialog();
		assertTrue(dialogText().contains(d.getString(R.string.call)));
		clickText(confirm.getWindow().getDecorView(), "确定");
		// getNextStartedActivity takes the intent off the queue, so the share check below reads
		// the next one.
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:028-86661234"), call.getData());

		d.findViewById(R.id.bar_right_button).performClick();
		// The share goes through a chooser wrapping an ACTION_SEND intent with the store name as
		// subject.
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(STORE, send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The text starts with the phone and the address joined by a semicolon.
		assertTrue(text, text.startsWith("028-86661234;四川省成都市锦江区春熙路88号"));
		assertTrue(text, text.endsWith("http://merchant-share.example/index.php"));
	}

	/** The route screen opens for the merchant, brought to the front. */
	@Test
	public void navigateOpensTheRouteToTheMerchant() {
		locateInChengdu();
		MerchantDetailActivity d = openFromHome(start(MainActivity.class), "悦享精品酒店");
		d.findViewById(R.id.tv_location_addr).performClick();
		Intent i = shadowOf(d).peekNextStartedActivity();
		// The route start carries FLAG_ACTIVITY_REORDER_TO_FRONT, so an open route screen is
		// brought forward instead of stacked again.
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		SimpleNaviRouteActivity route = follow(d, SimpleNaviRouteActivity.class);
		assertTrue(screen(route).contains("悦享精品酒店 | 四川省成都市金牛区人民北路二段9号"));
	}

	/** A report is stored; empty text is refused. */
	@Test
	public void reportTheMerchant() throws Exception {
		MerchantDetailActivity d = openLoggedIn("13800000001");
		d.findViewById(R.id.tv_report).performClick();
		JubaoActivity jubao = follow(d, JubaoActivity.class);
		assertTrue(screen(jubao).contains("举报"));
		// An empty report shows a toast and stores nothing.
		jubao.findViewById(R.id.bar_right_button).performClick();
		assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(db().reports.isEmpty());

		type(jubao, R.id.ed_input, "菜里有头发");
		// The counter counts down from 300: five characters leave 295.
		assertTrue(screen(jubao).contains("还能输入295个字"));
		jubao.findViewById(R.id.bar_right_button).performClick();
		awaitToastShown("举报成功");
		assertTrue(jubao.isFinishing());
		// The stored report holds the content, store 1 and member 1.
		JsonObject report = db().reports.get(0);
		assertEquals("菜里有头发", report.get("content").getAsString());
		assertEquals("1", report.get("store_id").getAsString());
		assertEquals("1", report.get("uid").getAsString());
	}

	/** A member posts a comment with a camera shot and two pictures (a large one shrunk); it shows with its photos. */
	@Test
	public void postACommentWithPhotos() throws Exception {
		MerchantDetailActivity d = openLoggedIn("13800000001");
		d.findViewById(R.id.linear_comments).performClick();
		CommentsActivity comments = follow(d, CommentsActivity.class);
		// The comments list starts empty, as this member has not commented yet.
		idleUntil("the empty list", () -> comments.findViewById(R.id.nodata_layout).isShown());
		comments.findViewById(R.id.bar_right_button2).performClick();
		PostCommentActivity post = follow(comments, PostCommentActivity.class);
		GridView grid = post.findViewById(R.id.gridview);

		// the camera
		mediaStore();
		// The grid starts with one tile, the add tile.
		idleUntil("the grid", () -> grid.getChildCount() == 1);
		grid.getChildAt(0).performClick();
		press("拍照");
		// The camera is started for a result; its intent must carry EXTRA_OUTPUT.
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		// Also takes the camera start off the plain started-activity queue, so the later follow
		// finds the selector.
		shadowOf(post).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File shot = picture(Environment.getExternalStorageDirectory(), "temp.jpg", 40); // what the camera saves
		// The result carries no data intent, so the screen has to read the shot from storage.
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		// The grid then holds the shot plus the add tile.
		idleUntil("the shot", () -> post.findViewById(R.id.gridview) != null && grid.getAdapter().getCount() == 2);

		// two pictures from the selector, one over 500 KB
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File small = picture(pictures, "small.png", 40);
		File big = picture(pictures, "big.png", 500);
		// The big picture must exceed 500 KB so that it is shrunk.
		assertTrue(big.length() > 500 * 1024);
		idleUntil("the grid", () -> grid.getChildCount() == 2);
		grid.getChildAt(1).performClick();
		press("相册");
		Intent pick = shadowOf(post).peekNextStartedActivityForResult().intent;
		// At most two more may be picked: three photos in all, less the one shot.
		assertEquals(2, pick.getIntExtra("key_max", 0));
		PhotoSelectorActivity selector = follow(post, PhotoSelectorActivity.class);
		// The selector's photo list is the parent of the view showing small.png; positions 0 and 1
		// pick two pictures.
		ListView photos = (ListView) findShown(selector.getWindow().getDecorView(), "small.png").getParent();
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 1, 1);
		clickText(selector.getWindow().getDecorView(), "确定(2/2)");
		// The selector's result code and intent are handed to the post screen by hand through
		// receiveResult.
		shadowOf(post).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// Three entries, the last not empty: "" marks the add tile, which is gone once the grid is
		// full.
		idleUntil("the pictures", () -> grid.getAdapter().getCount() == 3 && !grid.getAdapter().getItem(2).equals(""));
		assertFalse("three photos, no add tile", post.list.contains(""));
		// The big picture is replaced by a file under a JIUZE folder; slot 1 or 2 is accepted.
		assertTrue(post.list.toString(), post.list.get(1).contains("/JIUZE/big.png") || post.list.get(2).contains("/JIUZE/big.png"));

		((RatingBar) post.findViewById(R.id.ratingBar)).setRating(4);
		type(post, R.id.ed_input, "宫保鸡丁很地道");
		post.findViewById(R.id.btn_sure).performClick();
		idleUntil("the post", post::isFinishing);
		// tips() gives the message shown after the post.
		assertEquals(post.getString(R.string.comment_success), tips());

		// the list reloads with the comment and its three photos
		idleUntil("the comment", () -> screen(comments).contains("宫保鸡丁很地道"));
		// After commenting, the member is no longer offered the post button.
		assertFalse(comments.findViewById(R.id.bar_right_button2).isShown());
		List<Db.Comment> stored = db().comments;
		assertEquals(1, stored.size());
		assertEquals(4, stored.get(0).star);
		List<String> urls = stored.get(0).images;
		assertEquals(3, urls.size());
		List<Integer> sizes = new ArrayList<>();
		for (String url : urls) {
			// Each stored image is downloaded: small and shot arrive unchanged in size, and every
			// one is smaller than the big file.
			sizes.add(download(url).length);
		}
		assertTrue(sizes.toString(), sizes.contains((int) small.length()) && sizes.contains((int) shot.length()));
		assertTrue("the big one is shrunk: " + sizes, sizes.stream().allMatch(n -> n < big.length()));
		View item = row(comments.getWindow().getDecorView(), "宫保鸡丁很地道");
		// The comment's own grid shows its three photos.
		assertEquals(3, ((GridView) item.findViewById(R.id.gridview)).getAdapter().getCount());
	}

	/** The merchant's comments opened by the member, with a comment of the member's holding these photos. */
	private static CommentsActivity ownComment(List<String> photos) {
		MerchantDetailActivity d = openLoggedIn("13800000001");
		// The comment is posted straight through the API and its photo URLs are added to the
		// stored record, so no upload is involved.
		api("api/store/storeComment", "userToken", token(), "id", "1", "star", "4", "content", "宫保鸡丁很地道");
		db().comments.get(0).images.addAll(photos);
		d.findViewById(R.id.linear_comments).performClick();
		CommentsActivity comments = follow(d, CommentsActivity.class);
		idleUntil("the comment", () -> screen(comments).contains("宫保鸡丁很地道"));
		return comments;
	}

	/** A comment's photo opens the viewer at it; it swipes through them. */
	@Test
	public void commentPhotosOpenTheViewer() {
		List<String> urls = List.of("https://api.example/a.png", "https://api.example/b.png", "https://api.example/c.png");
		CommentsActivity comments = ownComment(urls);
		GridView photosOfComment = row(comments.getWindow().getDecorView(), "宫保鸡丁很地道").findViewById(R.id.gridview);
		// All three photo views must be laid out before the second is tapped.
		idleUntil("the photos", () -> photosOfComment.getChildCount() == 3);
		photosOfComment.getChildAt(1).findViewById(R.id.gride_img).performClick();
		Intent viewer = shadowOf(comments).peekNextStartedActivity();
		// The viewer gets every URL in PATH and the tapped index, 1, in POSITION, and opens on
		// that page.
		assertEquals(urls, viewer.getStringArrayListExtra("PATH"));
		assertEquals(1, viewer.getIntExtra("POSITION", -1));
		ViewPagerActivity pager = follow(comments, ViewPagerActivity.class);
		HackyViewPager vp = pager.findViewById(R.id.view_pager);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(1, vp.getCurrentItem());
		vp.setCurrentItem(2);
		assertEquals(2, vp.getCurrentItem());
	}

	/** The member deletes an own comment from the merchant's comments after confirming. */
	@Test
	public void memberDeletesOwnComment() {
		CommentsActivity comments = ownComment(List.of());
		// On the member's own comment the delete view deletes, after a confirmation.
		row(comments.getWindow().getDecorView(), "宫保鸡丁很地道").findViewById(R.id.delete).performClick();
		Dialog confirm = dialog();
		assertTrue(dialogText().contains(comments.getString(R.string.delete_comment)));
		clickText(confirm.getWindow().getDecorView(), "确定");
		awaitToastShown("删除成功");
		assertTrue(db().comments.isEmpty());
		assertFalse(screen(comments).contains("宫保鸡丁很地道"));
	}

	/** The comments page by ten; the audited merchant replies to a member's comment. */
	@Test
	public void commentsPageAndTheMerchantReplies() throws Exception {
		locateInChengdu();
		login("13800000001", "123456");
		// Member 1 posts eleven five-star comments through the API, one more than a page of ten.
		for (int i = 1; i <= 11; i++) {
			api("api/store/storeComment", "userToken", token(), "id", "1", "star", "5", "content", "第" + i + "条评价");
		}
		MerchantDetailActivity d = openFromHome(login("13800000002", "123456"));
		// Logged in as the merchant, the detail counts eleven good comments of eleven.
		assertTrue(screen(d).contains("好评11条 | 共11条评价"));
		d.findViewById(R.id.linear_comments).performClick();
		CommentsActivity comments = follow(d, CommentsActivity.class);
		// Page 1 shows ten rows, and the eleventh comment is among them.
		idleUntil("the first page", () -> rows(comments) == 10);
		assertTrue(screen(comments).contains("第11条评价"));
		assertFalse("the owner may not comment", comments.findViewById(R.id.bar_right_button2).isShown());
		pullUp(comments);
		idleUntil("the second page", () -> rows(comments) == 11);
		pullUp(comments);
		// A pull past the last page shows no_more_data and adds no row.
		awaitToastShown(comments.getString(R.string.no_more_data));
		assertEquals(11, rows(comments));

		View item = row(comments.getWindow().getDecorView(), "第11条评价");
		// For the owner the delete view reads 回复 and opens a reply box instead.
		TextView reply = item.findViewById(R.id.delete);
		assertEquals("回复", reply.getText().toString());
		reply.performClick();
		Dialog box = dialog();
		// The reply field is the first child of layout_view inside the dialog.
		EditText text = (EditText) ((ViewGroup) box.findViewById(R.id.layout_view)).getChildAt(0);
		text.setText("谢谢光临，欢迎再来");
		clickText(box.getWindow().getDecorView(), "确定");
		awaitToastShown("回复成功");
		List<Db.Message> messages = db().messages;
		// The newest message carries the reply from user 2, the merchant, to user 1, who wrote the
		// comment.
		Db.Message m = messages.get(messages.size() - 1);
		assertEquals("谢谢光临，欢迎再来", m.content);
		assertEquals("2", m.fromuid);
		assertEquals("1", m.touid);
	}

	/** The merchant's orders, ten a page; a row opens the order. */
	@Test
	public void merchantOrdersPageAndOpen() throws Exception {
		locateInChengdu();
		MainActivity main = login("13800000001", "123456");
		for (int i = 1; i <= 11; i++) {
			// Each order string is "1101*" and i, so the eleven orders hold 1 to 11 of the same
			// item.
			api("api/store/submitOrder", "userToken", token(), "id", "1", "type", "0", "orderString", "1101*" + i);
		}
		MerchantDetailActivity d = openFromHome(main);
		d.findViewById(R.id.tv_recharge_cl).performClick();
		MerBuyFormActivity orders = follow(d, MerBuyFormActivity.class);
		idleUntil("the first page", () -> rows(orders) == 10);
		// newest first: 11 dishes at 32.00 less 10% = 316.80, then 10 = 288.00
		String s = screen(orders);
		String p11 = orders.getString(R.string.totalPrice, "316.80"), p10 = orders.getString(R.string.totalPrice, "288.00");
		// The 316.80 order must come before the 288.00 one.
		assertTrue(s, s.contains(STORE + " | " + p11) && s.indexOf(p11) < s.indexOf(p10));
		// the backend down: a pull ends with the failure, and page 2 is asked for again once it is back
		PullToRefreshListView pull = orders.findViewById(R.id.pull_refresh_list);
		// With the backend down both a pull-down and a pull-up end in 网络异常; the pull-down must
		// also stop refreshing.
		Backend.stop();
		pull(pull, true);
		awaitToast("网络异常");
		assertFalse(pull.isRefreshing());
		// Cleared so the second wait needs a fresh failure toast.
		ShadowToast.reset();
		pullUp(orders);
		awaitToast("网络异常");
		Backend.start();
		// After the restart the token is put back in the backend's tokens for member 1 and the
		// eleven orders are placed again before page 2 is asked for.
		db().tokens.put(token(), "1");
		for (int i = 1; i <= 11; i++) {
			api("api/store/submitOrder", "userToken", token(), "id", "1", "type", "0", "orderString", "1101*" + i);
		}
		pullUp(orders);
		// The failed pull-up did not move past page 1, so this one loads page 2 and the list
		// reaches eleven rows.
		idleUntil("the second page", () -> rows(orders) == 11);
		// past the last page pulling up stops
		pullUp(orders);
		awaitToast(orders.getString(R.string.no_more_data));
		// Past the last page the list allows only pulling from the start.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());
		// Position 11 holds the last order, one item: 32.00 less 10% is 28.80.
		assertEquals("28.80", ((com.beltevan.jiuze.pojo.BuyformBean.DataEntity) ((ListView) ((PullToRefreshBase<?>) orders
				.findViewById(R.id.pull_refresh_list)).getRefreshableView()).getItemAtPosition(11)).totalprice);

		// Opening the 316.80 order shows its items.
		row(orders.getWindow().getDecorView(), orders.getString(R.string.totalPrice, "316.80")).performClick();
		BookingCheckActivity order = follow(orders, BookingCheckActivity.class);
		assertTrue(screen(order).contains("宫保鸡丁"));
	}

	// ---- rules and error paths

	/** Logged out: comments, orders and share ask to log in; a store without delivery says so. */
	@Test
	public void loggedOutAndUnsupportedActionsAreRefused() {
		locateInChengdu();
		MainActivity main = start(MainActivity.class);
		// 锦里茶社 is the store without delivery.
		idleUntil("the merchants", () -> screen(main).contains("锦里茶社"));
		row(main.getWindow().getDecorView(), "锦里茶社").performClick();
		MerchantDetailActivity d = follow(main, MerchantDetailActivity.class);
		idleUntil("the detail", () -> d.findViewById(R.id.content_layout).isShown());
		// Its img_post badge is hidden.
		assertEquals(View.GONE, d.findViewById(R.id.img_post).getVisibility());
		for (int id : new int[] { R.id.linear_comments, R.id.tv_recharge_cl, R.id.bar_right_button }) {
			// Dialogs are reset before each tap so each check sees the dialog that tap opened;
			// logged out, each of the three opens the login dialog and starts no screen.
			ShadowDialog.reset();
			d.findViewById(id).performClick();
			assertTrue(dialogText().contains(d.getString(R.string.logion_now)));
			assertNull(shadowOf(d).peekNextStartedActivity());
		}
		ShadowDialog.reset();
		d.findViewById(R.id.tv_post_cl).performClick();
		// For this store tv_post_cl answers with a not-enabled dialog and starts nothing.
		assertTrue(dialogText().contains("该商家未开通此功能"));
		assertNull(shadowOf(d).peekNextStartedActivity());
	}

	/** Posting: empty text refused; the detail counts the comment; a second one is not offered. */
	@Test
	public void commentRules() throws Exception {
		MerchantDetailActivity d = openLoggedIn("13800000001");
		d.findViewById(R.id.linear_comments).performClick();
		CommentsActivity comments = follow(d, CommentsActivity.class);
		idleUntil("the empty list", () -> comments.findViewById(R.id.nodata_layout).isShown());
		comments.findViewById(R.id.bar_right_button2).performClick();
		PostCommentActivity post = follow(comments, PostCommentActivity.class);
		// Posting with no text shows comment_empty and keeps the screen open.
		post.findViewById(R.id.btn_sure).performClick();
		assertEquals(post.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		// a long press takes a photo out again and the add tile comes back
		mediaStore();
		GridView grid = post.findViewById(R.id.gridview);
		idleUntil("the grid", () -> grid.getChildCount() == 1);
		grid.getChildAt(0).performClick();
		press("拍照");
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		shadowOf(post).getNextStartedActivity();
		picture(Environment.getExternalStorageDirectory(), "temp.jpg", 40);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		// the shot is shrunk off the main thread; the grid's list changes only there, with the grid told
		Thread.sleep(500);
		// Right after the sleep the grid's count must match its adapter's, which holds only if the
		// list change was reported to the grid.
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		idleUntil("the shot", () -> grid.getChildCount() == 2);
		// A long press on the shot, confirmed with 是的, removes it.
		grid.getChildAt(0).performLongClick();
		press("是的");
		idleUntil("the add tile alone", () -> grid.getChildCount() == 1);
		// Only the add tile is left, stored as an empty string.
		assertEquals("", post.list.get(0));

		((RatingBar) post.findViewById(R.id.ratingBar)).setRating(5);
		type(post, R.id.ed_input, "好吃");
		// The counter here starts at 100: two characters leave 98.
		assertTrue(screen(post).contains("还能输入98个字"));
		post.findViewById(R.id.btn_sure).performClick();
		idleUntil("the post", post::isFinishing);
		// The comments list reloads with the new comment once the post screen closes.
		idleUntil("the comment", () -> screen(comments).contains("好吃"));

		// the detail counts it (EVENT_BUS_COMMENT_RESH) and the next visit offers no post button
		idleUntil("the counts", () -> screen(d).contains("好评1条 | 共1条评价"));
		d.findViewById(R.id.linear_comments).performClick();
		CommentsActivity again = follow(d, CommentsActivity.class);
		idleUntil("the list", () -> screen(again).contains("好吃"));
		assertFalse(again.findViewById(R.id.bar_right_button2).isShown());
	}
}
