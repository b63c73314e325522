/*
 * Shows one order passed in through the intent: it computes and formats the amounts, shows the
 * sections that fit the order type and paid state, and lists the line items through an inner
 * adapter. intial reads the order into dataEntity once. The click handlers then use it to open the
 * merchant page, to pay through MenuPay2Activity, or to delete the order after a confirmation
 * dialog. A successful delete posts an EventBus event and closes the screen. An event tagged
 * EVENT_BUS_PAYOK_RESERS also closes it.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.view.home.MenuPay2Activity;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class PayBookingCheckActivity extends BaseActivity {
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    @ViewInject(R.id.btn_go_pay)
    Button btn_go_pay;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.tv_balance)
    TextView tv_balance;
    @ViewInject(R.id.tv_heji)
    TextView tv_heji;
    @ViewInject(R.id.tv_total)
    TextView tv_total;
    @ViewInject(R.id.tv_pay)
    TextView tv_pay;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.rv_pay)
    RelativeLayout rv_pay;
    @ViewInject(R.id.listview_detail)
    ListView listview_detail;
    @ViewInject(R.id.tv_title)
    TextView tv_title;

    private LayoutInflater mInflater;
    @ViewInject(R.id.scrllview_detal)
    ScrollView scrllview_detal;
    @ViewInject(R.id.lv_booking)
    LinearLayout lv_booking;
    @ViewInject(R.id.tv_booking_time)
    TextView tv_booking_time;
    @ViewInject(R.id.tv_xiadan_time)
    TextView tv_xiadan_time;
    ListAdapter listAdapter;
    @ViewInject(R.id.tv_cash)
    TextView tv_cash;
    @ViewInject(R.id.tv_state)
    TextView tv_state;
    @ViewInject(R.id.lv_pay)
    LinearLayout lv_pay;
    @ViewInject(R.id.tv_paytime)
    TextView tv_paytime;
    @ViewInject(R.id.tv_yuanjia)
    TextView tv_yuanjia;
    @ViewInject(R.id.lv_peisong)
    View lv_peisong;
    @ViewInject(R.id.tv_peisong)
    TextView tv_peisong;
    @ViewInject(R.id.tv_title_shiji)
    TextView tv_title_shiji;
    @ViewInject(R.id.ly_waisong)
    LinearLayout ly_waisong;
    /**
     * 外送
     */
    @ViewInject(R.id.tv_waisong_title)
    TextView tv_waisong_title;
    /**
     * Intent extra key under which callers must put a serializable BuyformBean.DataEntity; intial
     * casts it and reads its fields at once, so the extra has to be present.
     */
    public static final String buyform_mervhant = "buyform_mervhant";
    /**
     * Set once in intial and read afterward by onClick and delete to build the merchant, payment
     * and delete requests.
     */
    private BuyformBean.DataEntity dataEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookingcheck_layout);
        // Injection must come before intial, because intial writes to the @ViewInject fields,
        // which stay null until then.
        ViewUtils.inject(this);
        intial();
    }

    /**
     * All prices and times in the order are strings parsed here, so a non-numeric value throws
     * NumberFormatException while the activity is being created.
     */
    private void intial() {
        listAdapter = new ListAdapter();
        dataEntity = (BuyformBean.DataEntity) this.getIntent().getSerializableExtra(buyform_mervhant);
        tv_name.setText(dataEntity.shopname);
        // Amount still to pay is goods plus delivery fare minus cash coupon minus balance; for
        // example 100 + 5 - 10 - 20 gives 75.00.
        double jiuze_total = (Double.parseDouble(dataEntity.totalprice) + Double.parseDouble(dataEntity.fareprice) - Double.parseDouble
                (dataEntity.cashcouponprice) - Double.parseDouble(dataEntity.balanceprice));
        double pay_total = Double.parseDouble(dataEntity.totalprice);
        //合计
        double pay_total_heji = Double.parseDouble(dataEntity.totalprice) + Double.parseDouble(dataEntity.fareprice);
        //原价
        double pay_total_yuanjia = Double.parseDouble(dataEntity.totalprice) / 0.9;
        // The pattern groups thousands and keeps two decimals, so 1234.5 shows as 1,234.50, and
        // the original price, totalprice divided by 0.9, turns 90 into 100.00.
        DecimalFormat df = new DecimalFormat("###,##0.00");
        tv_total.setText(getString(R.string.totalPrice, df.format(pay_total)));
        tv_yuanjia.setText(getString(R.string.totalPrice, df.format(pay_total_yuanjia)));
        tv_heji.setText(getString(R.string.totalPrice, df.format(pay_total_heji)));
        tv_pay.setText(getString(R.string.totalPrice, df.format(jiuze_total)));
        // Balance, coupon and fare are passed to the string as raw text rather than through df, so
        // they keep whatever decimals the server sent.
        tv_balance.setText(getString(R.string.totalPrice, dataEntity.balanceprice));
        bar_right_button.setText(getString(R.string.delete));
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.dateformat48));
        // Times arrive in seconds and are multiplied by 1000 because SimpleDateFormat formats a
        // Number as milliseconds; 1,700,000,000 becomes 1,700,000,000,000.
        long createtime = Long.parseLong(dataEntity.createtime) * 1000;
        tv_xiadan_time.setText(sdf.format(createtime));
        // Types "0" and "1" share the ordered-goods title, and only "1" adds the delivery address
        // and fare. "2" shows the booking time. Any other type leaves the bar title and these
        // sections as the layout sets them.
        switch (dataEntity.type) {
            case "0":
            case "1"://外卖
                if (dataEntity.type.equals("1")) {
                    ly_waisong.setVisibility(View.VISIBLE);
                    // Address and detail are joined with no separator.
                    tv_waisong_title.setText(dataEntity.address.address + dataEntity.address.detail);
                }
                tv_title.setText(getString(R.string.make_order));
                if (dataEntity.type.equals("1")) {
                    bar_title.setText(getString(R.string.waisong_order));
                    tv_peisong.setText(getString(R.string.totalPrice, dataEntity.fareprice));
                    lv_peisong.setVisibility(View.VISIBLE);
                } else {
                    bar_title.setText(getString(R.string.menue_order));
                }
                break;
            case "2"://预定
                bar_title.setText(getString(R.string.booking_order));
                lv_booking.setVisibility(View.VISIBLE);
                // booktime is parsed only for bookings, so other order types need not carry it.
                String time = sdf.format(Long.parseLong(dataEntity.booktime) * 1000);
                tv_booking_time.setText(time);
                break;
        }
        // Only status "0" counts as unpaid and keeps the pay and delete buttons. Any other value
        // shows the paid state, and then paytime must be numeric.
        if (dataEntity.status.equals("0")) {
            btn_go_pay.setVisibility(View.VISIBLE);
            tv_state.setText(getString(R.string.nopay));
        } else {
            rv_pay.setVisibility(View.GONE);
            bar_right_button.setVisibility(View.GONE);
            btn_go_pay.setVisibility(View.GONE);
            tv_state.setText(getString(R.string.ok_pay));
            lv_pay.setVisibility(View.VISIBLE);
            String time = sdf.format(Long.parseLong(dataEntity.paytime) * 1000);
            tv_paytime.setText(time);
        }
        // Assigned before the adapter gets its data, because getView inflates every row through
        // it.
        mInflater = LayoutInflater.from(this);
        listview_detail.setAdapter(listAdapter);
        listAdapter.setData(dataEntity.list);
        tv_cash.setText(getString(R.string.totalPrice, dataEntity.cashcouponprice));
        // Runs after setData, so it works with the order's filled rows.
        ViewUtil.setListViewHeightBasedOnChildren(listview_detail);
    }

    /**
     * Holds one row's three views so that a recycled row skips injection.
     */
    class Holder {
        @ViewInject(R.id.tv_name)
        TextView tv_name;
        @ViewInject(R.id.tv_totalprice)
        TextView tv_totalprice;
        @ViewInject(R.id.tv_count)
        TextView tv_count;
    }

    /**
     * Starts with an empty list, so getCount is 0 until setData is called.
     */
    class ListAdapter extends BaseAdapter {
        private List<BuyformBean.DataEntity.ListEntity> data = new ArrayList<>();

        /**
         * Keeps the given list reference without copying it; a null list makes getCount throw.
         */
        public void setData(List<BuyformBean.DataEntity.ListEntity> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // A recycled row already carries its Holder in its tag, so injection happens only when
            // a row is first inflated.
            if (view == null) {
                holder = new Holder();
                view = mInflater.inflate(R.layout.item_adapter_booking_detail_layout, null);
                ViewUtils.inject(holder, view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.tv_name.setText(data.get(position).name);
            // Price gets a yen sign and count an X prefix; number 3 shows as X3.
            holder.tv_totalprice.setText("￥" + data.get(position).price);
            holder.tv_count.setText("X" + data.get(position).number);
            return view;
        }
    }

    @OnClick({R.id.tv_name, R.id.bar_left_button, R.id.bar_right_button, R.id.btn_go_pay, R.id.bar_right_button})
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the merchant page for the order's store_id, passed under the key "data".
            case R.id.tv_name: {
                Intent intent = new Intent(this, MerchantDetailActivity.class);
                intent.putExtra("data", dataEntity.store_id);
                AnimationUtil.startAnimation(this, intent, R.anim.transalte_right_in, R.anim.keep);
                break;
            }
            case R.id.bar_left_button: {
                finish();
                break;
            }
            case R.id.btn_go_pay: {
                // The payment screen gets the total, the whole entity and the id under the keys
                // "totalprice", "bean" and "id".
                Intent pay_intent = new Intent(this, MenuPay2Activity.class);
                pay_intent.putExtra("totalprice", dataEntity.totalprice);
                pay_intent.putExtra("bean", dataEntity);
                pay_intent.putExtra("id", dataEntity.id);
                startActivity(pay_intent);
                break;
            }
            //删除
            case R.id.bar_right_button: {
                delete(dataEntity.id);
                break;
            }
        }
    }

    /**
     * Only the positive button goes on to delete_ok; the negative listener does nothing itself.
     */
    private void delete(final String order_id) {
        new AlertDialog(this).builder().setCancelable(true).setMsg(getString
                (R.string.delete_booking)).setNegativeButton("否", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).setPositiveButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_ok(order_id);
            }
        }).show();

    }

    /**
     * Posts userToken and order_id to /api/store/deleteOrder, handing the loading dialog to
     * HttpMethodUtil.
     */
    private void delete_ok(String order_id) {
        RequestParams requestParams = new RequestParams();
        String userToke = getUser_2().token;
        requestParams.addBodyParameter("userToken", userToke);
        requestParams.addBodyParameter("order_id", order_id);
        Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
        new HttpMethodUtil(this, "/api/store/deleteOrder", requestParams, progressDialog, new
                HttpMethodUtil.DataCallBack
                () {

            @Override
            public void returnMessage(String data) {
                // Shows the success tip, then posts an empty UserBaseInfo under
                // EVENT_BUS_GETURL_deleteOrder for other subscribers before closing.
                showTips(R.drawable.tips_success, R.string.cancel_order_success);
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_GETURL_deleteOrder");
                finish();
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    /**
     * Closes this screen when a payment event with this tag is posted; the payload is not read.
     */
    @Subscriber(tag = "EVENT_BUS_PAYOK_RESERS")
    public void pay_ok(UserBaseInfo user) {
        finish();
    }
}
