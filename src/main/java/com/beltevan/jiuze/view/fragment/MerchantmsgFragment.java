/*
 * Shows a paged list of merchant messages with pull-to-refresh. After the activity is created,
 * initHeaderBar attaches MerchantmsgAdapter to the list, installs the pull listeners and loads
 * page 1. Pulling down or a refresh event resets to page 1, and pulling up advances current_page.
 * Every load goes through getData, which posts the page to the message-list endpoint and then
 * replaces the adapter's rows for page 1 or appends them for later pages. current_page is shared
 * by the listeners and the failure callback, which steps it back after a failed later page.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MerchantmsgAdapter;
import com.beltevan.jiuze.pojo.MerchantMSgBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.simple.eventbus.Subscriber;

/***
 * 商家消息
 */

public class MerchantmsgFragment extends BaseFragment {

    private ListView listView;
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    @ViewInject(R.id.nodata_layout)
    View nodata_layout;
    @ViewInject(R.id.fail_layout)
    View fail_layout;
    /**
     * Last page asked for, starting at 1. For example, if the request for page 2 fails, the value
     * drops back to 1, so the next pull-up asks for page 2 again.
     */
    private int current_page = 1;
    MerchantmsgAdapter merchantmsgAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; ViewUtils.inject then fills the @ViewInject fields from this
        // view, so those fields are null until onCreateView has run.
        View view = inflater.inflate(R.layout.fragment_listview_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only once the view exists, because initHeaderBar reads the injected list and needs
        // getActivity() for the adapter and the request.
        initHeaderBar();
    }

    /**
     * 刷新消息列表
     */
    @Subscriber(tag = "EVENT_BUS_Merchantmsg_refresh")
    public void updateUser(UserBaseInfo userBaseInfo) {
        // The event payload is ignored; any delivery of this tag reloads from the first page, and
        // that reply replaces the rows already shown.
        current_page = 1;
        getData(current_page);
    }

    /**
     * 初始化数据
     */
    private void initHeaderBar() {
        // The pull-to-refresh widget wraps a plain ListView, and the adapter is set on that inner
        // view.
        listView = pull_refresh_list.getRefreshableView();
        ViewTool.setListView(pull_refresh_list, getActivity());
        merchantmsgAdapter = new MerchantmsgAdapter(getActivity(), getUser());
        listView.setAdapter(merchantmsgAdapter);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                current_page = 1;
                getData(current_page);
                // The label is the current date and time in abbreviated form, and it is set on the
                // start (pull-down) loading layout only, as the arguments true and false select.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request, which asks for that page; a failed
                // request lowers it again.
                current_page++;
                getData(current_page);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            }
        });
        // First load when the fragment is set up, with current_page still at 1.
        getData(current_page);
    }


    /***
     * 消息列表
     */
    private void getData(int page) {
        RequestParams requestParams = new RequestParams();
        Dialog progressDialog = DialogUtil.loadingDialog(getActivity(), null, false);
        requestParams.addBodyParameter("userToken", getUser().token);
        // The page is sent as text; pageSize is fixed at 10 and type at 1 for every request.
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", "10");
        requestParams.addBodyParameter("type", "1");
        new HttpMethodUtil(getActivity(), "api/user/messageLists", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String values) {
                // The pull animation is ended before parsing, so it stops whatever the reply
                // holds.
                pull_refresh_list.onRefreshComplete();
                MerchantMSgBean merchantMSgBean = new Gson().fromJson(values, MerchantMSgBean.class);
                // Branches on the page this request was built with, not on current_page: a page-1
                // reply replaces the rows, and a reply for any later page, such as page 3, appends
                // its data after them.
                if (page == 1) {
                    merchantmsgAdapter.setData(merchantMSgBean.data);
                } else {
                    merchantmsgAdapter.setAllData(merchantMSgBean.data);
                }
            }

            @Override
            public void fail(boolean is) {
                pull_refresh_list.onRefreshComplete();
                if (current_page > 1) {
                    current_page--;
                }
            }
        });
    }


}
