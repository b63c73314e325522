/*
 * Shows the signed-in user's orders as a pull-to-refresh list, fetched from api/store/orderLists
 * ten per page with the token parsed from the cached UserBaseInfo JSON. Pulling down reloads page
 * 1 and replaces the list, while pulling up requests the next page and appends it. current_page is
 * shared between the refresh listener and the response callback. Tapping a row remembers its index
 * and opens the order detail. Event-bus notices for a deleted or paid order remove that remembered
 * row, and a login notice rebuilds the list from page 1.
 */
package com.beltevan.jiuze.view.fragment;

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
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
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
import java.util.List;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.Subscriber;

/*
 * 表单
 */
public class BuyFormFragment extends BaseFragment {
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pull_refresh_list;
	@ViewInject(R.id.fail_layout)
	View fail_layout;
	@ViewInject(R.id.nodata_layout)
	View nodata_layout;
	private LayoutInflater mInflater;
	private SimpleDateFormat sdf;
	ListAdapter listAdapter;
	ListView listView;
	private int current_page = 1;
	private Merchant merchantDetail;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_buyform_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	/**
	 * Sets up the header, the date format and a fresh adapter with its refresh listener. It is
	 * called again from login_refresh, which replaces any earlier adapter and its rows.
	 */
	private void intial() {
		bar_left_button.setVisibility(View.GONE);
		bar_right_button.setVisibility(View.GONE);
		sdf = new SimpleDateFormat(getString(R.string.dateformat48));
		bar_title.setText(getString(R.string.mine_buy_form));
		// 初始化pull_refresh_list
		listAdapter = new ListAdapter();
		mInflater = LayoutInflater.from(getActivity());
		listView = pull_refresh_list.getRefreshableView();
		listView.setAdapter(listAdapter);
		ViewTool.setListView(pull_refresh_list, getActivity());
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always restarts from page 1, so the callback replaces the adapter data
				// instead of appending.
				current_page = 1;
				getData(current_page);
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request is sent and lowered again if the request
				// fails, so the next pull asks for the same page.
				current_page++;
				getData(current_page);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		intial();
		getData(current_page);
	}

	@Override
	protected UserBaseInfo getUser() {
		final ACache mCache = ACache.get(getActivity());
		String result = mCache.getAsString("UserBaseInfo");
		return new Gson().fromJson(result, UserBaseInfo.class);

	}

	/**
	 * Sends the token, the page number and a fixed page size of 10 as body parameters, with a
	 * loading dialog passed to HttpMethodUtil alongside the request.
	 */
	private void getData(int c_page) {

		RequestParams requestParams = new RequestParams();
		String userToke = getUser().token;
		requestParams.addBodyParameter("userToken", userToke);
		requestParams.addBodyParameter("page", c_page + "");
		requestParams.addBodyParameter("pageSize", "10");
		Dialog progressDialog = DialogUtil.loadingDialog(getActivity(),
				"请稍候", false);
		new HttpMethodUtil(getActivity(), "api/store/orderLists",
				requestParams, progressDialog,
				new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String data) {
						// Ends the refresh animation first, whatever the response holds.
						pull_refresh_list.onRefreshComplete();
						Gson gson = new Gson();
						BuyformBean buyformBean = gson.fromJson(data,
								BuyformBean.class);

						// 设置pull的刷新方式
						if (buyformBean.paging.totalCount == 0) {
							pull_refresh_list
									.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast(R.string.no_more_data);
						} else {
							pull_refresh_list
									.setMode(PullToRefreshBase.Mode.BOTH);
						}
						// The check reads the field current_page at response time, not the c_page
						// argument. Page 1 replaces the rows and any later page is appended.
						if (current_page == 1) { // 首次刷新
							listAdapter.setData(buyformBean.data);
						} else {
							listAdapter.setAllData(buyformBean.data);
						}

					}

					@Override
					public void fail(boolean fail) {
						pull_refresh_list.onRefreshComplete();
						// Page 1 is never lowered, so current_page stays at least 1.
						if (current_page > 1) {
							current_page--;
						}
					}
				});

	}

	class ListAdapter extends BaseAdapter {
		private List<BuyformBean.DataEntity> data = new ArrayList<BuyformBean.DataEntity>();

		/**
		 * Keeps the given list itself as the backing list, so a later setAllData appends into it.
		 */
		public void setData(List<BuyformBean.DataEntity> data) {
			this.data = data;
			this.notifyDataSetChanged();
		}
		/**
		 * A null or empty page adds nothing but still refreshes the view.
		 */
		public void setAllData(List<BuyformBean.DataEntity> data) {
			if (data != null && data.size() > 0) {
				this.data.addAll(data);
			}
			this.notifyDataSetChanged();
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
		class Holder {
			@ViewInject(R.id.tv_time)
			TextView tv_time;
			@ViewInject(R.id.iv_kinds)
			ImageView iv_kinds;
			@ViewInject(R.id.tv_totalprice)
			TextView tv_totalprice;
			@ViewInject(R.id.tv_name)
			TextView tv_name;
			@ViewInject(R.id.tv_address)
			TextView tv_address;
		}
		
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// A new row view is inflated only when none is recycled. The injected Holder is kept
			// as the view's tag for reuse.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_booking_layout,
						null);
				ViewUtils.inject(holder, convertView);

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv_name.setText(data.get(position).shopname);
			// createtime is in seconds and is turned into milliseconds for the formatter, e.g.
			// "1500000000" becomes 1500000000000.
			long booktime = Long.parseLong(data.get(position).createtime) * 1000;
			String time = sdf.format(booktime);
			holder.tv_time.setText(time);
			holder.tv_address.setText(data.get(position).shopaddress);
			switch (data.get(position).type) {
			case "0":// 表单
				holder.iv_kinds.setImageResource(R.drawable.img_buyform_mine);
				break;
			case "1":// 外卖
				holder.iv_kinds.setImageResource(R.drawable.img_delivery_mine);
				break;
			case "2":// 预约
				holder.iv_kinds.setImageResource(R.drawable.img_book_mine);
				break;

			default:
				break;
			}
			DecimalFormat df = new DecimalFormat("###,##0.00");
			// The shown total is total price plus fare minus cash coupon minus balance. For
			// example, 100 + 5 - 10 - 20 = 75, which is shown as "75.00", and 1234.5 is shown as
			// "1,234.50".
			double jiuze_total = Double.parseDouble(data.get(position).totalprice)
					+ Double.parseDouble(data.get(position).fareprice)
					- Double.parseDouble(data.get(position).cashcouponprice)
					- Double.parseDouble(data.get(position).balanceprice);
			holder.tv_totalprice.setText(getString(R.string.totalPrice,
					df.format(jiuze_total)));
			

			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records the tapped index so that the delete and pay notices know which row
					// to remove.
					my_positoin=position;
					BuyformBean.DataEntity dataEntity=data.get(position);
					Intent intent=new Intent(getActivity(), BookingCheckActivity.class);
					intent.putExtra("buyform_mervhant", dataEntity);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	/**
	 * Index of the row tapped last. Both delete_ok and payok remove this position from the
	 * adapter's list.
	 */
	int my_positoin=0;
// 更新通知
	@Subscriber(tag = "EVENT_BUS_GETURL_deleteOrder")
	public void delete_ok(UserBaseInfo userBaseInfo) {
		listAdapter.data.remove(my_positoin);
		listAdapter.notifyDataSetChanged();
	}

	// 更新通知
		@Subscriber(tag = "EVENT_BUS_PAYOK")
		public void payok(UserBaseInfo userBaseInfo) {
			listAdapter.data.remove(my_positoin);
			listAdapter.notifyDataSetChanged(); 
		}

	// 更新通知
	@Subscriber(tag = "EVENT_BUS_LOGINRREFRESH")
	public void login_refresh(UserBaseInfo user) {
		// Resets to page 1 and rebuilds the adapter before reloading, so rows from the previous
		// user are dropped.
		current_page = 1;
		intial();
		getData(current_page);
	}
}
