/*
 * Runs a keyword search over stores and shows the results in a paged pull-to-refresh list. Tapping
 * the search button saves the typed text and loads page 1. Pulling down reloads page 1 for the
 * saved text, and pulling up requests the next page. Each request sends the name, page and a page
 * size of 10 to "api/store/searchLists". Each returned item is parsed into a Merchant. The
 * response callback checks the shared current_page field to decide whether to replace the list
 * (page 1) or add the results through setAllData.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MerchantItemAdapter;
import com.beltevan.jiuze.pojo.Merchant;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索
 */
public class MerchantSearchActivity extends BaseActivity {
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    @ViewInject(R.id.bar_right_button2)
    ImageButton bar_right_button2;
    ListView listView;
    /**
     * Page counter starting at 1 and shared with the response callback, which reads this field
     * rather than the page that was sent. An empty later page does not undo the increment, so
     * after page 3 comes back empty, the next pull-up asks for page 4.
     */
    private int current_page = 1;
    private MerchantItemAdapter merchantItemAdapter;
    @ViewInject(R.id.search_shop_txt)
    EditText search_shop_txt;
    /**
     * The last submitted search term. Pulls reuse it rather than rereading the edit box, and until
     * the first tap it is an empty string.
     */
    private String text="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_search_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        listView = pull_refresh_list.getRefreshableView();
        ViewTool.setListView(pull_refresh_list, this);
        merchantItemAdapter = new MerchantItemAdapter(this);
        listView.setAdapter(merchantItemAdapter);
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 1 makes the callback replace the list instead of extending it.
                current_page = 1;
                search(text, current_page);
                // The header shows the time of this pull as its last-updated label.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);

                // The header stops as soon as the request is sent, not when the response arrives.
                pull_refresh_list.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is fetched and appended when it arrives.
                ++current_page;
                search(text, current_page);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
                // As on a pull down, the footer stops once the request is sent.
                pull_refresh_list.onRefreshComplete();
            }
        });
    }

    @OnClick({R.id.bar_left_button, R.id.bar_right_button2})
    public void onmClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.bar_right_button2:
                // The text is captured only at tap time, so later edits affect nothing until the
                // button is tapped again.
                text=search_shop_txt.getText().toString();
                current_page = 1;
                search(text,
                        current_page);
                break;
        }
    }

    /**
     * 获取数据
     */
    private void search(String name,final int page) {
        // The page argument is only sent to the server; placing the results depends on
        // current_page when the response arrives.
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("name", name);
        requestParams.addBodyParameter("page", page + "");
        // The page size is fixed at 10 and must match what the server pages by.
        requestParams.addBodyParameter("pageSize", "10");
        Dialog progressDialog = DialogUtil.loadingDialog(MerchantSearchActivity.this, null, false);
        new HttpMethodUtil(this, "api/store/searchLists", requestParams,
                progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                try {
                    // Expects a top-level "data" array. If it is missing, the exception is printed
                    // and the list stays as it was.
                    JSONArray jsonArray = new JSONObject(data).getJSONArray("data");
                    if (jsonArray.length()>0) {
                        List<Merchant> merchantList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into JSON text and parsed into a
                            // Merchant with Gson.
                            Merchant merchant = new Gson().fromJson(jsonArray.get(i).toString(), Merchant.class);
                            merchantList.add(merchant);
                        }
                        //第一页情况下需要删除里面所有的数据，才能重新赋值
                        if (current_page == 1) {
                            merchantItemAdapter.setData(merchantList);
                        } else {
                            // Pages after the first go through setAllData, so earlier rows are not
                            // replaced with the new ones.
                            merchantItemAdapter.setAllData(merchantList);
                        }
                    }else{
                        // An empty later page leaves the list unchanged; a new search that finds
                        // nothing empties it.
                        if (current_page == 1) {
                            merchantItemAdapter.setData(new ArrayList<Merchant>());
                        }
                        // This toast also appears when a fresh search finds nothing.
                        showToast("没有更多数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }
}
