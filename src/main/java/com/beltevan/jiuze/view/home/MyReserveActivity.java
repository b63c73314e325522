/*
 * Shows a merchant's pending booking list with its summed price and a 0.9 discounted total, and
 * lets the user pick a booking time and submit the order. The list is read as JSON from the cache
 * under "RESERVES" plus the merchant's name and id. The merchant arrives as a serializable intent
 * extra under MyMerchant. intial loads the cached list, requests the store's images for the grid
 * and wires the time picker. A valid pick sets both time and ibooking_time_right, and the pay
 * button reaches submitOrder only while that flag is true. The "RESERVES" event reloads the list,
 * the "EVENT_BUS_PAYOK_RESERS" event closes the screen, and onDestroy removes the cached list.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.GridView_inScrollView;
import com.beltevan.jiuze.definewidget.NoScrollListView;
import com.beltevan.jiuze.pojo.BookingBean;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MerchantBooking;
import com.beltevan.jiuze.pojo.ShowStoreBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.CustomToast;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.Subscriber;

import uk.co.senab.photoview.ViewPagerActivity;

public class MyReserveActivity extends BaseActivity {

    /**
     * Intent-extra key under which the Merchant is received here and passed on to
     * MerchantBookingActivity.
     */
    static final String MyMerchant = "MyMerchant";
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    /**
     * Month-day-hour-minute picker; its listener checks the chosen date before storing it.
     */
    TimePopupWindow pwTime;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    @ViewInject(R.id.add_ListView)
    NoScrollListView add_ListView;
    @ViewInject(R.id.scrllview)
    ScrollView scrllview;
    @ViewInject(R.id.tv_totalprice)
    TextView tv_totalprice;
    @ViewInject(R.id.btn_go_pay)
    Button btn_go_pay;

    @ViewInject(R.id.tv_tips)
    TextView tv_tips;

    @ViewInject(R.id.btn_continue_add)
    Button btn_continue_add;

    @ViewInject(R.id.time_select_txt)
    TextView time_select_txt;

    @ViewInject(R.id.gridview)
    GridView_inScrollView gridview;

    @ViewInject(R.id.tv_totalprice_discount)
    TextView tv_totalprice_discount;

    private GridAdapter gridAdapter;

    ListAdapter listAdapter;

    private LayoutInflater mInflater;
    private Merchant merchantDetail;

    /**
     * True only after a pick that lies between now and four days ahead; each rejected pick resets
     * it, and the pay button refuses to submit while it is false.
     */
    boolean ibooking_time_right = false;

    /**
     * Booked items, replaced wholesale by testListData from the cached JSON and shrunk by
     * deleteBookingItem; ListAdapter reads this field directly.
     */
    private List<MerchantBooking.DataEntity> list = new ArrayList<>();
    private List<String> gride_list = new ArrayList<>();
    /**
     * Sum of the item prices in list, recomputed on load and decremented on delete.
     */
    double total = 0;
    /**
     * Chosen booking time in epoch milliseconds; 0 means nothing has been chosen, which
     * submitOrder checks.
     */
    private long time = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        bar_title.setText(getString(R.string.booking));
        bar_right_button.setVisibility(View.GONE);
        mInflater = LayoutInflater.from(this);

        // May be null when the extra is absent; the cache-key users check for that before building
        // the key.
        merchantDetail = (Merchant) getIntent().getSerializableExtra(MyMerchant);
        listAdapter = new ListAdapter();
        add_ListView.setAdapter(listAdapter);

        // Must run after listAdapter is created, because it ends by notifying that adapter.
        testListData();

        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();

        pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
        pwTime.setCyclic(true);

        time_select_txt.setText(getString(R.string.select_time));

        storeShow();

        // When system data is available, the tips label shows the value of its first entry.
        if (getSystemDataBean() != null) {
            tv_tips.setText(getSystemDataBean().data.get(0).value.toString());
        }

        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {

                String s = "" + new Date().getTime();

                long time = date.getTime();
                long time1 = new Date().getTime();
                LogUtils.e("time      " + time + "     " + time1);

                // Rejects past dates, measured against the clock at the moment of selection.
                if (date.getTime() < new Date().getTime()) {
                    ibooking_time_right = false;
                    new AlertDialog(MyReserveActivity.this).builder().setCancelable(true).setMsg(getString(R.string.error_time)).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else if (date.getTime() > new Date().getTime() + 4 * 24 * 60 * 60 * 1000) {
                    // 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms, which is four days, so any date
                    // later than now plus four days is rejected. The product fits in an int before
                    // it is added to the long.
                    ibooking_time_right = false;
                    new AlertDialog(MyReserveActivity.this).builder().setCancelable(true).setMsg(getString(R.string.range_time)).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    // Accepted pick: set the flag, show the formatted date and keep the epoch
                    // milliseconds for submitOrder.
                    ibooking_time_right = true;
                    time_select_txt.setText(getTime(date));
                    MyReserveActivity.this.time = date.getTime();
                }
            }
        });

        gridview.setFocusable(false);

        bar_left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Formats year, month, day and 24-hour time with Chinese unit characters, so a morning time of
     * 9:05 shows as 09:05. A new formatter is built on each call, so no instance is shared.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return format.format(date);
    }


    /**
     * Reloads list from this merchant's cache entry, sums the item prices into total and updates
     * both price labels. It does nothing when the merchant or the cache entry is missing. It also
     * runs on the "RESERVES" event.
     */
    private void testListData() {
        if (merchantDetail != null && mCache.getAsString("RESERVES" + merchantDetail.name + merchantDetail.id) != null) {
            String data = mCache.getAsString("RESERVES" + merchantDetail.name + merchantDetail.id);

            final Type type = new TypeToken<ArrayList<MerchantBooking.DataEntity>>() {
            }.getType();
            list = new Gson().fromJson(data, type);

            // With an empty list, total and both labels keep their previous values.
            if (list.size() > 0) {
                total = 0;
                for (MerchantBooking.DataEntity dataEntity : list) {
                    // Prices are stored as strings; a non-numeric one throws NumberFormatException
                    // here.
                    double price = Double.parseDouble(dataEntity.price);
                    total += price;
                }
                // The pattern groups thousands and keeps two decimals: a total of 1234.5 shows as
                // 1,234.50, and its discounted 0.9 × 1234.5 = 1111.05 shows as 1,111.05.
                DecimalFormat df = new DecimalFormat("###,##0.00");
                String t1 = df.format(total);
                String t2 = df.format(total * 0.9);
                tv_totalprice.setText(getString(R.string.reverse1_price, t1));
                tv_totalprice_discount.setText(getString(R.string.reverse2_price, t2));
            }

            listAdapter.notifyDataSetChanged();
        }
    }


    @OnClick({R.id.bar_left_button, R.id.btn_go_pay, R.id.time_select_txt, R.id.btn_continue_add})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go_pay:
                // Pay goes on to submitOrder only when the last pick passed the time check;
                // otherwise an alert reports the wrong time.
                if (!ibooking_time_right) {
                    new AlertDialog(this).builder().setCancelable(true).setMsg(getString(R.string.wrong_time)).setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                } else {
                    submitOrder();
                }
                break;
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.time_select_txt:
                // Opens the picker at the bottom of the screen, starting from the current date.
                pwTime.showAtLocation(time_select_txt, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.btn_continue_add:
                if (merchantDetail != null) {
                    Intent intent = new Intent(this, MerchantBookingActivity.class);
                    // Passes the same merchant on under MyMerchant.
                    intent.putExtra(MyMerchant, merchantDetail);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Reads the cached UserBaseInfo for the token, then requires a chosen time and a non-empty
     * list before posting to api/store/submitOrder. On success, the parsed BookingBean is handed
     * to MerchantPayActivity under "merchant_booking".
     */
    private void submitOrder() {

        String result = mCache.getAsString("UserBaseInfo");
        UserBaseInfo userBaseInfo = new Gson().fromJson(result, UserBaseInfo.class);
        // Gson gives null for a null or empty cached string, and that case is reported as an
        // expired session that needs a new login.
        if (userBaseInfo == null) {
            showToast(getString(R.string.app_Session_invalidation) + getString(R.string.app_ReLogin));
            return;
        }
        String userToken = userBaseInfo.token;

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", userToken);
        requestParams.addBodyParameter("type", "2");

        if (time == 0) {
            showToast("请选择预定时间");
        } else {
            // The server receives seconds, so 123456 ms is sent as "123".
            requestParams.addBodyParameter("booktime", time / 1000 + "");
            requestParams.addBodyParameter("id", merchantDetail.id);

            String orderString = "";
            if (list.size() == 0) {
                showToast(R.string.empty_booking);
            } else {
                // Each item is sent with quantity 1 as id*1, joined by commas; items with ids 7
                // and 9 give "7*1,9*1" once the trailing comma is cut.
                for (MerchantBooking.DataEntity dataEntity : list) {
                    orderString = orderString + dataEntity.id + "*1,";
                }
                // The list is non-empty here, so the string always ends in a comma to drop.
                orderString = orderString.substring(0, orderString.length() - 1);
                requestParams.addBodyParameter("orderString", orderString);

                Dialog progressDialog = DialogUtil.loadingDialog(MyReserveActivity.this, "正在提交订单", false);
                HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/store/submitOrder", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
                    @Override
                    public void returnMessage(String data) {

                        showToast(R.string.submit_success);
                        BookingBean bookingBean = new Gson().fromJson(data, BookingBean.class);
                        Intent payintent = new Intent(MyReserveActivity.this, MerchantPayActivity.class);
                        payintent.putExtra("merchant_booking", bookingBean);
                        startActivity(payintent);

                    }

                    @Override
                    public void fail(boolean fail) {

                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this merchant's cached list, so a later visit starts empty.
        if (merchantDetail != null) {
            mCache.remove("RESERVES" + merchantDetail.name + merchantDetail.id);
        }
    }

    /**
     * Any post with this tag reloads the list; the UserBaseInfo payload is not read.
     */
    @Subscriber(tag = "RESERVES")
    public void refreshData(UserBaseInfo user) {
        testListData();
    }

    @Override
    protected void showToast(String content) {
        try {
            // Null or empty text is skipped; exceptions from the toast are printed rather than
            // thrown.
            if (content != null && !content.equals("")) {
                CustomToast.makeText(MyReserveActivity.this, content, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation. On yes, it removes the item at postion, rewrites the cached JSON so
     * the cache matches list, subtracts the item's price from total, and refreshes the labels and
     * rows.
     */
    private void deleteBookingItem(final int postion) {
        new AlertDialog(this).builder().setCancelable(true).setMsg(getString(R.string.delete_booking_item)).setNegativeButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).setPositiveButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is read before removal, because the index no longer points at this
                // item afterwards.
                double price = Double.parseDouble(list.get(postion).price);
                list.remove(postion);
                String data = new Gson().toJson(list);
                Dialog progressDialog = DialogUtil.loadingDialog(MyReserveActivity.this, null, false);
                mCache.remove("RESERVES" + merchantDetail.name + merchantDetail.id);
                mCache.put("RESERVES" + merchantDetail.name + merchantDetail.id, data);
                progressDialog.dismiss();
                showToast(R.string.cancel_success);
                // Incremental update: a total of 100.00 minus a 30.00 item leaves 70.00, with a
                // discounted 63.00.
                total -= price;
                DecimalFormat df = new DecimalFormat("###,##0.00");
                String t1 = df.format(total);
                String t2 = df.format(total * 0.9);
                tv_totalprice.setText("合计：" + t1 + "元");
                tv_totalprice_discount.setText(getString(R.string.reverse2_price, t2));
                listAdapter.notifyDataSetChanged();
            }
        }).show();
    }


    /**
     * Adapter over the activity's list; tapping anywhere on a row starts deleteBookingItem for
     * that position.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            Holder holder;
            // Rows are recycled through the Holder tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(R.layout.item_reserve_list_layout, null);

                holder.detail_txt = (TextView) convertView.findViewById(R.id.detail_txt);
                holder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The listener is set again on each bind, so a recycled row deletes its current
            // position rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteBookingItem(position);
                }
            });

            // Row text is the currency-symbol string, the price, four spaces, then the item name.
            holder.detail_txt.setText(getString(R.string.money_logo)+list.get(position).price + "    " + list.get(position).name);

            return convertView;
        }
    }

    class Holder {
        TextView detail_txt;
        ImageView delete_img;
    }

    /**
     * Posts the user token and merchant id to api/store/storeShow and hands the parsed entries to
     * the grid adapter.
     */
    private void storeShow() {

        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser_2().token);
        requestParams.addBodyParameter("id", merchantDetail.id);

        Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
        HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/store/storeShow", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                ShowStoreBean showStoreBean = new Gson().fromJson(data, ShowStoreBean.class);
                gridAdapter.setData(showStoreBean.data);
            }

            @Override
            public void fail(boolean fail) {

            }
        });

    }


    /**
     * Closes this screen when a payment-success event with this tag is posted.
     */
    @Subscriber(tag = "EVENT_BUS_PAYOK_RESERS")
    public void pay_ok(UserBaseInfo user) {
        finish();
    }

    /**
     * Grid of store images. Its own list field shadows the activity's list, so the count and items
     * come only from the entries given to setData.
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        List<ShowStoreBean.DataEntity> list = new ArrayList<ShowStoreBean.DataEntity>();

        /**
         * Replaces the list reference and redraws; the grid shows no cells until storeShow
         * returns.
         */
        public void setData(List<ShowStoreBean.DataEntity> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_reserve_gride_layout, null);
                holder.gride_img = (ImageView) convertView.findViewById(R.id.gride_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HttpMethodUtil.showImage(holder.gride_img, list.get(position).image);

            // Tapping an image opens the pager with every image path plus the tapped index, so the
            // pager starts on that image.
            holder.gride_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyReserveActivity.this, ViewPagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        arrayList.add(list.get(i).image);
                    }
                    intent.putStringArrayListExtra("PATH", arrayList);
                    intent.putExtra("POSITION", position);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView gride_img;
        }
    }

}
