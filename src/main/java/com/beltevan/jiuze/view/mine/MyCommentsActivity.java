/*
 * Shows the signed-in user's comments in a pull-to-refresh list, loaded page by page from
 * "api/store/myCommentLists" at 10 items per page. onCreate injects the views, wires the list and
 * header bar, then loads page 1. Pulling down resets current_page to 1 and pulling up increments
 * it; both then call getData. The getData callback either replaces the adapter data (page 1) or
 * passes later pages to setAllData, and switches among the list, the no-data view and the failure
 * view. Tapping the failure view or receiving the comment-refresh event reloads from page 1.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MyCommentItemAdapter;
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

public class MyCommentsActivity extends BaseActivity {
    private Merchant merchantDetail;
    ListView listView;
    private MyCommentItemAdapter itemAdapter;
    /**
     * Shared by the refresh listeners, the retry click, the event handler and the response
     * callback; the callback reads this field, not its page argument, so the value current when
     * the response arrives picks the replace or setAllData branch.
     */
    private int current_page = 1;
    private final static String TAG = "CommentsActivity";
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    @ViewInject(R.id.fail_layout)
    View fail_layout;
    @ViewInject(R.id.nodata_layout)
    View nodata_layout;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG,"oncreate");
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
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so the callback treats the response as a first page and
                // replaces the list.
                current_page = 1;
                getData(current_page);
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
            }


            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; for example, after two pull-ups page "3" is sent
                // and the callback takes the setAllData branch.
                current_page++;
                getData(current_page);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            }
        });
        // May be null when the launching Intent carries no "data" extra; it is only read by the
        // right button's click, which does nothing while it is null.
        merchantDetail = (Merchant) getIntent().getSerializableExtra("data");
        itemAdapter = new MyCommentItemAdapter(this, getUser_2());
        listView.setAdapter(itemAdapter);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.mycomment);
        findViewById(R.id.bar_right_button).setVisibility(View.GONE);
        // 右侧按钮的逻辑
        ImageButton rightbutton = ((ImageButton) findViewById(R.id.bar_right_button2));
        // The button is hidden here, so its click listener only matters if it is made visible
        // again.
        rightbutton.setVisibility(View.GONE);
        rightbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (merchantDetail != null) {
                    Intent intent = new Intent(MyCommentsActivity.this, PostCommentActivity.class);
                    intent.putExtra("data", merchantDetail);
                    startActivity(intent);
                }
            }
        });
        bar_left_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData(final int page) {
        RequestParams requestParams = new RequestParams();
        // Precondition: a UserBaseInfo JSON must be cached under this key, because the token is
        // read straight from the parsed object.
        String result = mCache.getAsString("UserBaseInfo");
        UserBaseInfo userBaseInfo = new Gson().fromJson(result, UserBaseInfo.class);
        String userToken = userBaseInfo.token;
        requestParams.addBodyParameter("userToken", userToken);
        Dialog progressDialog = DialogUtil.loadingDialog(MyCommentsActivity.this, null, false);
        // Both values go out as strings, for example page "2" and pageSize "10".
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", 10 + "");
        new HttpMethodUtil(MyCommentsActivity.this, "api/store/myCommentLists",
                requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {

            @Override
            public void returnMessage(String data) {
                pull_refresh_list.onRefreshComplete();
                Comment comment = new Gson().fromJson(data, Comment.class);
                pull_refresh_list.onRefreshComplete();
                // With a non-empty page, all three views are set the same way in both branches;
                // only the adapter call differs.
                if (comment.data != null && comment.data.size() != 0) {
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
                } else {
                    // An empty or missing page always shows the toast, but only on page 1 does it
                    // switch to the no-data view; on later pages the already loaded list stays
                    // visible.
                    showToast(R.string.no_more_data);
                    if (current_page == 1) {
                        nodata_layout.setVisibility(View.VISIBLE);
                        fail_layout.setVisibility(View.GONE);
                        pull_refresh_list.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void fail(boolean fail) {
                // With fail set to false none of the views change.
                if (fail) {
                    fail_layout.setVisibility(View.VISIBLE);
                    nodata_layout.setVisibility(View.GONE);
                    pull_refresh_list.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The failure view itself is the retry button and restarts from page 1.
     */
    @OnClick(value = {R.id.fail_layout})
    public void onmClick(View v) {
        switch (v.getId()) {
            case R.id.fail_layout:
                current_page = 1;
                getData(current_page);
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether to log in; "是" posts an empty UserBaseInfo under "EVENT_BUS_FINISH" and opens
     * LoginActivity for result with request code 20 and a bottom slide-in animation, while "否"
     * only closes the dialog.
     */
    private void loginNow() {
        new AlertDialog(this).builder().setCancelable(true).setMsg(getString(R.string.logion_now))
                .setNegativeButton("否", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton("是", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserBaseInfo user = new UserBaseInfo();
                EventBus.getDefault().post(user, "EVENT_BUS_FINISH");
                Intent intent = new Intent(MyCommentsActivity.this, LoginActivity.class);
                AnimationUtil.startforResultAnimation(MyCommentsActivity.this, intent, R.anim.transalte_bottom_in, R.anim.keep, 20);
            }
        }).show();
    }

    /**
     * 更新评论后响应 评论后会刷新评论列表
     *
     * @param user 用户更新事件
     */
    @Subscriber(tag = "EVENT_BUS_COMMENT_RESH")
    @Override
    public void updateUser(UserBaseInfo user) {
        // The event payload is not read; any post under this tag reloads the first page.
        current_page = 1;
        getData(current_page);
    }

}
