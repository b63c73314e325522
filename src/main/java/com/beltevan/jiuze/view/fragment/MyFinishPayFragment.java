/*
 * Lists the user's orders for one status from a caller-given endpoint, with pull-to-refresh
 * paging, and opens an order's detail screen on tap. newinstance stores url and status as
 * arguments, and onActivityCreated reads them back. intial then builds the date format, adapter
 * and pull listeners before page 1 is requested. getData posts token, status and page to url; on
 * reply it replaces the inner ListAdapter's rows for page 1 or appends them for later pages, and
 * turns pull-up off when the reply's total count is 0. A tap remembers the row's position so that
 * a delete event can remove that row.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.beltevan.jiuze.view.mine.PayBookingCheckActivity;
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

/**
 * 我得预约下单
 */

public class MyFinishPayFragment extends BaseFragment {
    private LayoutInflater mInflater;
    private Merchant merchantDetail;
    private SimpleDateFormat sdf;
    /**
     * Order status sent with every request; it is read from the arguments in onActivityCreated.
     */
    int status;
    private int current_page = 1;
    /**
     * Position of the row last tapped. It starts at 0, so a delete event before any tap removes
     * the first row.
     */
    private int my_position = 0;

    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    ListAdapter listAdapter;
    ListView listView;
    @ViewInject(R.id.nodata_layout)
    View nodata_layout;
    @ViewInject(R.id.fail_layout)
    View fail_layout;
    @ViewInject(R.id.lv_title)
    RelativeLayout lv_title;
    /**
     * Endpoint path given through newinstance; every request made by this instance goes to it.
     */
    String url;

    public static MyFinishPayFragment newinstance(String murl, int mstatus) {
        MyFinishPayFragment myPayFragment = new MyFinishPayFragment();
        // url and status go into this instance's arguments, so each instance keeps its own and gets
        // them back when it is restored.
        Bundle args = new Bundle();
        args.putString("url", murl);
        args.putInt("status", mstatus);
        myPayFragment.setArguments(args);
        return myPayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buyform_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    private void intial() {
        // The date pattern comes from a string resource, so row times follow whatever pattern that
        // resource holds.
        sdf = new SimpleDateFormat(getString(R.string.dateformat48));
        // The list's title bar is hidden in this screen.
        lv_title.setVisibility(View.GONE);
        listAdapter = new ListAdapter();
        // Used by getView to inflate rows; it is set before the adapter is attached two lines
        // below, so it exists before any row is drawn.
        mInflater = LayoutInflater.from(getActivity());
        listView = pull_refresh_list.getRefreshableView();
        listView.setAdapter(listAdapter);
        ViewTool.setListView(pull_refresh_list, getActivity());
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                current_page = 1;
                getData(current_page);
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Precondition: the fragment must be created through newinstance. Otherwise getArguments()
        // returns null and this line throws a NullPointerException.
        url = getArguments().getString("url");
        status = getArguments().getInt("status");
        // intial must run before getData, because the reply callback uses the adapter and the list
        // that intial sets up.
        intial();
        getData(current_page);
    }

    @Override
    protected UserBaseInfo getUser() {
        // Reads the cached user JSON under the key UserBaseInfo and parses it anew on every call,
        // so each request uses whatever the cache holds at that moment.
        String result = ACache.get(getActivity()).getAsString("UserBaseInfo");
        return new Gson().fromJson(result, UserBaseInfo.class);
    }

    /**
     * 获取数据
     */
    private void getData(int page) {
        RequestParams requestParams = new RequestParams();
        String userToke = getUser().token;
        requestParams.addBodyParameter("userToken", userToke);
        requestParams.addBodyParameter("status", "" + status);
        requestParams.addBodyParameter("page", "" + page);
        requestParams.addBodyParameter("pageSize", "10");
        Dialog progressDialog = DialogUtil.loadingDialog(getActivity(), "请稍候", false);

        new HttpMethodUtil(getActivity(), url, requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String values) {
                pull_refresh_list.onRefreshComplete();
                BuyformBean myPayBean = new Gson().fromJson(values, BuyformBean.class);
                // A total count of 0 switches the list to pull-down only and shows a no-more-data
                // toast. Any other count turns both directions back on, so a refresh that finds
                // rows makes paging possible again.
                if (myPayBean.paging.totalCount == 0) {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.no_more_data);
                } else {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Branches on current_page as it stands when the reply arrives: 1 replaces the
                // rows with the reply's list, and any higher value appends the reply to them.
                if (current_page == 1) {
                    listAdapter.setData(myPayBean.data);
                } else {
                    listAdapter.setAllData(myPayBean.data);
                }
            }

            @Override
            public void fail(boolean is) {
                // The pull is over; a later page that did not come is asked for again on the next
                // pull-up.
                pull_refresh_list.onRefreshComplete();
                if (current_page > 1) {
                    current_page--;
                }
            }
        });
    }

    /**
     * 订单删除后移除最后点开的条目
     */
    @Subscriber(tag = "EVENT_BUS_GETURL_deleteOrder")
    public void delete_ok(UserBaseInfo userBaseInfo) {
        // Removes the row at the index saved by the last tap; the event payload is not read.
        listAdapter.data.remove(my_position);
        listAdapter.notifyDataSetChanged();
    }

    class ListAdapter extends BaseAdapter {
        /**
         * Rows shown; the list starts empty, so getCount is 0 before the first reply.
         */
        private List<BuyformBean.DataEntity> data = new ArrayList<>();

        public void setData(List<BuyformBean.DataEntity> mdata) {
            // Takes the given list itself rather than a copy, so later calls to setAllData add to
            // that same list.
            data = mdata;
            notifyDataSetChanged();
        }

        public void setAllData(List<BuyformBean.DataEntity> mdata) {
            // A null or empty page leaves the rows as they are, but the list is still notified.
            if (mdata != null && mdata.size() > 0) {
                data.addAll(mdata);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are reused: only a new row is inflated and injected, and its Holder is kept in
            // the row's tag for later reuse.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_booking_layout, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else holder = (Holder) convertView.getTag();

            holder.tv_name.setText(data.get(position).shopname);
            // createtime is held as text in seconds; multiplying by 1000 gives milliseconds for
            // the formatter, so "1700000000" becomes 1700000000000. A non-numeric value makes
            // parseLong throw.
            long booktime = Long.parseLong(data.get(position).createtime) * 1000l;
            String time = sdf.format(booktime);
            holder.tv_time.setText(time);
            holder.tv_address.setText(data.get(position).shopaddress);

            // The order type picks the icon, and only "2", "1" and "0" are handled. Any other
            // value sets no icon, so a reused row keeps the icon it last showed.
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
            // The shown total is the item price plus the fare, both parsed from text; for example,
            // "1234.5" and "10" give 1244.5.
            double jiuze_total = Double.parseDouble(data.get(position).totalprice) + Double.parseDouble(data.get(position).fareprice);
            // The pattern groups thousands and keeps two decimals: 1244.5 is written as 1,244.50
            // and 0.5 as 0.50.
            DecimalFormat df = new DecimalFormat("###,##0.00");
            holder.tv_totalprice.setText(getString(R.string.totalPrice, (df.format(jiuze_total))));
            // The final text is a yuan sign, the formatted total and a 元 suffix, for example
            // ￥1,244.50元.
            holder.tv_totalprice.setText("￥" + df.format(jiuze_total) + "元");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saved so that a later delete event removes this row.
                    my_position = position;
                    BuyformBean.DataEntity dataEntity = data.get(position);
                    Intent intent = new Intent(getActivity(), PayBookingCheckActivity.class);
                    // The tapped order is passed whole to the detail screen under this key.
                    intent.putExtra("buyform_mervhant", dataEntity);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    /**
     * Views of one row, filled by ViewUtils.inject from the row layout and reused along with the
     * row.
     */
    class Holder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_time)
        TextView tv_time;
        @ViewInject(R.id.tv_address)
        TextView tv_address;
        @ViewInject(R.id.tv_totalprice)
        TextView tv_totalprice;
        @ViewInject(R.id.iv_kinds)
        ImageView iv_kinds;
    }

}
