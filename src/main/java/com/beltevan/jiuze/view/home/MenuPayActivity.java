/*
 * Pays with an order string the caller puts in the intent under the data key, using the Alipay
 * SDK. The pay button starts PayTask on a worker thread, and mHandler receives the result on the
 * main thread. On the 9000 status the screen does not close right away. It first refreshes the
 * user's details from api/user/detail, caches them, posts EventBus events, then shows the success
 * toast and finishes. The other statuses only show a toast.
 */
package com.beltevan.jiuze.view.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.zhifubao.PayResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * zhifuanbao
 */
public class MenuPayActivity extends BaseActivity {

    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_left_button)
    ImageButton bar_left_button;
    @ViewInject(R.id.radio_unionpay)
    RadioButton radio_unionpay;
    /**
     * Intent extra key under which the caller passes the prepared order string.
     */
    public static final String data = "data";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menuepay_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        // The title bar's right button has no use on this screen.
        bar_right_button.setVisibility(View.GONE);
        bar_title.setText(getString(R.string.zhifu));
    }

    @OnClick({R.id.btn_pay,R.id.bar_left_button,R.id.radio_unionpay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_unionpay:
                // Unchecks at once so this option never stays selected, then shows the notice
                // dialog.
                radio_unionpay.setChecked(false);
                tips();
                break;
            case R.id.btn_pay:
                // Read at click time, not in onCreate; with no extra, pressing pay does nothing.
                String buy = getIntent().getStringExtra(data);
                if (buy != null)
                    pay(buy);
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

    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Built with the no-argument constructor during activity creation, so it runs on the main
     * thread's looper where toasts and getUserData's UI work are allowed.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw SDK result text into its status and result parts.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getUserData(getUser_2().token);
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(MenuPayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(MenuPayActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Fetches the user's details with the token, stores the "data" object as a JSON string in
     * mCache under "UserBaseInfo", and then notifies and closes. No loading dialog is passed, so
     * the refresh runs without one.
     */
    private void getUserData(final String userToken) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("userToken", userToken);
        HttpMethodUtil httpMethodUtil = new HttpMethodUtil(MenuPayActivity.this, "api/user/detail", params, null, new HttpMethodUtil.DataCallBack() {
            @Override
            public void returnMessage(String data) {
                try {
                    String response = new JSONObject(data).getJSONObject("data").toString();
                    // Replaces the cached user details that other screens read under this key.
                    mCache.put("UserBaseInfo", response);
                    // The withdrawals event is posted before the pay-ok event, and both go out
                    // before finish(), so subscribers see the new cache entry.
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_withdrawals");
                    Toast.makeText(MenuPayActivity.this, "支付成功",
                            Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK");
                    finish();
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail(boolean fail) {

            }
        });

    }
    /**
     * Runs the blocking PayTask.pay on a new thread and sends its raw result to mHandler tagged
     * with SDK_PAY_FLAG.
     */
    public void pay(final String mdata) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MenuPayActivity.this);
                String result = alipay.pay(mdata);
                // Hands off to mHandler so the result is handled on the main thread.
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
