/*
 * Takes an order from the intent, shows the amount still to pay, and pays it through the Alipay
 * SDK. The pay button posts the order to api/store/pay, which returns a prepared order string.
 * That string goes to PayTask on a worker thread. The raw result comes back to the main thread
 * through mHandler, which shows a toast and, on success, closes the screen and posts EventBus
 * events. The dataEntity field is set once in intial() and must be non-null before pay() reads it.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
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

/**
 * 支付宝支付
 */
public class MenuPay2Activity extends BaseActivity {

    @ViewInject(R.id.ly_totalprice)
    RelativeLayout ly_totalprice;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    @ViewInject(R.id.tv_totalprice)
    TextView tv_totalprice;
    @ViewInject(R.id.radio_unionpay)
    RadioButton radio_unionpay;

    /**
     * Intent extra keys; intial() reads the order bean from the extra stored under the bean key.
     */
    public static final String data = "data";
    public static final String bean = "bean";
    public static final String id = "id";
    public static final String totalprice = "totalprice";

    /**
     * Order passed in by the caller; holds the price strings for the total and the id and
     * deductions sent to the server.
     */
    private BuyformBean.DataEntity dataEntity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuepay_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        // The caller must put a BuyformBean.DataEntity under the bean key, or later field reads in
        // this method fail.
        dataEntity=  (BuyformBean.DataEntity)getIntent().getSerializableExtra(bean);
        bar_right_button.setVisibility(View.GONE);
        bar_title.setText(getString(R.string.zhifu));
        ly_totalprice.setVisibility(View.VISIBLE);
        DecimalFormat df = new DecimalFormat("###,##0.00");
        // Amount due is goods plus freight minus coupon minus balance. With totalprice "100",
        // fareprice "10", cashcouponprice "5" and balanceprice "20" it is 100 + 10 - 5 - 20 = 85.
        // Each field must be a numeric string, because parseDouble throws on null or non-numeric
        // text.
        double total=Double.parseDouble(dataEntity.totalprice)+Double.parseDouble(dataEntity.fareprice)-
                Double.parseDouble(dataEntity.cashcouponprice)-Double.parseDouble(dataEntity.balanceprice);
        // The pattern gives two decimals and groups thousands: 85 becomes "85.00" and 1234.5
        // becomes "1,234.50".
        tv_totalprice.setText(getString(R.string.totalPrice, df.format(total)));
    }
    /**
     * 支付
     */
    private void pay() {
        RequestParams params = new RequestParams();
        // Coupon and balance deductions go to the server as the same strings used for the
        // displayed total, so the server can work out the same amount.
        params.addBodyParameter("userToken",getUser_2().token);
        params.addBodyParameter("order_id",dataEntity.id);
        params.addBodyParameter("balancePrice",dataEntity.balanceprice);
        params.addBodyParameter("cashcouponPrice",dataEntity.cashcouponprice);
        // Non-cancelable loading dialog, handed to HttpMethodUtil with the request.
        Dialog dialog = DialogUtil.loadingDialog(this, null, false);
        HttpMethodUtil httpMethodUtil = new HttpMethodUtil(MenuPay2Activity.this, "api/store/pay", params, dialog, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // Expected response shape is {"data":{"data":"<order string>"}}; the inner
                    // string is passed unchanged to PayTask.
                    JSONObject dataObject=json.getJSONObject("data");
                    String mdata=dataObject.getString("data");
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MenuPay2Activity.this);
                            // PayTask.pay opens the Alipay flow and blocks until it ends, so it
                            // runs off the main thread and returns the raw result text.
                            String result = alipay.pay(mdata);
                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            // Sends the result to mHandler so it is handled on the main thread,
                            // where toasts and finish() are allowed.
                            mHandler.sendMessage(msg);
                        }
                    };

                    // A new thread is started for each press of the pay button.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail(boolean fail) {

            }
        });
    }

    @OnClick({R.id.btn_pay,R.id.bar_left_button,R.id.radio_unionpay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_unionpay:
                // Unchecks right away so this option never stays selected, then tells the user it
                // is not offered.
                radio_unionpay.setChecked(false);
                tips();
                break;
            case R.id.btn_pay:
                pay();
                break;
            case R.id.bar_left_button:
                finish();
                break;
        }
    }

    private void tips() {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setMsg(getString(R.string.no_uniupay))
                .setPositiveButton("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();

    }

    /**
     * Tag that lets handleMessage tell payment results apart from other messages.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw SDK result text into its status and result parts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            Toast.makeText(MenuPay2Activity.this, "支付成功",
                                    Toast.LENGTH_SHORT).show();
                            // Finishes first, then posts two tagged events so subscribers on those
                            // tags can refresh; the UserBaseInfo payload is an empty new instance.
                            finish();
                            EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK_RESERS");
                            EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MenuPay2Activity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MenuPay2Activity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
    /**
     * Same background pay flow as inside pay(), but starting from an order string the caller
     * already has, with no server request.
     */
    public void pay(final String mdata) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MenuPay2Activity.this);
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
}
