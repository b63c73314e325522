/*
 * Shows one merchant's detail page, fetched from the server by the id passed in the launching
 * intent's "data" extra. getMerchant posts to api/store/detail with the device location and, when
 * a user is available, the user token. It turns the response's "data" object into a Merchant with
 * Gson, then either fills the views through showDetail or switches to the no-data or fail layout.
 * Taps on the header and body are routed through onClick, where several actions first check the
 * cache key "0" and offer a login prompt when it is empty. The page reloads on a tap on the fail
 * layout and on two event-bus tags.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.menu.MenuActivity;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.Merchant.Supportlist;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DateFormat;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HelperUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil.DataCallBack;
import com.beltevan.jiuze.tools.StringUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.map.SimpleNaviRouteActivity;
import com.beltevan.jiuze.view.map.TTSController;
import com.beltevan.jiuze.view.nearby.CommentsActivity;
import com.beltevan.jiuze.view.nearby.MerBuyFormActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Most click targets use the single onClick below; only the fail layout is bound separately
 * through the xUtils annotation.
 */
public class MerchantDetailActivity extends BaseActivity implements
		OnClickListener {
	private RatingBar ratingBar;// 评分
	private ImageView img_pic, img_favorablemark, img_p, img_book, img_pay,
			img_post;
	private TextView tv_name, tv_shop_hour, tv_addtime, tv_goodcomments,
			tv_totalcomments, tv_distance, tv_detailaddr, tv_tel, tv_content;
	private Merchant merchantDetail;
	private DisplayImageOptions options;
	/**
	 * Filled from the "data" extra in initHeaderBar, but getMerchant reads the extra again instead
	 * of this field.
	 */
	private String s_id;
	private ACache mCache;
	private static final String TAG = "MerchantDetailActivity";
	/**
	 * Both counts come from the merchant's commentCount and commentTotal strings in showDetail and
	 * are then rendered by showComments.
	 */
	private int comment_good_num = 0;// 好评
	private int comment_total_num = 0;// 总评

	@ViewInject(R.id.nodata_layout)
	View nodata_layout;

	@ViewInject(R.id.fail_layout)
	View fail_layout;

	@ViewInject(R.id.content_layout)
	View content_layout;
	@ViewInject(R.id.bar_right_button)
	ImageButton bar_right_button;

	@ViewInject(R.id.bar_right_button2)
	ImageButton bar_right_button2;
	/**
	 * Follow state sent to the collect endpoint: 0 when iscollect is "0", 1 when it is "1", and
	 * flipped after each successful collect call.
	 */
	int action = 0;
	/**
	 * Holds each supported service id found in the merchant's supportlist, stored as both key and
	 * value; the book and post buttons look up "1" and "2" here.
	 */
	private HashMap<String, String> hashMap = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_merchantdetail);
		ViewUtils.inject(this);
		initHeaderBar();
		initWidget();
		// Order matters: initHeaderBar sets mCache, which onClick reads, and initWidget binds the
		// views the network callback writes into before the request is sent.
		getMerchant();

	}

	private void initHeaderBar() {
		// Cache lookups of key "0" in onClick depend on this instance being set before any tap.
		mCache = ACache.get(this);
		Intent intent = getIntent();
		s_id = intent.getStringExtra("data");
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText(R.string.merchant_detail);
		View left_button = findViewById(R.id.bar_left_button);
		left_button.setOnClickListener(this);
		ImageButton right_button = (ImageButton) findViewById(R.id.bar_right_button);
		right_button.setOnClickListener(this);
		ImageButton right_button2 = (ImageButton) findViewById(R.id.bar_right_button2);
		right_button2.setOnClickListener(this);

	}

	private void getMerchant() {
		Intent intent = getIntent();
		String mer_id = intent.getStringExtra("data");
		// Without an id no request is made and the layouts keep whatever visibility the layout
		// file gives them.
		if (mer_id != null) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", mer_id);
			UserBaseInfo mUser = getUser_2();
			if (mUser != null) {
				params.addBodyParameter("userToken", getUser_2().token);
			}
			// Coordinates are sent as plain strings built by concatenation, for example 31.2
			// becomes "31.2".
			params.addBodyParameter("lat", getMyLocation().getLat() + "");
			params.addBodyParameter("lng", getMyLocation().getLng() + "");
			// The dialog is handed to HttpMethodUtil together with the callback below.
			Dialog loadingDialog = DialogUtil.loadingDialog(this, null, false);
			new HttpMethodUtil(this, "api/store/detail", params, loadingDialog,
					new DataCallBack() {

						@Override
						public void returnMessage(String contentString) {
							try {
								// Expects a body shaped like {"data":{...}}; a JSONException, such
								// as a missing "data" key, is only printed and the layouts stay as
								// they were.
								JSONObject jsonObject = new JSONObject(
										contentString);
								JSONObject dataObject = jsonObject
										.getJSONObject("data");
								String json = dataObject.toString();
								merchantDetail = new Gson().fromJson(json,
										Merchant.class);
								// Gson returns null here, for example for a JSON null; that case
								// shows the no-data layout rather than the content.
								if (merchantDetail == null) {
									nodata_layout.setVisibility(View.VISIBLE);
									fail_layout.setVisibility(View.GONE);
									content_layout.setVisibility(View.GONE);
								} else {
									showDetail();
									// The share button becomes visible only after a merchant has
									// loaded, so share taps normally find merchantDetail set.
									bar_right_button.setVisibility(View.VISIBLE);
									nodata_layout.setVisibility(View.GONE);
									fail_layout.setVisibility(View.GONE);
									content_layout.setVisibility(View.VISIBLE);
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void fail(boolean result) {
							// Only a true result switches to the fail layout; false leaves the
							// current views untouched.
							if (result) {
								fail_layout.setVisibility(View.VISIBLE);
								nodata_layout.setVisibility(View.GONE);
								content_layout.setVisibility(View.GONE);
							}
						}
					});

		}
	}

	private void initWidget() {

		img_pic = (ImageView) findViewById(R.id.img_pic);// 商家图片
		img_favorablemark = (ImageView) findViewById(R.id.img_favorablemark);// 优惠标识
		tv_name = (TextView) findViewById(R.id.tv_name);// 商家名称
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);// 评分
		ratingBar.setEnabled(false);// 不可点击
		img_p = (ImageView) findViewById(R.id.img_p);// 停车
		img_book = (ImageView) findViewById(R.id.img_book);// 预定
		img_pay = (ImageView) findViewById(R.id.img_pay);// 支付
		img_post = (ImageView) findViewById(R.id.img_post);// 预约
		tv_shop_hour = (TextView) findViewById(R.id.tv_detailaddr);// 商家详细信息-营业时间
		tv_addtime = (TextView) findViewById(R.id.tv_shop_hours);// 商家详细信息-加入时间
		tv_distance = (TextView) findViewById(R.id.tv_distance);// 距离
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_goodcomments = (TextView) findViewById(R.id.tv_goodcomments);// 好评
		tv_totalcomments = (TextView) findViewById(R.id.tv_totalcomments);// 总评
		tv_detailaddr = (TextView) findViewById(R.id.tv_location_addr);// 商家地址
		tv_detailaddr.setOnClickListener(this);
		tv_tel = (TextView) findViewById(R.id.tv_tel);// 电话
		tv_tel.setOnClickListener(this);

		findViewById(R.id.tv_book_cl).setOnClickListener(this);
		findViewById(R.id.tv_post_cl).setOnClickListener(this);
		findViewById(R.id.tv_recharge_cl).setOnClickListener(this);
		findViewById(R.id.tv_menu_cl).setOnClickListener(this);
		findViewById(R.id.linear_comments).setOnClickListener(this);
		findViewById(R.id.tv_report).setOnClickListener(this);

		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_merchanttab);
		radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// The checked tab chooses the text: the description tab shows description,
						// every other tab shows buy_know, and an empty string shows the no_data
						// resource. Before the merchant loads, switching tabs changes nothing.
						switch (checkedId) {
						case R.id.radio_merchant_des:
							if (merchantDetail != null) {
								if (!merchantDetail.description.equals("")) {
									tv_content.setText(merchantDetail.description);
								}else {
									tv_content.setText(getResources().getString(R.string.no_data));
								}
							}

							break;

						default:
							if (merchantDetail != null) {
								if (!merchantDetail.buy_know.equals("")) {
									tv_content.setText(merchantDetail.buy_know);
								}else {
									tv_content.setText(getResources().getString(R.string.no_data));
								}
							}
							break;
						}

					}
				});
		RadioButton merchant_des = (RadioButton) findViewById(R.id.radio_merchant_des);
		// Checking the tab fires the listener above at once, but merchantDetail is still null
		// here, so no text is set yet.
		merchant_des.setChecked(true);
		// 异步图片加载
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.displayer(new RoundedBitmapDisplayer(4)).cacheInMemory(true)
				.cacheOnDisk(true).build();

	}

	/**
	 * Called only from the success callback. It resets tv_content to the description whichever tab
	 * is checked, then fills the image, follow icon, rating, service badges, hours, join time,
	 * distance, address, phone and comment counts.
	 */
	private void showDetail() {
		if (merchantDetail != null) {
			if (!merchantDetail.description.equals("")) {
				tv_content.setText(merchantDetail.description);
			}else {
				tv_content.setText(getResources().getString(R.string.no_data));
			}
		}
		
		// 加载商家图片
		HttpMethodUtil.showImage(img_pic, merchantDetail.logo);
		
		// iscollect values other than "0" and "1" leave both the icon and action unchanged.
		switch (merchantDetail.iscollect) {
		case "0":
			bar_right_button2.setImageResource(R.drawable.attention_normal);
			action = 0;
			break;
		case "1":
			bar_right_button2.setImageResource(R.drawable.attention_press);
			action = 1;
			break;
		}
		tv_name.setText(StringUtil.setStringArgument(merchantDetail.name));
		String str_score = merchantDetail.star;
		// star arrives as a string; for example "4.5" gives four and a half stars.
		ratingBar.setRating(Float.parseFloat(str_score));
		List<Merchant.Supportlist> supportList = merchantDetail.supportlist;
		// Each recognised id from "1" to "5" shows one badge, and ids "1" to "5" are also recorded
		// in hashMap; unknown ids are ignored.
		if (supportList.size() > 0) {
			for (Supportlist support : supportList) {
				switch (support.id) {
				case "1":
					hashMap.put(support.id, support.id);
					img_book.setVisibility(View.VISIBLE);
					break;
				case "2":
					hashMap.put(support.id, support.id);
					img_post.setVisibility(View.VISIBLE);
					break;
				case "3":
					hashMap.put(support.id, support.id);
					img_p.setVisibility(View.VISIBLE);
					break;
				case "4":
					hashMap.put(support.id, support.id);
					img_pay.setVisibility(View.VISIBLE);
					break;
				case "5":
					hashMap.put(support.id, support.id);
					img_favorablemark.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		}
		tv_shop_hour.setText(merchantDetail.shop_hours);
		String str_time = merchantDetail.createtime;
		// createtime holds seconds and is scaled to milliseconds: "1400000000" becomes
		// 1400000000000, which is then compared with the current time.
		String str_date_time = "" + Long.parseLong(str_time) * 1000L;
		String time = DateFormat.getTimeDifference(this,
				Long.parseLong(str_date_time), new Date().getTime());
		String addtime = getString(R.string.addtime) + time;
		// Finds where the time difference starts inside the label so only that part is coloured
		// red; with a 7-character label and a 6-character time, the span is 7 to 13.
		int index = addtime.indexOf(time);
		tv_addtime.setText(addtime);
		HelperUtil.changeTextpartColor(tv_addtime, Color.RED, index, index
				+ time.length());
		if (merchantDetail.distance != null) {
			// distance is in metres and shown in kilometres with two decimals: "1234" gives
			// "1.23km" and "50" gives "0.05km".
			DecimalFormat decimalFormat = new DecimalFormat("##0.00");
			tv_distance.setText(decimalFormat.format(Double
					.parseDouble(merchantDetail.distance) / 1000)
					+ "km");
			tv_distance.setVisibility(View.VISIBLE);
		}

		tv_detailaddr.setText(StringUtil.setStringArgument(merchantDetail.address));
		// An empty contact shows the no_phone text instead of an empty field.
		if (merchantDetail.contact.equals("")) {
			tv_tel.setText(getString(R.string.no_phone));
		} else {
			tv_tel.setText(StringUtil.setStringArgument(merchantDetail.contact));
		}

		comment_good_num = Integer.parseInt(merchantDetail.commentCount);
		comment_total_num = Integer.parseInt(merchantDetail.commentTotal);
		showComments();
	}

	/**
	 * Good reviews show text only when the count is above zero; otherwise the field is cleared.
	 * The total shows the no_comments text at zero and the formatted count above it.
	 */
	private void showComments() {

		String text_comment_good = "";
		if (comment_good_num > 0) {
			text_comment_good = String.format(
					getString(R.string.good_comments), comment_good_num + "");
		}
		tv_goodcomments.setText(text_comment_good);

		String text_comment_total = getString(R.string.no_comments);
		if (comment_total_num > 0) {
			text_comment_total = String.format(
					getString(R.string.total_comments), comment_total_num + "");
		}
		tv_totalcomments.setText(text_comment_total);
	}

	/**
	 * Bound by ViewUtils.inject in onCreate; a tap on the fail layout reruns the whole detail
	 * request.
	 */
	@OnClick({ R.id.fail_layout })
	public void onmClick(View v) {
		switch (v.getId()) {
		case R.id.fail_layout:
			getMerchant();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button2:
			// A null cache entry under key "0" is treated as not logged in, so the login prompt is
			// shown instead of the request. Before the detail has loaded there is nothing to follow.
			if(mCache.getAsString("0")==null){
				loginNow();
			}else if (merchantDetail != null) {
				collect();
			}
			
			break;
		// Sharing needs a cached key "0"; the shared text joins contact and address with a
		// semicolon, for example "123;Main St".
		case R.id.bar_right_button:
			if(mCache.getAsString("0")==null){
				loginNow();
			}
			else {
				String text = merchantDetail.contact + ";"
						+ merchantDetail.address;
				ViewTool.showShare(
						this,
						merchantDetail.name,
						text,
						"http://merchant-share.example/index.php",
						"http://t69-1.yunpan.360.cn/p2/800-600.c6c865525d541564963a7d93d26fe2b638ee59d8_wzyt_69_wzyt1_t.43b934.jpg?st=20-5JD5W55Jdg8IHiFzQpA&e=1443334459");
			}
			
			break;
		case R.id.tv_location_addr:
			// The speech controller is initialised and registered as the navigation listener
			// before the route screen opens, so route events reach it.
			TTSController ttsManager = TTSController.getInstance(this);
			ttsManager.init();
			AMapNavi.getInstance(this).setAMapNaviListener(ttsManager);
			Intent intent = new Intent(this, SimpleNaviRouteActivity.class);
			intent.putExtra("MyMerchant", merchantDetail);
			// REORDER_TO_FRONT brings an existing route screen forward instead of stacking a new
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			break;
		case R.id.tv_tel:

			// An empty contact makes the tap do nothing; otherwise a confirm dialog leads to an
			// ACTION_CALL intent with a "tel:" URI.
			final String tel = merchantDetail.contact;
			if (!tel.equals("")) {
				new AlertDialog(MerchantDetailActivity.this).builder()
						.setCancelable(true).setMsg(getString(R.string.call))
						.setPositiveButton("确定", new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent phone_intent = new Intent();
								phone_intent.setAction(Intent.ACTION_CALL);
								phone_intent.setData(Uri.parse("tel:" + tel));
								startActivity(phone_intent);
							}
						}).setNegativeButton(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
			break;
		case R.id.tv_book_cl:
			// Three gates in order: the merchant must list support id "1", the cache key "0" must
			// be set, and the detail must have loaded.
			if (!hashMap.containsKey("1")) {
				tips("该商家未开通此功能");
			} else {
				if(mCache.getAsString("0")==null){
					loginNow();
				}else {
					if (merchantDetail != null) {
						Intent book_intent = new Intent(this,
								MyReserveActivity.class);
						book_intent.putExtra("MyMerchant", merchantDetail);
						startActivity(book_intent);
					}
				}
			}
			break;
		case R.id.tv_post_cl:
			// Only support id "2" is required here, with no login check; MenuActivity is told to
			// run in "booking" mode.
			if (!hashMap.containsKey("2")) {
				tips("该商家未开通此功能");
			} else {
				Intent booking_intent = new Intent(this, MenuActivity.class);
				booking_intent
						.putExtra("MyMerchant", merchantDetail);
				booking_intent.putExtra("type", "booking");
				startActivity(booking_intent);
			}
			break;
		case R.id.tv_recharge_cl:
			// Needs only the cached login key and a loaded merchant; the merchant's id goes under
			// the "mer_id" extra.
			if(mCache.getAsString("0")==null){
				loginNow();
			}else {
				if (merchantDetail != null) {
					Intent recharge_intent = new Intent(this,
							MerBuyFormActivity.class);
					recharge_intent
							.putExtra("mer_id", merchantDetail.id);
					startActivity(recharge_intent);
				}
			}
			
			break;
		case R.id.tv_menu_cl:
			// Opens the same MenuActivity in "menu" mode with no support or login checks.
			Intent menu_intent = new Intent(this, MenuActivity.class);
			menu_intent.putExtra("MyMerchant", merchantDetail);
			menu_intent.putExtra("type", "menu");
			startActivity(menu_intent);
			break;
		case R.id.linear_comments:
			// Comments need the cached login key and a loaded merchant, and the screen opens with
			// a slide-in animation.
			if(mCache.getAsString("0")==null){
				loginNow();
			}else {
				if (merchantDetail != null) {
					Intent commentintent = new Intent(this,
							CommentsActivity.class);
					commentintent.putExtra("data", merchantDetail);
					AnimationUtil
							.startAnimation(this, commentintent,
									R.anim.transalte_right_in, R.anim.keep);
				}
			}
			
			break;
		case R.id.tv_report:
			// The report screen opens without a login check, with the merchant under the "data"
			// extra.
			Intent jubaointent = new Intent(this, JubaoActivity.class);
			jubaointent.putExtra("data", merchantDetail);
			AnimationUtil.startAnimation(this, jubaointent,
					R.anim.transalte_right_in, R.anim.keep);
			break;

		}

	}
	
	/**
	 * Sends the current action value with the token and merchant id. On a success callback it
	 * flips action and the icon; for example, sending 0 sets action to 1 and shows the pressed
	 * icon.
	 */
	private void collect() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		params.addBodyParameter("id", merchantDetail.id);
		params.addBodyParameter("action", action+"");
		Dialog loadingDialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(this, "api/store/collect", params, loadingDialog, new DataCallBack() {
			
			@Override
			public void returnMessage(String contentString) {
				// The flip runs before the body is parsed, so it happens even if the status
				// message cannot be read.
				if(action == 0){
					action = 1;
					bar_right_button2.setImageResource(R.drawable.attention_press);
				}else {
					action = 0;
					bar_right_button2.setImageResource(R.drawable.attention_normal);
				}
				// Posts under the collect-list tag so subscribers to that tag can update.
				EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_COOLECTLIST");
				try {
					JSONObject jsonObject = new JSONObject(contentString);
					// The toast text comes from status.msg in the response.
					String message = jsonObject.getJSONObject("status").getString("msg");
					showToast(message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail(boolean result) {
				

			}
		});
	}

	/**
	 * Cancelling does nothing. Confirming posts the EVENT_BUS_FINISH event and then opens the
	 * login screen for a result with request code 20, using a bottom slide-in animation.
	 */
	private void loginNow() {
		new AlertDialog(this).builder().setCancelable(true)
				.setMsg(getString(R.string.logion_now))
				.setNegativeButton("否", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton("是", new OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_FINISH");
						Intent loginIntent = new Intent(
								MerchantDetailActivity.this,
								LoginActivity.class);
						AnimationUtil.startforResultAnimation(
								MerchantDetailActivity.this, loginIntent,
								R.anim.transalte_bottom_in, R.anim.keep,
								20);
					}
				}).show();

	}

	/**
	 * Shows a one-button dialog whose button only dismisses it.
	 */
	private void tips(String message) {
		new AlertDialog(MerchantDetailActivity.this).builder().setCancelable(true)
				.setMsg(message).setPositiveButton("知道了", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * A comment-refresh event reloads the whole detail, including the comment counts.
	 */
	@Subscriber(tag = "EVENT_BUS_COMMENT_RESH")
	@Override
	public void updateUser(UserBaseInfo data) {
		getMerchant();
	}

	/**
	 * A payment-success event also reloads the detail from the server.
	 */
	@Subscriber(tag = "EVENT_BUS_PAYOK")
	public void pay_ok(UserBaseInfo data) {
		getMerchant();
	}
}
