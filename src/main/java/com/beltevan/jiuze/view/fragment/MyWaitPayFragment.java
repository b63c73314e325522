/*
 * Lists the user's orders page by page in a pull-to-refresh list, fetched from the URL and status
 * given to newinstance. onActivityCreated reads those arguments, builds the list and adapter in
 * intial and asks for page 1. Pulling down reloads page 1 and pulling up asks for the next page.
 * Each reply replaces the rows when current_page is 1 and appends them otherwise. Tapping a row
 * records its position in my_position and opens PayBookingCheckActivity, and a deleteOrder event
 * later removes the row at that position.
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

public class MyWaitPayFragment extends BaseFragment {
    /**
     * Page last asked for, starting at 1; the pull handlers change it before each request, and the
     * reply callback reads it when the reply arrives, not the page the request was sent with.
     */
    private int current_page = 1;
    /**
     * Index of the row last tapped; delete_ok removes this index, so it must still point at that
     * row when the delete event arrives.
     */
    private int my_position = 0;
    /**
     * Read from the arguments newinstance gives this instance.
     */
    int status;
    String url;
    private SimpleDateFormat sdf;
    @ViewInject(R.id.lv_title)
    RelativeLayout lv_title;
    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    @ViewInject(R.id.nodata_layout)
    View nodata_layout;
    @ViewInject(R.id.fail_layout)
    View fail_layout;
    private LayoutInflater mInflater;
    ListAdapter listAdapter;
    ListView listView;
    private Merchant merchantDetail;

    /**
     * Stores murl and mstatus in this instance's arguments, so they are restored with the fragment
     * state.
     */
    public static MyWaitPayFragment newinstance(String murl, int mstatus) {
        MyWaitPayFragment myWaitPayFragment = new MyWaitPayFragment();
        Bundle args = new Bundle();
        args.putString("url", murl);
        args.putInt("status", mstatus);
        myWaitPayFragment.setArguments(args);
        return myWaitPayFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The xUtils-annotated fields are bound to this view by inject, so they are null until it
        // has run.
        View view = inflater.inflate(R.layout.fragment_buyform_layout, null);
        ViewUtils.inject(this, view);
        return view;
    }

    /**
     * Must run after onCreateView because it uses the injected views; it creates the adapter, the
     * row inflater and the date format that getView needs, and wires the pull handlers.
     */
    private void intial() {
        //设置日期格式
        sdf = new SimpleDateFormat(getString(R.string.dateformat48));
        lv_title.setVisibility(View.GONE);
        listAdapter = new ListAdapter();
        mInflater = LayoutInflater.from(getActivity());
        listView = pull_refresh_list.getRefreshableView();
        listView.setAdapter(listAdapter);
        ViewTool.setListView(pull_refresh_list, getActivity());
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always goes back to page 1, so its reply replaces the rows instead of
                // appending.
                current_page = 1;
                getData(current_page);
                // The current date and time become the last-updated label; the (true, false) proxy
                // applies it to the pull-down header only.
                String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page moves on before the request, so the reply sees current_page above 1 and
                // appends its rows.
                ++current_page;
                getData(current_page);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is null for an instance not given arguments, so these reads assume the
        // fragment came from newinstance.
        url = getArguments().getString("url");
        status = getArguments().getInt("status");
        intial();
        getData(current_page);
    }

    @Override
    protected UserBaseInfo getUser() {
        // Parses the user from the JSON string cached under "UserBaseInfo"; getData reads its
        // token for every request.
        String result = ACache.get(getActivity()).getAsString("UserBaseInfo");
        return new Gson().fromJson(result, UserBaseInfo.class);

    }

    private void getData(int page) {
        RequestParams requestParams = new RequestParams();
        // Each request carries the cached token, the status from the arguments, the page number
        // and a fixed page size of 10.
        String userToke = getUser().token;
        requestParams.addBodyParameter("userToken", userToke);
        requestParams.addBodyParameter("status", status + "");
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", "10");


        Dialog progressDialog = DialogUtil.loadingDialog(getActivity(), "请稍候", false);

        new HttpMethodUtil(getActivity(), url, requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {

            @Override
            public void returnMessage(String data) {
                // Ends the pull animation first, whatever the reply holds.
                pull_refresh_list.onRefreshComplete();
                BuyformBean myPayBean = new Gson().fromJson(data, BuyformBean.class);

                // A total of zero allows only pull-down and shows the no-more-data toast.
                if (myPayBean.paging.totalCount == 0) {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.no_more_data);
                } else {
                    //如果不是0就上下拉都可以刷新
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
                }

                // Page 1 makes the reply's own list the adapter's list; later pages add their rows
                // to it, and an empty or null later page only notifies.
                if (current_page == 1) {
                    listAdapter.setData(myPayBean.data);
                } else {
                    listAdapter.setAllData(myPayBean.data);
                }
            }

            @Override
            public void fail(boolean fail) {
                // The pull is over; a later page that did not come is asked for again on the next
                // pull-up.
                pull_refresh_list.onRefreshComplete();
                if (current_page > 1) {
                    --current_page;
                }
            }
        });

    }


    @Subscriber(tag = "EVENT_BUS_GETURL_deleteOrder")
    public void delete_ok(UserBaseInfo mUserBaseInfo) {
        listAdapter.data.remove(my_position);
        listAdapter.notifyDataSetChanged();
    }

    class ListAdapter extends BaseAdapter {
        private List<BuyformBean.DataEntity> data = new ArrayList<>();

        /**
         * Keeps the passed list object itself, so setAllData later adds into that same list.
         */
        public void setData(List<BuyformBean.DataEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public void setAllData(List<BuyformBean.DataEntity> data) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_booking_layout, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_name.setText(data.get(position).shopname);
            //设置时间
            long booktime = Long.parseLong(data.get(position).createtime) * 1000;
            String time = sdf.format(booktime);
            holder.tv_time.setText(time);
            holder.tv_address.setText(data.get(position).shopaddress);

            // Types "0", "1" and "2" each pick an icon; any other value sets none, and the view
            // keeps the image it already had.
            switch (data.get(position).type) {
                case "0":
                    holder.iv_kinds.setImageResource(R.drawable.img_buyform_mine);
                    break;
                case "1":
                    holder.iv_kinds.setImageResource(R.drawable.img_delivery_mine);
                    break;
                case "2":
                    holder.iv_kinds.setImageResource(R.drawable.img_book_mine);
                    break;
            }

            //计算总价格=商品+运费 - 优惠券 -余额
            double jiuze_total = Double.parseDouble(data.get(position).totalprice) + Double.parseDouble(data.get(position).fareprice)
                    - Double.parseDouble(data.get(position).cashcouponprice) - Double.parseDouble(data.get(position).balanceprice);
            // E.g. totalprice "100", fareprice "10", cashcouponprice "5" and balanceprice "20"
            // give 85.0, shown as "85.00"; 1234.5 would show as "1,234.50".
            DecimalFormat df = new DecimalFormat("###,##0.00");
            holder.tv_totalprice.setText(getString(R.string.totalPrice, df.format(jiuze_total)));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tapped index, so that a later deleteOrder event removes this
                    // row.
                    my_position = position;
                    BuyformBean.DataEntity dataEntity = data.get(position);
                    Intent intent = new Intent(getActivity(), PayBookingCheckActivity.class);
                    // The row's entity goes as an extra, so DataEntity must be Serializable or
                    // Parcelable for putExtra to accept it.
                    intent.putExtra("buyform_mervhant", dataEntity);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Row views bound by ViewUtils.inject in getView and kept in the row's tag, so a reused row
     * skips the lookup.
     */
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


}
