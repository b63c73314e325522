/*
 * Shows the current lucky draw: its title, its time and a list of winners. `getData` fetches
 * "api/other/luckdraw" on create and on every pull-down, parses the reply with Gson into
 * `LuckedBean`, fills the header and hands the winner list to `LuckedAdapter`. Pull-to-refresh
 * works only from the top, and each reply or failure calls `onRefreshComplete` to end the refresh
 * animation.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.MyListView;
import com.beltevan.jiuze.pojo.LuckedBean;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LuckdrawActivity extends BaseActivity {

	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_time)
	TextView tv_time;
	@ViewInject(R.id.listview_recommond)
	MyListView listview_recommond;
	@ViewInject(R.id.ly_content)
	View ly_content;
	/**
	 * Created in `intial()`, which must run before any `getData` reply arrives.
	 */
	LuckedAdapter luckedAdapter;
	@ViewInject(R.id.pull_refresh_scrollview)
	PullToRefreshScrollView pull_refresh_scrollview;
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;

	private int current_page = 1; //当前页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luckdraw_layout);
		ViewUtils.inject(this);
		// `intial` runs first because the reply callback uses the adapter and the scroll view it
		// sets up.
		intial();
		getData();
	}

	private void intial() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.lucky);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
		ImageButton rightbutton = (ImageButton) findViewById(R.id.bar_right_button2);// 更多
		rightbutton.setVisibility(View.GONE);

		bar_left_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		luckedAdapter = new LuckedAdapter(this);
		listview_recommond.setAdapter(luckedAdapter);

		// 下拉刷新
		ViewTool.setListView(pull_refresh_scrollview, this);
		// `PULL_FROM_START` limits refresh to pulling down, which is why `onPullUpToRefresh` is
		// empty.
		pull_refresh_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				getData();
				// Date and time, both abbreviated, are set as the last-updated label on the top
				// loading layout only ((true, false) = start, not end).
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		});

	}

	private void getData() {
		// Each call, including each pull-down, opens its own non-cancelable loading dialog.
		Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(this, "api/other/luckdraw",
				null, progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String string) {
						// Made visible first, then hidden again below if the reply has no `data`.
						ly_content.setVisibility(View.VISIBLE);
						// Expects data, title, createtime and list; without a data object (no
						// current draw) nothing is shown.
						LuckedBean luckedBean = new Gson().fromJson(string, LuckedBean.class);
						if (luckedBean.data == null) {
							ly_content.setVisibility(View.GONE);
							pull_refresh_scrollview.onRefreshComplete();
							return;
						}
						tv_title.setText(luckedBean.data.title);
						SimpleDateFormat sdf=new SimpleDateFormat(getString(R.string.dateformat3));
						// `createtime` is read as seconds in a string and scaled to milliseconds
						// for `SimpleDateFormat`, e.g. "1500000000" becomes 1500000000000.
						long createtime = Long.parseLong(luckedBean.data.createtime)*1000;
						String time = sdf.format(createtime);
						tv_time.setText(getString(R.string.luck_time,time));
						// The list is replaced, not appended, so each refresh shows only the
						// latest winners.
						luckedAdapter.setData(luckedBean.data.list);
						pull_refresh_scrollview.onRefreshComplete();
					}

					@Override
					public void fail(boolean failfTag) {
						pull_refresh_scrollview.onRefreshComplete();
					}

				});
	}

	class LuckedAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list so `getCount` returns 0 before the first reply.
		 */
		private List<LuckedBean.DataEntity.ListEntity> data = new ArrayList<LuckedBean.DataEntity.ListEntity>();
		private LayoutInflater mInflater;
		private Context context;
		SimpleDateFormat sdf;

		public LuckedAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			// One formatter using the `dateformat4` pattern is shared by all rows, formatting only
			// on the UI thread in `getView`.
			sdf = new SimpleDateFormat(getString(R.string.dateformat4));
		}

		/**
		 * Removes by position and redraws at once; the position must be within 0..size-1.
		 */
		public void delete(int position) {
			data.remove(position);
			notifyDataSetChanged();
		}

		public void setData(List<LuckedBean.DataEntity.ListEntity> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		/**
		 * Appends instead of replacing; null or empty input changes nothing but still triggers a
		 * redraw.
		 */
		public void setAllData(List<LuckedBean.DataEntity.ListEntity> data) {
			if (data != null && data.size() > 0) {
				this.data.addAll(data);
			}
			notifyDataSetChanged();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// The row is inflated and injected only once; recycled rows reuse the `Holder` stored
			// in the view's tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_lucked_layout,
						null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The same seconds-to-milliseconds scaling as the header, applied per winner.
			long createtime = Long.parseLong(data.get(position).createtime) * 1000;
			String time = sdf.format(createtime);
			// `lucked_content` is filled with nickname, formatted time and cash, in that argument
			// order.
			holder.tv_content.setText(getString(R.string.lucked_content,data.get(position).nickname,time,data.get(position).cash));

			return convertView;
		}

		class Holder {
			@ViewInject(R.id.tv_content)
			TextView tv_content;
		}
	}
}
