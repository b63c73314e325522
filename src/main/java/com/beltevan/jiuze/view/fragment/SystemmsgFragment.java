/*
 * Shows the user's message list in a pull-to-refresh list, ten items per page, from
 * api/user/messageLists with type 0. initHeaderBar runs from onActivityCreated. It wires the
 * adapter and refresh listener, then loads page 1. Pulling down resets to page 1, and that
 * response goes to setData. Pulling up requests the next page, and that response goes to
 * setAllData. current_page is the shared state that both the refresh listener and the response
 * handler read.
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
import com.beltevan.jiuze.adapter.SystemmsgAdapter;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.SystemMsgBean;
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

import java.util.ArrayList;
import java.util.List;

public class SystemmsgFragment extends BaseFragment {

    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    @ViewInject(R.id.nodata_layout)
    View nodata_layout;
    @ViewInject(R.id.fail_layout)
    View fail_layout;

    private ListView listView;
    /**
     * Page last requested, starting at 1. The success handler compares it with 1 to choose setData
     * or setAllData, so it must match the page being answered.
     */
    private int current_page = 1;
    SystemmsgAdapter systemmsgAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listview_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Runs after onCreateView, so the injected pull_refresh_list is set when initHeaderBar reads
     * it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initHeaderBar();
    }

    private void initHeaderBar() {
        listView = pull_refresh_list.getRefreshableView();
        ViewTool.setListView(pull_refresh_list, getActivity());

        systemmsgAdapter = new SystemmsgAdapter(getActivity(), getUser());

        List<Merchant> data = new ArrayList<>();
        for (int i = 0; i < 10; i++) {

            data.add(new Merchant());
        }

        listView.setAdapter(systemmsgAdapter);

        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Reset before the request so its response goes to setData rather than setAllData.
                current_page = 1;
                getData(current_page);
                // The time of this pull is shown as the last-updated text, and only on the
                // pull-down header.
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // The page number goes up before the request and is rolled back if it fails, so
                // the next pull asks for that page again.
                current_page++;
                getData(current_page);

                // Clears the last-updated text on the loading layouts, so a time from an earlier
                // pull-down is not shown.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            }
        });

        getData(current_page);
    }


    /**
     * Each call shows a blocking loading dialog and asks for ten items of the given page. The
     * success handler stops the refresh animation and then chooses by current_page, not by the
     * page argument. Page 1 goes to setData; any later page goes to setAllData.
     */
    private void getData(int page) {


        RequestParams requestParams = new RequestParams();
        Dialog mydialog = DialogUtil.loadingDialog(getActivity(), null, false);
        requestParams.addBodyParameter("userToken", getUser().token);
        requestParams.addBodyParameter("type", "0");
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", "10");
        new HttpMethodUtil(getActivity(), "api/user/messageLists", requestParams, mydialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {

                pull_refresh_list.onRefreshComplete();
                SystemMsgBean systemMsgBean = new Gson().fromJson(data, SystemMsgBean.class);
                if (current_page == 1) {
                    systemmsgAdapter.setData(systemMsgBean.data);
                } else {
                    systemmsgAdapter.setAllData(systemMsgBean.data);
                }
            }

            @Override
            public void fail(boolean httpError) {
                // The refresh animation is stopped on failure as well, so the list does not stay
                // in its refreshing state.
                pull_refresh_list.onRefreshComplete();
                // Page 1 is never decremented, so a failed first load leaves current_page at 1.
                if (current_page > 1) {
                    current_page--;
                }
            }
        });
    }

}
