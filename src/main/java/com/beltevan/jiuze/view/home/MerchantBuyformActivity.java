/*
 * Shows a store order's payment summary and submits the payment. onCreate binds the views, sets up
 * the item list and requests the price detail for the order id passed in the intent; the reply
 * fills in the shop, items, totals and delivery fee. Edits to the balance and cash coupon fields
 * post an EventBus event that pay_now handles to recompute the amount due, and the pay button
 * sends both amounts. The pay reply either opens MenuPayActivity with its data or refreshes the
 * cached user info and closes the screen, which also closes on the "EVENT_BUS_PAYOK" event that
 * this class itself posts.
 */
package com.beltevan.jiuze.view.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MerchantBuyformBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.zhifubao.PayResult;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MerchantBuyformActivity extends BaseActivity {
	/**
	 * Serves both as the intent extra key the caller must set and as the request body parameter
	 * name, so the order id is forwarded under the same name to both endpoints.
	 */
	public static final String order_id = "order_id";
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;

	@ViewInject(R.id.txt_add_adr)
	TextView txt_add_adr;
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_title)
	TextView bar_title;

	@ViewInject(R.id.listview)
	ListView listview;
	ListAdapter listAdapter;

	/**
	 * Adapter over the order's item rows; it starts with an empty list, so the list view shows
	 * nothing until setDtata hands it the server data.
	 */
	class ListAdapter extends BaseAdapter {

		private List<MerchantBuyformBean.DataEntity.ListEntity> data = new ArrayList<MerchantBuyformBean.DataEntity.ListEntity>();

		public void setData(List<MerchantBuyformBean.DataEntity.ListEntity> data) {
			this.data = data;
			notifyDataSetChanged();
			// Called after notifyDataSetChanged so the height helper works from the new row set.
			ViewUtil.setListViewHeightBasedOnChildren(listview);
		}

		@Override
		public int getCount() {

			return data.size();
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new view gets a Holder injected and stored as its tag, and a
			// reused view returns that same Holder, so only the texts are reset below.
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_merchant_buyforum_layout, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.xiangmu.setText(data.get(position).name);
			// Line amount is unit price times quantity, both parsed from strings; price "12.5" and
			// number "3" show "￥37.5", with no fixed number of decimals.
			holder.jine.setText("￥" + Double.parseDouble(data.get(position).price) * Integer.parseInt(data.get(position).number));
			holder.danjia.setText("￥" + data.get(position).price);
			holder.shuliang.setText(data.get(position).number);
			return convertView;
		}

	}

	/**
	 * Assigned in intial, which runs before any row is built, because getView inflates rows with
	 * it.
	 */
	private LayoutInflater mInflater;

	@ViewInject(R.id.tv_total_money)
	TextView tv_total_money;

	@ViewInject(R.id.tv_need_pay)
	TextView tv_need_pay;

	@ViewInject(R.id.btn_pay)
	TextView btn_pay;

	@ViewInject(R.id.custom_use_mongy)
	TextView custom_use_mongy;
	@ViewInject(R.id.tv_custom_cashquan)
	TextView tv_custom_cashquan;
	@ViewInject(R.id.lv_peisong)
	LinearLayout lv_peisong;
	@ViewInject(R.id.custom_peisong_money)
	TextView custom_peisong_money;

	@ViewInject(R.id.scrllview)
	ScrollView scrllview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_buyform_layout);
		// Injection must come first, since intial and every later step use the bound views.
		ViewUtils.inject(this);
		intial();
		getData();
	}

	/**
	 * Loads the order's price detail; the loading dialog is handed to HttpMethodUtil, and an empty
	 * fail callback leaves the scroll view in whatever state it had.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		params.addBodyParameter(order_id, getIntent().getStringExtra(order_id));
		Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(this, "api/store/payPriceDetail", params, dialog, new HttpMethodUtil.DataCallBack() {

			@Override
			public void returnMessage(String message) {
				// The content is made visible only once a reply has arrived.
				scrllview.setVisibility(View.VISIBLE);
				merchantBuyformBean = new Gson().fromJson(message, MerchantBuyformBean.class);
				setDtata(merchantBuyformBean);
			}

			@Override
			public void fail(boolean isFail) {

			}
		});

	}

	/**
	 * Stays null until getData's reply; pay and pay_now read its totals, and the watchers that
	 * trigger pay_now are attached only after it is set.
	 */
	private MerchantBuyformBean merchantBuyformBean;

	private void setDtata(MerchantBuyformBean merchantBuyformBean) {
		tv_name.setText(merchantBuyformBean.data.shopname);
		txt_add_adr.setText(merchantBuyformBean.data.shopaddress);
		tv_total_money.setText(merchantBuyformBean.data.totalPrice);
		// Initial amount due is goods total plus delivery fee, shown with grouping: total "1234.5"
		// and fare "10" display "1,244.50".
		double need_pay = Double.parseDouble(merchantBuyformBean.data.totalPrice) + Double.parseDouble(merchantBuyformBean.data.farePrice);
		DecimalFormat df = new DecimalFormat("###,##0.00");
		tv_need_pay.setText("" + df.format(need_pay));
		// The hints show the available balance and coupon amounts, which pay later uses as upper
		// limits for what the user types.
		custom_use_mongy.setHint(getString(R.string.custom_use_mongy, merchantBuyformBean.data.balancePrice));
		custom_use_mongy.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable edit) {
				// Any edit, including clearing the field, triggers a recomputation of the amount
				// due through pay_now.
				EventBus.getDefault().post(new Payprice(), "EVENT_BUS_BUYFORM_PRICE");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
							int count) {

			}
		});
		tv_custom_cashquan.setHint(getString(R.string.tv_custom_cashquan, merchantBuyformBean.data.cashcouponPrice));
		tv_custom_cashquan.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable edit) {
				EventBus.getDefault().post(new Payprice(), "EVENT_BUS_BUYFORM_PRICE");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
							int count) {

			}
		});

		tv_name.setText(merchantBuyformBean.data.shopname);
		listAdapter.setData(merchantBuyformBean.data.list);
		// The delivery row is shown only for type "1"; for other types it keeps the layout's
		// visibility, although the fare is still added to the total above.
		if (merchantBuyformBean.data.type.equals("1")) {
			lv_peisong.setVisibility(View.VISIBLE);
			custom_peisong_money.setText(merchantBuyformBean.data.farePrice);
		}


	}

	private void intial() {
		bar_title.setText(R.string.merchant_buy_form);
		mInflater = LayoutInflater.from(this);
		listAdapter = new ListAdapter();
		listview.setAdapter(listAdapter);
		bar_right_button.setVisibility(View.GONE);


	}

	class Holder {
		@ViewInject(R.id.xiangmu)
		TextView xiangmu;
		@ViewInject(R.id.shuliang)
		TextView shuliang;
		@ViewInject(R.id.danjia)
		TextView danjia;
		@ViewInject(R.id.jine)
		TextView jine;
	}

	@OnClick({R.id.bar_left_button, R.id.btn_pay })
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bar_left_button:
				finish();
				break;
			case R.id.btn_pay:
				pay();
				break;
			default:
				break;
		}
	}

	/**
	 * Validates the two entered amounts, then submits the payment; each check that fails returns
	 * before any request is sent.
	 */
	private void pay() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		params.addBodyParameter(order_id, getIntent().getStringExtra(order_id));


		double yue_mongy = 0;
		double cash_mongy = 0;

		// no grouping separator, the formatted values are parsed back as doubles
		DecimalFormat df = new DecimalFormat("#####0.00");
		// Text that is not a number, such as a lone "." or "-", gets the same warning as a wrong amount.
		try {
			// Empty fields count as zero; a value like "3.456" is rounded to 3.46 before it is
			// subtracted.
			if (!TextUtils.isEmpty(custom_use_mongy.getText().toString())) {
				yue_mongy = Double.parseDouble(custom_use_mongy.getText().toString());
				yue_mongy = Double.parseDouble(df.format(yue_mongy));
			}
			if (!TextUtils.isEmpty(tv_custom_cashquan.getText().toString())) {
				cash_mongy = Double.parseDouble(tv_custom_cashquan.getText().toString());
				cash_mongy = Double.parseDouble(df.format(cash_mongy));
			}
		} catch (NumberFormatException e) {
			tips();
			return;
		}
		// With total 100, fare 10, balance 60 and coupon 50.01 the result is -0.01, so the warning
		// dialog shows and nothing is sent.
		double need_pay = Double.parseDouble(merchantBuyformBean.data.totalPrice) + Double.parseDouble(merchantBuyformBean.data.farePrice) - yue_mongy - cash_mongy;
		if (Double.parseDouble(df.format(need_pay)) < 0) {
			tips();
		} else {

			if (TextUtils.isEmpty(custom_use_mongy.getText().toString())) {
				params.addBodyParameter("balancePrice", "0");

			} else {
				// This limit check uses the raw text rather than the rounded value, and the raw
				// text is also what is sent to the server.
				if (Double.parseDouble(custom_use_mongy.getText().toString()) > Double.parseDouble(merchantBuyformBean.data.balancePrice)) {
					showToast("输入的余额有误");
					return;
				}
				params.addBodyParameter("balancePrice", custom_use_mongy.getText().toString());
			}
			if (TextUtils.isEmpty(tv_custom_cashquan.getText().toString())) {
				params.addBodyParameter("cashcouponPrice", "0");

			} else {
				if (Double.parseDouble(tv_custom_cashquan.getText().toString()) > Double.parseDouble(merchantBuyformBean.data.cashcouponPrice)) {
					showToast("输入的现金券有误");
					return;
				}
				params.addBodyParameter("cashcouponPrice", tv_custom_cashquan.getText().toString());
			}
			Dialog dialog = DialogUtil.loadingDialog(this, null, false);
			new HttpMethodUtil(this, "api/store/pay", params, dialog, new HttpMethodUtil.DataCallBack() {

				@Override
				public void returnMessage(String message) {
					try {
						JSONObject obj = new JSONObject(message);
						// The nested "data" string decides the next step: an empty string means
						// the payment is complete, anything else is passed to MenuPayActivity.
						String mdata = obj.getJSONObject("data").getString("data");

						// Posted in both branches, before the next screen opens or the user
						// refresh starts.
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_USER_RESH");
						if (mdata.equals("")) {
							getUserData(getUser_2().token);
						} else {
							Intent i = new Intent(MerchantBuyformActivity.this, MenuPayActivity.class);
							i.putExtra("data", mdata);
							startActivity(i);
						}

					} catch (JSONException e) {

					}
				}

				@Override
				public void fail(boolean isFail) {


				}
			});
		}
	}

	/**
	 * Refreshes the user record after a completed payment; no loading dialog is passed, so this
	 * request shows no progress.
	 */
	private void getUserData(String token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", token);

		new HttpMethodUtil(this, "api/user/detail", params, null, new HttpMethodUtil.DataCallBack() {

			@Override
			public void returnMessage(String message) {
				try {
					JSONObject obj = new JSONObject(message);
					String userinfo = obj.getJSONObject("data").toString();
					// The whole "data" object is cached as JSON text under "UserBaseInfo" before
					// the events are posted, so their handlers can read the updated record.
					mCache.put("UserBaseInfo", userinfo);
					EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_withdrawals");
					Toast.makeText(MerchantBuyformActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// This post also reaches pay_ok on this screen, which calls finish a second
					// time.
					EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
					finish();
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail(boolean isFail) {

			}
		});
	}

	/**
	 * Closes this screen whenever "EVENT_BUS_PAYOK" is posted, whether by this class or by any
	 * other poster of that tag.
	 */
	@Subscriber(tag = "EVENT_BUS_PAYOK")
	public void pay_ok(UserBaseInfo user) {
		finish();
	}
	/**
	 * Recomputes the amount due on each field edit with the same parsing and rounding as pay; the
	 * Payprice argument's fields are not read.
	 */
	@Subscriber(tag = "EVENT_BUS_BUYFORM_PRICE")
	public void pay_now(Payprice payprice){
		double yue_mongy = 0;
		double cash_mongy = 0;

		DecimalFormat df = new DecimalFormat("#####0.00");
		try {
			if (!TextUtils.isEmpty(custom_use_mongy.getText().toString())) {
				// Non-numeric input such as a lone "." makes parseDouble throw NumberFormatException
				// here; it shows the warning and leaves the amount due as it was.
				yue_mongy = Double.parseDouble(custom_use_mongy.getText().toString());
				yue_mongy = Double.parseDouble(df.format(yue_mongy));
			}
			if (!TextUtils.isEmpty(tv_custom_cashquan.getText().toString())) {
				cash_mongy = Double.parseDouble(tv_custom_cashquan.getText().toString());
				cash_mongy = Double.parseDouble(df.format(cash_mongy));
			}
		} catch (NumberFormatException e) {
			tips();
			return;
		}
		double need_pay = Double.parseDouble(merchantBuyformBean.data.totalPrice) + Double.parseDouble(merchantBuyformBean.data.farePrice) - yue_mongy - cash_mongy;
		// The check runs on the rounded value, so -0.001 formats as "-0.00", parses as -0.0 and is
		// not below zero.
		if (Double.parseDouble(df.format(need_pay)) < 0) {
			tips();
		} else {
			// Math.abs turns that -0.00 case into "0.00"; unlike setDtata, this format has no
			// grouping separator.
			tv_need_pay.setText(getString(R.string.totalPrice, df.format(Math.abs(need_pay))));
		}

	}
	/**
	 * Event type for the "EVENT_BUS_BUYFORM_PRICE" tag; instances are created empty by the text
	 * watchers.
	 */
	class Payprice {
		private double price;

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}
	}
	/**
	 * Shared warning for unparsable or negative amounts; the dialog can be dismissed and its
	 * button takes no further action.
	 */
	private void tips() {

		new AlertDialog(MerchantBuyformActivity.this).builder()
						.setCancelable(true).setMsg("输入支付金额有误")
						.setPositiveButton("知道了", new View.OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						}).show();

	}


	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Handles SDK_PAY_FLAG messages whose obj must be the result String; other message codes,
	 * including SDK_CHECK_FLAG, fall to the default branch and are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					payResult.getResult();

					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {

						// Success mirrors the tail of getUserData without its cache update: toast,
						// post "EVENT_BUS_PAYOK", finish.
						Toast.makeText(MerchantBuyformActivity.this, "支付成功", Toast.LENGTH_SHORT).show();

						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
						finish();
					} else {
						// "8000"代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							// Pending and failed results only show a toast and leave the screen
							// open, so the user can try again.
							Toast.makeText(MerchantBuyformActivity.this, "支付结果确认中",
											Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							Toast.makeText(MerchantBuyformActivity.this, "支付失败",
											Toast.LENGTH_SHORT).show();

						}
					}
					break;
				}
				default:
					break;
			}
		}

	};

}
