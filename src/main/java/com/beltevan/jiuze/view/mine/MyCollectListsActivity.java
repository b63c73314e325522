/*
 * Lists the merchants the user has collected, ten per page, in a pull-to-refresh list. Pulling
 * down resets current_page to 1 and reloads, while pulling up increments it and asks for the next
 * page. Both go through getData, which sends the token, the current location, the page and the
 * page size. The response callback switches among the list, a no-data view and a failure view, and
 * uses current_page to decide whether to replace or extend the adapter's data. An event bus
 * message also resets to page 1 and reloads.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MerchantItemAdapter;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MyCollectListsActivity extends BaseActivity{
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.fail_layout)
	View fail_layout;
	@ViewInject(R.id.nodata_layout)
	View nodata_layout;
	
	/**
	 * Receives page 1 through setData and each later page through setAllData.
	 */
	private MerchantItemAdapter shopadater;
	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pull_refresh_list;
	private ListView listView;
	
	private Merchant merchantDetail;
	/**
	 * Shared state: the pull callbacks change it before calling getData, and the response callback
	 * reads it, not the page argument, to decide between the first-page and later-page handling.
	 */
	private int current_page = 1;
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_commentlist);
		ViewUtils.inject(this);
		initHeaderBar();
		getData(current_page);
	}
	
	private void initHeaderBar() {
		listView = pull_refresh_list.getRefreshableView();
		ViewTool.setListView(pull_refresh_list, this);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset before fetching so that the response is treated as a first page and
				// replaces the adapter contents.
				current_page = 1;
				getData(current_page);
				// Formats the current date and time into a short label shown as the last-updated
				// text in the pull-down header.
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(label);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so from page 2 a pull up asks the server for
				// page 3.
				current_page++;
				getData(current_page);
				// The pull-up footer shows no last-updated text.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}

		});
		merchantDetail = (Merchant) getIntent().getSerializableExtra("data");
		shopadater = new MerchantItemAdapter(this);
		listView.setAdapter(shopadater);
		(
				(TextView) findViewById(R.id.bar_title)).setText(R.string.my_collect);
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
		bar_left_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData(int page) {
		RequestParams params = new RequestParams();
		Dialog dialog = DialogUtil.loadingDialog(MyCollectListsActivity.this, null, false);
		params.addBodyParameter("userToken", getUser_2().token);
		params.addBodyParameter("lat",""+getMyLocation().getLat());
		params.addBodyParameter("lng", ""+getMyLocation().getLng());
		params.addBodyParameter("page", ""+page);
		// The page size is fixed at 10 and matches the paging done by the pull callbacks.
		params.addBodyParameter("pageSize", "10");
		new HttpMethodUtil(MyCollectListsActivity.this, "api/store/myCollectLists", params, dialog, new  HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String json) {
				try {
				
					// Refreshing is stopped before parsing, so the spinner ends even if the JSON
					// below throws.
					pull_refresh_list.onRefreshComplete();
					JSONObject jsonObject = new JSONObject(json);
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					List<Merchant> merchantList = new ArrayList<>();
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each array element is converted back to text and deserialised on its
							// own into a Merchant.
							Merchant info = new Gson().fromJson(jsonArray.get(i).toString(),
									Merchant.class);
							merchantList.add(info);
						}
					}
					// 如果是空数据的话，会直接提醒已到尽头了
					if (merchantList.size() == 0) {
						showToast(R.string.no_more_data);
						// Only an empty first page swaps the list for the no-data view; an empty
						// later page keeps the items already shown.
						if (current_page == 1) {
							nodata_layout.setVisibility(View.VISIBLE);
							fail_layout.setVisibility(View.GONE);
							pull_refresh_list.setVisibility(View.GONE);
						}
						return;
					}
					// Both branches make the list visible and hide the no-data and failure views,
					// so a successful load clears an earlier failure screen.
					if (current_page == 1) {
						shopadater.setData(merchantList);
						nodata_layout.setVisibility(View.GONE);
						fail_layout.setVisibility(View.GONE);
						pull_refresh_list.setVisibility(View.VISIBLE);
					} else {
						shopadater.setAllData(merchantList);
						nodata_layout.setVisibility(View.GONE);
						fail_layout.setVisibility(View.GONE);
						pull_refresh_list.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

			@Override
			public void fail(boolean isFail) {
				pull_refresh_list.onRefreshComplete();
				// Only a true isFail shows the failure view; false just ends the refresh
				// animation.
				if (isFail) {
					fail_layout.setVisibility(View.VISIBLE);
					nodata_layout.setVisibility(View.GONE);
					pull_refresh_list.setVisibility(View.GONE);
				}
			
		}
	});
		
	}
	@Override
	@Subscriber(tag = "EVENT_BUS_COOLECTLIST")
	public void updateUser(UserBaseInfo user) {
		// Another screen signals a change in the collections, and the list reloads from page 1 so
		// the adapter is replaced rather than extended.
		current_page = 1;
		getData(current_page);

	}
}
