/*
 * Lists the user's past booking or delivery orders page by page, choosing the title and endpoint
 * from the "type" intent extra. getData requests one page of ten, and its callback replaces the
 * adapter's rows when current_page is 1 and appends them otherwise. Pull-to-refresh drives
 * current_page: pulling down resets it to 1, and pulling up advances it. Tapping a row opens
 * BookingCheckActivity for that order and records the row's index in my_position, which the delete
 * event handler later uses to remove it.
 */
package com.beltevan.jiuze.view.mine;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 历史下单
 *
 */
public class BuyFormActitvityt extends BaseActivity {
    /**
     * Intent extra key; only the value booking selects the booking list, and any other value, such
     * as takingout, selects the delivery list.
     */
    public static final String type = "type";
    private String url;
    private Merchant merchantDetail;
    public static final String booking = "booking";
    public static final String takingout = "takingout";
    private LayoutInflater mInflater;
    private SimpleDateFormat sdf;
    /**
     * Page number sent to the server, starting at 1; the response callback reads it to decide
     * between replacing and appending rows.
     */
    private int current_page = 1;
    /**
     * Index of the last tapped row, kept so delete_ok can remove that order once
     * BookingCheckActivity reports it deleted.
     */
    private int my_position;

    @ViewInject(R.id.pull_refresh_list)
    PullToRefreshListView pull_refresh_list;
    ListView listView;

    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    @ViewInject(R.id.nodata_layout)
    View nodata_layout;

    @ViewInject(R.id.fail_layout)
    View fail_layout;

    ListAdapter listAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_buyform_layout);
        ViewUtils.inject(this);
        intial();
        getData(current_page);
    }

    private void intial() {
        bar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar_right_button.setVisibility(View.GONE);
        sdf = new SimpleDateFormat(getString(R.string.dateformat48));
        // The extra must be present: getSerializableExtra returns null when it is missing, and
        // calling equals on that would throw.
        if (getIntent().getSerializableExtra(type).equals(booking)) {
            bar_title.setText("我的预定");
            url = "api/store/mybookingOrderLists";
        } else {
            bar_title.setText("我的外送");
            url = "api/store/mysendOrderLists";
        }
        listAdapter = new ListAdapter();
        mInflater = LayoutInflater.from(this);
        listView = pull_refresh_list.getRefreshableView();
        listView.setAdapter(listAdapter);
        ViewTool.setListView(pull_refresh_list, this);

        // Pull-down and pull-up both call getData, and the callback knows which one ran only
        // through current_page.
        pull_refresh_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts from page 1 so the callback replaces the whole list.
                current_page = 1;
                getData(current_page);
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false)
                        .setLastUpdatedLabel(label);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; a failed request steps it back.
                current_page++;
                getData(current_page);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("");
            }
        });

    }

    private void getData(int page) {
        RequestParams requestParams = new RequestParams();
        String userToke = getUser_2().token;
        requestParams.addBodyParameter("userToken", userToke);
        // Pages are fixed at ten orders each.
        requestParams.addBodyParameter("page", page + "");
        requestParams.addBodyParameter("pageSize", "10");
        Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
        new HttpMethodUtil(BuyFormActitvityt.this, url,
                requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                // The refresh indicator is stopped first, on the success path here and likewise on
                // the failure path.
                pull_refresh_list.onRefreshComplete();
                BuyformBean buyformBean = new Gson().fromJson(data, BuyformBean.class);


                // An empty page means there is no more data: switching to PULL_FROM_START disables
                // pull-up until a non-empty response restores BOTH. On page 1 an empty response
                // also clears the list through setData.
                if (buyformBean.data.size() == 0) {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    showToast(R.string.no_more_data);
                } else {
                    pull_refresh_list.setMode(PullToRefreshBase.Mode.BOTH);
                }
                // Checks the field, not the page argument; the two match because each call passes
                // current_page.
                if (current_page == 1) {

                    listAdapter.setData(buyformBean.data);
                } else {

                    listAdapter.setAllData(buyformBean.data);
                }
            }

            @Override
            public void fail(boolean fail) {
                pull_refresh_list.onRefreshComplete();
                // Steps the page back so the next pull-up retries it, e.g. a failed page 3 returns
                // current_page to 2 and the next pull-up asks for 3 again; page 1 is never
                // lowered.
                if (current_page > 1) {
                    current_page--;
                }
            }
        });
    }


    class ListAdapter extends BaseAdapter {
        private List<BuyformBean.DataEntity> data = new ArrayList<>();

        /**
         * Replaces the list with the given one, so later setAllData calls append to that list.
         */
        public void setData(List<BuyformBean.DataEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        /**
         * Appends a further page; a null or empty page adds nothing but still refreshes the view.
         */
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
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_booking_layout, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.tv_name.setText(data.get(position).shopname);
            // createtime is in Unix seconds, so multiplying by 1000 gives the milliseconds Date
            // expects.
            long booktime = Long.parseLong(data.get(position).createtime) * 1000;
            String time = sdf.format(new Date(booktime));
            holder.tv_time.setText(time);
            holder.tv_address.setText(data.get(position).shopaddress);
            // Types "0", "1" and "2" pick the menu, delivery and booking icons; any other type
            // leaves whatever icon the recycled row already showed.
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
            holder.tv_totalprice.setText("￥" + data.get(position).totalprice + "元");
            // The listener is set again on every bind so it captures this position rather than the
            // one the recycled view had before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BuyformBean.DataEntity dataEntity = data.get(position);
                    Intent intent = new Intent(BuyFormActitvityt.this, BookingCheckActivity.class);
                    intent.putExtra(BookingCheckActivity.buyform_mervhant, dataEntity);
                    my_position = position;
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    class Holder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;

        @ViewInject(R.id.tv_totalprice)
        TextView tv_totalprice;

        @ViewInject(R.id.iv_kinds)
        ImageView iv_kinds;

        @ViewInject(R.id.tv_address)
        TextView tv_address;

        @ViewInject(R.id.tv_time)
        TextView tv_time;
    }

    /**
     * Handles the event BookingCheckActivity posts after a successful delete, removing the row at
     * my_position and refreshing the list.
     */
    @Subscriber(tag = "EVENT_BUS_GETURL_deleteOrder")
    public void delete_ok(UserBaseInfo userBaseInfo) {
        listAdapter.data.remove(my_position);
        listAdapter.notifyDataSetChanged();

    }


}
