/*
 * Shows a paged list of comments for the merchant passed in the intent extra "data". Pulling down
 * reloads page 1 and pulling up asks for the next page. Each request goes through getData to
 * api/store/commentLists, and its callback either replaces or appends rows depending on
 * current_page, switching between the list, the no-data layout and the failure layout.
 * current_page is shared by the refresh listeners, the retry click, the event-bus handler and the
 * response callback, which reads it when the response arrives rather than when the request was
 * sent. The header edit button opens PostCommentActivity, but only while the merchant's flag
 * allows comments and the merchant's uid differs from the current user's.
 */
package com.beltevan.jiuze.view.nearby;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.CommentItemAdapter;
import com.beltevan.jiuze.pojo.Comment;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.home.PostCommentActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class CommentsActivity extends BaseActivity {
	private static final String TAG = "CommentsActivity";

	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;

	@ViewInject(R.id.pull_refresh_list)
	PullToRefreshListView pull_refresh_list;

	ListView listView;

	@ViewInject(R.id.fail_layout)
	View fail_layout;

	@ViewInject(R.id.nodata_layout)
	View nodata_layout;

	// 列表默认显示为第一页
	private int current_page = 1;
	private CommentItemAdapter itemAdapter;
	private Merchant merchantDetail;
	private ImageButton rightbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_nearby_commentlist);
		ViewUtils.inject(this);
		initHeaderBar();
		// Must run after initHeaderBar, because getData dereferences merchantDetail and the
		// callback fills itemAdapter, and both are set there.
		getData(current_page);
	}

	/**
	 * 初始化头部导航
	 */
	private void initHeaderBar() {
		listView = pull_refresh_list.getRefreshableView();
		ViewTool.setListView(pull_refresh_list, this);
		pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to page 1 makes the response callback replace the adapter contents
				// instead of appending.
				current_page = 1;
				getData(current_page);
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
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter is raised before the request, so the callback sees a value above 1
				// and appends the new rows through setAllData.
				current_page++;
				getData(current_page);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
			}
		});
		// The intent must carry a Merchant under "data", since the visibility checks below and
		// every getData call read its fields.
		merchantDetail = (Merchant) getIntent().getSerializableExtra("data");
		itemAdapter = new CommentItemAdapter(this, getUser_2());
		listView.setAdapter(itemAdapter);

		((TextView) findViewById(R.id.bar_title)).setText(R.string.comment);

		rightbutton = (ImageButton) findViewById(R.id.bar_right_button2);
		// Hidden until the two checks below decide; those checks run in a fixed order, so the
		// owner test can override the flag test.
		rightbutton.setVisibility(View.GONE);
		rightbutton.setImageResource(R.drawable.imagebutton_edit);
		rightbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (merchantDetail != null) {
					Intent intent = new Intent(CommentsActivity.this,
							PostCommentActivity.class);
					intent.putExtra("data", merchantDetail);
					startActivity(intent);
				}
			}
		});
		// Only the exact string "1" shows the button; any other value hides it.
		if (merchantDetail.iscomment.equals("1")) {
			rightbutton.setVisibility(View.VISIBLE);
		} else {
			rightbutton.setVisibility(View.GONE);
		}

		// Runs last, so a user viewing their own merchant never sees the button, even when
		// iscomment is "1".
		if (getUser_2().uid.equals(merchantDetail.uid)) {
			rightbutton.setVisibility(View.GONE);
		}

		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
		bar_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getData(int page) {
		RequestParams requestParams = new RequestParams();
		String id = merchantDetail.id;
		requestParams.addBodyParameter("userToken", getUser_2().token);
		requestParams.addBodyParameter("id", id);
		Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
		requestParams.addBodyParameter("page", "" + page);
		requestParams.addBodyParameter("pageSize", "10");
		new HttpMethodUtil(this, "api/store/commentLists", requestParams,
				progressDialog, new HttpMethodUtil.DataCallBack() {
					@Override
					public void returnMessage(String data) {
						pull_refresh_list.onRefreshComplete();
						Comment comment = new Gson().fromJson(data,
								Comment.class);
						pull_refresh_list.onRefreshComplete();
						// A null or empty page shows a toast. Only on page 1 does the screen
						// switch to the no-data layout; on a later page the rows already loaded
						// stay visible, so an empty page 3 keeps the rows from pages 1 and 2.
						if (comment.data == null || comment.data.size() == 0) {

							showToast(R.string.no_more_data);
							if (current_page == 1) {
								nodata_layout.setVisibility(View.VISIBLE);
								fail_layout.setVisibility(View.GONE);
								pull_refresh_list.setVisibility(View.GONE);
							}
							return;
						}
						// Page 1 replaces the adapter data, and later pages are appended. Both
						// branches make the list the visible view.
						if (current_page == 1) {
							itemAdapter.setData(comment.data);
							nodata_layout.setVisibility(View.GONE);
							fail_layout.setVisibility(View.GONE);
							pull_refresh_list.setVisibility(View.VISIBLE);
						} else {
							itemAdapter.setAllData(comment.data);
							nodata_layout.setVisibility(View.GONE);
							fail_layout.setVisibility(View.GONE);
							pull_refresh_list.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void fail(boolean fail) {
						// The failure layout appears only when the flag is true, and the list is
						// hidden. Tapping the failure layout then retries through onmClick.
						if (fail) {
							fail_layout.setVisibility(View.VISIBLE);
							nodata_layout.setVisibility(View.GONE);
							pull_refresh_list.setVisibility(View.GONE);
						}
					}
				});
	}

	@OnClick({ R.id.fail_layout })
	public void onmClick(View v) {
		switch (v.getId()) {
		case R.id.fail_layout:
			// A retry always restarts from the first page, so the callback replaces the rows
			// rather than appending them.
			current_page = 1;
			getData(current_page);
			break;
		}
	}

	public static final String iscomment = "iscomment";

	/**
	 * Asks whether to log in now. "否" only closes the dialog. "是" posts an empty UserBaseInfo
	 * under tag EVENT_BUS_FINISH, then starts LoginActivity for a result with request code 20,
	 * sliding in from the bottom.
	 */
	private void loginNow() {
		new AlertDialog(this).builder().setCancelable(true)
				.setMsg(getString(R.string.logion_now))
				.setNegativeButton("否", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_FINISH");
						Intent intent = new Intent(CommentsActivity.this,
								LoginActivity.class);
						AnimationUtil.startforResultAnimation(
								CommentsActivity.this, intent,
								R.anim.transalte_bottom_in, R.anim.keep, 20);
					}
				}).show();
	}

	/**
	 * Runs when a UserBaseInfo is posted under tag EVENT_BUS_COMMENT_RESH. It hides the edit
	 * button and reloads from page 1, so the refreshed comments replace the current rows.
	 */
	@Override
	@Subscriber(tag = "EVENT_BUS_COMMENT_RESH")
	public void updateUser(UserBaseInfo user) {
		current_page = 1;
		rightbutton.setVisibility(View.GONE);
		getData(current_page);
	}
}
