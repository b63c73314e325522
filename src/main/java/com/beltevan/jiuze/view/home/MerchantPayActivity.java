/*
 * Shows the checkout form for one booking, which arrives as a BookingBean intent extra. The user
 * can take part of the total from the account balance or from cash coupons. Any change to those
 * amounts posts an EventBus tag that pay_now handles to show what is still owed. The pay button
 * repeats that calculation and then calls pay, which posts the order to "api/store/pay". An empty
 * payment string in the response means the order is already covered, so getUserData refreshes the
 * cached user and reports success. Otherwise the string goes to Alipay's PayTask on a worker
 * thread, and mHandler turns the result into a toast and success events.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BookingBean;
import com.beltevan.jiuze.pojo.MerchantBuyformBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.zhifubao.PayResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 买单
 */
public class MerchantPayActivity extends BaseActivity {
    /**
     * Intent extra key that callers must fill with a BookingBean; if it is missing, intial fails
     * as soon as it reads bookingBean.data.
     */
    public static final String merchant_booking = "merchant_booking";
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    @ViewInject(R.id.bar_left_button2)
    Button bar_left_button2;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    /**
     * Amount to take from the balance. It stays disabled and empty, which counts as 0, until
     * radio_alipay_yue is checked.
     */
    @ViewInject(R.id.tv_balancePrice)
    EditText tv_balancePrice;
    /**
     * Amount to take from cash coupons, enabled only while radio_cash is checked.
     */
    @ViewInject(R.id.tv_cashcouponPrice)
    EditText tv_cashcouponPrice;
    @ViewInject(R.id.tv_totalPrice)
    TextView tv_totalPrice;
    @ViewInject(R.id.radio_cash)
    CheckBox radio_cash;
    @ViewInject(R.id.radio_alipay_yue)
    CheckBox radio_alipay_yue;
    /**
     * Never stays selected, because onClick unchecks it right after it is tapped.
     */
    @ViewInject(R.id.radio_unionpay)
    RadioButton radio_unionpay;
    /**
     * Read only in the btn_pay branch, where it is required whenever anything is left to pay.
     */
    @ViewInject(R.id.radio_alipay)
    CheckBox radio_alipay;
    @ViewInject(R.id.btn_pay)
    Button btn_pay;
    /**
     * Set once in intial. Its data.totalPrice, balancePrice and cashcouponPrice are strings that
     * are parsed as doubles each time they are used.
     */
    private BookingBean bookingBean;
    private MerchantBuyformBean merchantBuyformBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodspay_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        // Both amount fields start locked, so the first total shown is the full order total.
        tv_balancePrice.setEnabled(false);
        tv_cashcouponPrice.setEnabled(false);
        bookingBean = (BookingBean) getIntent().getSerializableExtra(merchant_booking);
        // The hint shows the balance available, which pay later uses as the upper limit for the
        // typed amount.
        tv_balancePrice.setHint(getString(R.string.balanceprice, bookingBean.data.balancePrice));
        // This watcher posts after the text changes, while the coupon watcher posts from
        // onTextChanged. Either way, every edit leads to one pay_now recalculation.
        tv_balancePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the tag matters here; pay_now ignores the blank UserBaseInfo it receives.
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_BUYFORM_PRICE");
            }
        });
        tv_cashcouponPrice.setHint(getString(R.string.cashcouponPrice, bookingBean.data.cashcouponPrice));
        tv_cashcouponPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_BUYFORM_PRICE");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_totalPrice.setText(getString(R.string.totalPrice, bookingBean.data.totalPrice));
        bar_right_button.setVisibility(View.GONE);
        bar_left_button2.setVisibility(View.GONE);
        bar_title.setText(getString(R.string.buy_form));
    }

    /**
     * Recomputes the amount still owed from the two fields. Each value is rounded to cents before
     * subtracting, for example total "100", balance "30.456" becoming 30.46 and coupon "20"
     * becoming 20.00, which leaves 49.54 on screen. A negative result only opens the error dialog
     * and leaves the previous total showing.
     */
    @Subscriber(tag = "EVENT_BUS_BUYFORM_PRICE")
    public void pay_now(UserBaseInfo payprice) {

        double yue_mongy = 0;
        double cash_mongy = 0;
        DecimalFormat df = new DecimalFormat("#####0.00");
        try {
            if (!TextUtils.isEmpty(tv_balancePrice.getText().toString())) {
                // Text that isn't a number, such as a lone ".", makes parseDouble throw here; it
                // shows the error dialog and leaves the old total on screen.
                yue_mongy = Double.parseDouble(tv_balancePrice.getText().toString());
                // Round-tripping through the formatter rounds the entry to two decimals, so the
                // subtraction uses the same cents the user sees.
                yue_mongy = Double.parseDouble(df.format(yue_mongy));
            }

            if (!TextUtils.isEmpty(tv_cashcouponPrice.getText().toString())) {
                cash_mongy = Double.parseDouble(tv_cashcouponPrice.getText().toString());
                cash_mongy = Double.parseDouble(df.format(cash_mongy));


            }
        } catch (NumberFormatException e) {
            tip_pay();
            return;
        }
        double need_pay = Double.parseDouble(bookingBean.data.totalPrice) - yue_mongy - cash_mongy;
        // The sign is tested after rounding, so floating leftovers such as -1e-12 count as zero
        // rather than overpayment.
        if (Double.parseDouble(df.format(need_pay)) < 0) {
            tip_pay();
        } else {
            // Math.abs keeps a tiny negative remainder from being displayed as "-0.00".
            tv_totalPrice.setText(getString(R.string.totalPrice, df.format(Math.abs(need_pay))));
        }

    }

    /**
     * radio_alipay is not bound here, so checking it does not trigger a recalculation.
     */
    @OnClick({R.id.bar_left_button, R.id.radio_alipay_yue, R.id.radio_cash, R.id.radio_unionpay, R.id.btn_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.radio_alipay_yue:
                // When a box is unchecked, its field is cleared. That makes the field count as 0
                // again and fires its watcher.
                if (radio_alipay_yue.isChecked()) {
                    tv_balancePrice.setEnabled(true);
                } else {
                    tv_balancePrice.setEnabled(false);
                    tv_balancePrice.setText("");
                }
                // An explicit post is still needed, because checking the box changes no text and
                // so fires no watcher.
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_BUYFORM_PRICE");
                break;
            case R.id.radio_cash:
                if (radio_cash.isChecked()) {
                    tv_cashcouponPrice.setEnabled(true);
                } else {
                    tv_cashcouponPrice.setEnabled(false);
                    tv_cashcouponPrice.setText("");
                }
                EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_BUYFORM_PRICE");
                break;
            case R.id.radio_unionpay:
                // This payment method is refused outright: the box is unchecked and a notice is
                // shown.
                radio_unionpay.setChecked(false);
                tips(getString(R.string.no_uniupay));
                break;
            // This branch repeats pay_now's validation so a bad or excessive amount is caught
            // before any request is sent. The break at the catch leaves the switch without paying.
            case R.id.btn_pay:
                double yue_mongy = 0;
                double cash_mongy = 0;
                DecimalFormat df = new DecimalFormat("#####0.00");
                try {
                    if (!TextUtils.isEmpty(tv_balancePrice.getText().toString())) {
                        yue_mongy = Double.parseDouble(tv_balancePrice.getText().toString());
                        yue_mongy = Double.parseDouble(df.format(yue_mongy));
                    }

                    if (!TextUtils.isEmpty(tv_cashcouponPrice.getText().toString())) {
                        cash_mongy = Double.parseDouble(tv_cashcouponPrice.getText().toString());
                        cash_mongy = Double.parseDouble(df.format(cash_mongy));


                    }
                } catch (NumberFormatException e) {
                    tip_pay();
                    break;
                }
                double need_pay = Double.parseDouble(bookingBean.data.totalPrice) - yue_mongy - cash_mongy;
                if (Double.parseDouble(df.format(need_pay)) < 0) {
                    tip_pay();
                } else {
                    // Alipay is only required when something remains. When balance plus coupons
                    // cover the total exactly, pay runs with no Alipay selection.
                    if (need_pay > 0 && !radio_alipay.isChecked()) {
                        tips(getString(R.string.zhifu_noseslect));
                    } else {
                        pay();
                    }
                }
                break;
        }
    }

    /**
     * The dialog text is fixed and its button listener is empty.
     */
    private void tip_pay() {
        new AlertDialog(this).builder().setCancelable(true).setMsg("输入支付金额有误")
                .setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    private void tips(String message) {
        new AlertDialog(this).builder().setCancelable(true).setMsg(message)
                .setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    /**
     * Builds the payment request. A checked box with a typed amount must not exceed the available
     * amount. A checked box left empty sends the whole available amount, and is refused when that
     * amount is zero. An unchecked box adds no parameter at all.
     */
    private void pay() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser_2().token);
        final String order_id = bookingBean.data.id;
        requestParams.addBodyParameter("order_id", order_id);

        if (radio_alipay_yue.isChecked()) {
            if (!tv_balancePrice.getText().toString().equals("")) {
                // This parses the raw text, not the rounded value, so "30.456" is compared and
                // sent as 30.456.
                double balancePrice = Double.parseDouble(tv_balancePrice.getText().toString());
                if (balancePrice > Double.parseDouble(bookingBean.data.balancePrice)) {
                    showToast(R.string.no_fare);
                    return;
                }
                // Concatenating the double yields Double.toString output, so an entry of "30" is
                // sent as "30.0".
                requestParams.addBodyParameter("balancePrice", balancePrice + "");
            } else {
                if (Double.parseDouble(bookingBean.data.balancePrice) == 0) {
                    showToast(R.string.no_fare);
                    return;
                }
                requestParams.addBodyParameter("balancePrice", Double.parseDouble(bookingBean.data.balancePrice) + "");
            }
        }

        if (radio_cash.isChecked()) {
            if (!tv_cashcouponPrice.getText().toString().equals("")) {
                double cashcouponPrice = Double.parseDouble(tv_cashcouponPrice.getText().toString());
                if (cashcouponPrice > Double.parseDouble(bookingBean.data.cashcouponPrice)) {
                    showToast(R.string.no_cash);
                    return;
                }
                requestParams.addBodyParameter("cashcouponPrice", cashcouponPrice + "");
            } else {
                if (Double.parseDouble(bookingBean.data.cashcouponPrice) == 0) {
                    showToast(R.string.no_cash);
                    return;
                }
                requestParams.addBodyParameter("cashcouponPrice", Double.parseDouble(bookingBean.data.cashcouponPrice) + "");
            }
        }

        // The loading dialog is handed to HttpMethodUtil together with the request.
        Dialog progressDialog = DialogUtil.loadingDialog(MerchantPayActivity.this, null, false);
        new HttpMethodUtil(this, "api/store/pay", requestParams,
                progressDialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                try {
                    // Reads the nested data.data string. Empty means nothing is left for Alipay to
                    // collect; otherwise it is the order string passed to PayTask.pay.
                    final String mdata = new JSONObject(data).getJSONObject("data").getString("data");
                    if (mdata.equals("")) {
                        // The balance or coupons covered the order, so the user record is
                        // reloaded. getUserData then announces success.
                        getUserData(getUser_2().token);
                    } else {
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // PayTask.pay blocks until the payment flow ends, so it runs on
                                // its own thread. The result string is sent to mHandler because
                                // the UI can only be updated on the main thread.
                                PayTask alipay = new PayTask(
                                        MerchantPayActivity.this);
                                String result = alipay.pay(mdata);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * delivers pay results on that thread's looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw result string. Only its status code decides which
                    // toast is shown.
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MerchantPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The activity finishes before the success events are posted.
                        // EVENT_BUS_PAYOK also reaches pay_ok here.
                        finish();
                        EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK_RESERS");
                        EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MerchantPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败
                            Toast.makeText(MerchantPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Closes this screen whenever any poster, including getUserData, announces a completed
     * payment.
     */
    @Subscriber(tag = "EVENT_BUS_PAYOK")
    public void pay_ok(UserBaseInfo user) {
        finish();
    }

    /**
     * Fetches the user's details without a progress dialog. It stores the response's data object
     * as JSON text under "UserBaseInfo" in mCache, then posts the withdrawal and payment-success
     * events. A JSONException skips all of this silently.
     */
    private void getUserData(final String userToken) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", userToken);
        new HttpMethodUtil(this, "api/user/detail", requestParams,
                null, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                try {
                    String result = new JSONObject(data).getJSONObject("data").toString();
                    mCache.put("UserBaseInfo", result);
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_withdrawals");
                    Toast.makeText(MerchantPayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK_RESERS");
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }
}
