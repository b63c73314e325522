/*
 * Shows a shop's orders, fetched page by page from api/store/shopOrderLists using the intent extra
 * "mer_id" and the token of the cached user. Pull-down reloads page 1 and pull-up fetches the next
 * page; the response either replaces or appends rows in the inner ListAdapter. Each row shows the
 * shop name, order time, address, a type icon and a computed payable total. Tapping a row records
 * its position and opens BookingCheckActivity. A later EVENT_BUS_GETURL_deleteOrder event removes
 * the row at that recorded position, and EVENT_BUS_PAYOK reloads from page 1.
 */
package com.beltevan.jiuze.view.nearby;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.view.mine.BookingCheckActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.Subscriber;

public class MerBuyFormActivity extends BaseActivity {
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pull_refresh_list;
	@ViewInject(R.id.nodata_layout)
	View nodata_layout;

	@ViewInject(R.id.fail_layout)
	View fail_layout;
	private LayoutInflater mInflater;

	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;

	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;

	@ViewInject(R.id.bar_title)
	TextView bar_title;
	private int current_page = 1;
	ListView listView;
	ListAdapter listAdapter;
	private SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_buyform_layout);
		ViewUtils.inject(this);
		intial();
		// Must follow intial, because the request callback uses listAdapter and the row rendering
		// uses sdf and mInflater, all created there.
		getData(current_page);
	}

	private void intial() {
		bar_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar_right_button.setVisibility(View.GONE);
		// One formatter, built from a resource pattern, is reused by every getView call.
		sdf = new SimpleDateFormat(getString(R.string.dateformat48));
		bar_title.setText(getString(R.string.mine_buy_form));
		listAdapter = new ListAdapter();
		// Must be set before the list draws any rows, since getView inflates with it.
		mInflater = LayoutInflater.from(this);
		listView = pull_refresh_list.getRefreshableView();
		listView.setAdapter(listAdapter);
		ViewTool.setListView(pull_refresh_list, this);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				current_page = 1;
				getData(current_page);
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				current_page++;
				getData(current_page);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}
		});
	}

	@Override
	protected UserBaseInfo getUser_2() {
		// Re-reads and parses the JSON cached under "UserBaseInfo" on every call, so each request
		// uses the token cached at that moment.
		String result = ACache.get(this).getAsString("UserBaseInfo");
		return new Gson().fromJson(result, UserBaseInfo.class);
	}

	private void getData(int page) {
		RequestParams requestParams = new RequestParams();
		String userToke = getUser_2().token;
		requestParams.addBodyParameter("userToken", userToke);
		requestParams.addBodyParameter("page", "" + page);
		requestParams.addBodyParameter("pageSize", "10");

		getIntent().getStringExtra("mer_id");
		// The shop id comes from the "mer_id" extra, the same key as the mer_id constant below.
		requestParams.addBodyParameter("id", getIntent().getStringExtra("mer_id"));
		Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
		new HttpMethodUtil(this, "api/store/shopOrderLists", requestParams, progressDialog,
				new HttpMethodUtil.DataCallBack() {
					@Override
					public void returnMessage(String data) {
						pull_refresh_list.onRefreshComplete();
						BuyformBean buyformBean = new Gson().fromJson(data, BuyformBean.class);
						// An empty page turns off pull-up so no further pages are requested; any
						// rows re-enable both directions.
						if (buyformBean.data.size() == 0) {
							pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast(R.string.no_more_data);
						} else {
							pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// Page 1 replaces the adapter list with the response list, and any later
						// page is appended to it.
						if (current_page == 1) {
							listAdapter.setData(buyformBean.data);
						} else {
							listAdapter.setAllData(buyformBean.data);
						}

					}

					@Override
					public void fail(boolean fail) {
						// Ends the refresh spinner and undoes the pull-up increment, so the next
						// pull-up asks for the same page again; a failure on page 3 leaves the
						// counter at 2. Page 1 is never lowered.
						pull_refresh_list.onRefreshComplete();
						if (current_page > 1) {
							current_page--;
						}
					}
				});
	}

	public static final String mer_id = "mer_id";

	class Holder {
		@ViewInject(R.id.iv_kinds)
		ImageView iv_kinds;

		@ViewInject(R.id.tv_name)
		TextView tv_name;

		@ViewInject(R.id.tv_time)
		TextView tv_time;

		@ViewInject(R.id.tv_address)
		TextView tv_address;

		@ViewInject(R.id.tv_totalprice)
		TextView tv_totalprice;
	}

	class ListAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list so getCount works before the first response. setData swaps in
		 * the response list, and later setAllData calls append to that list.
		 */
		private java.util.List<BuyformBean.DataEntity> data = new ArrayList<BuyformBean.DataEntity>();

		public void setData(java.util.List<BuyformBean.DataEntity> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public void setAllData(java.util.List<BuyformBean.DataEntity> data) {
			// A null or empty page leaves the rows unchanged but still notifies the list.
			if (data != null && data.size() > 0)
				this.data.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			Holder holder = null;
			// A new row gets a Holder filled by injection and stored as the view tag. A recycled
			// row reuses its tag, so every field must be set again below.
			if (view == null) {
				holder = new Holder();
				view = mInflater.inflate(R.layout.item_booking_layout, null);
				ViewUtils.inject(holder, view);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			holder.tv_name.setText(data.get(position).shopname);
			// createtime holds seconds as a string, and multiplying by 1000 gives milliseconds for
			// the formatter; "60" becomes 60000.
			long booktime = Long.parseLong(data.get(position).createtime) * 1000;
			String time = sdf.format(booktime);
			holder.tv_time.setText(time);
			holder.tv_address.setText(data.get(position).shopaddress);
			// Types "2", "1" and "0" each pick an icon. Any other value sets nothing, so a
			// recycled row keeps the icon it had before.
			switch (data.get(position).type) {
				case "2":
					holder.iv_kinds.setImageResource(R.drawable.img_book_mine);
					break;
				case "1":
					holder.iv_kinds.setImageResource(R.drawable.img_delivery_mine);
					break;
				case "0":
					holder.iv_kinds.setImageResource(R.drawable.img_buyform_mine);
					break;
			}
			// Groups thousands and always shows two decimals; 1234.5 is shown as "1,234.50".
			DecimalFormat df = new DecimalFormat("###,##0.00");
			// Payable amount is totalprice plus fareprice, minus cashcouponprice and balanceprice;
			// each must parse as a double. For example, 100 + 10 − 20 − 5 = 85, shown as "85.00".
			double jiuze_total = Double.parseDouble(data.get(position).totalprice) + Double.parseDouble(data.get(position).fareprice) -
					Double.parseDouble(data.get(position).cashcouponprice) - Double.parseDouble(data.get(position).balanceprice);
			holder.tv_totalprice.setText(getString(R.string.totalPrice, df.format(jiuze_total)));

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped row so delete_ok knows which entry to remove when the
					// delete event arrives.
					my_positoin = position;
					BuyformBean.DataEntity dataEntity = data.get(position);
					Intent intent = new Intent(MerBuyFormActivity.this, BookingCheckActivity.class);
					intent.putExtra("buyform_mervhant", dataEntity);
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Shared between the row click listener and delete_ok; stays 0 until a row is tapped.
	 */
	int my_positoin = 0;

	@Subscriber(tag = "EVENT_BUS_GETURL_deleteOrder")
	public void delete_ok(UserBaseInfo userBaseInfo) {
		// Removes the entry at the last tapped position directly from the adapter's list, then
		// redraws without a new request.
		listAdapter.data.remove(my_positoin);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Reloads from page 1, so the response replaces every row and reflects the paid order.
	 */
	@Subscriber(tag = "EVENT_BUS_PAYOK")
	public void payok_refresh(UserBaseInfo user) {
		current_page = 1;
		getData(current_page);
	}
}
