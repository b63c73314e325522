/*
 * Lets the user top up an account through the Alipay SDK. pay() sends the user token and the typed
 * amount to api/user/userRecharge, reads data.data from the reply and hands it to pay(String).
 * pay(String) runs PayTask.pay on a new thread and posts the result string to mHandler on the main
 * thread. A status of "9000" triggers getUserData, which fetches api/user/detail, stores its data
 * object in ACache under "UserBaseInfo", posts a tagged EventBus event and closes the screen;
 * other statuses only show a toast.
 */
package com.beltevan.jiuze.view.home;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.beltevan.jiuze.R;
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

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class PayAccountActivity extends BaseActivity {
	@ViewInject(R.id.radio_unionpay)
	CheckBox radio_unionpay;

	@ViewInject(R.id.btn_pay)
	Button btn_pay;

	@ViewInject(R.id.text_prompt)
	EditText text_prompt;

	@ViewInject(R.id.bar_title)
	TextView bar_title;

	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		// Injection has to follow setContentView so the @ViewInject fields resolve against this
		// layout, and it has to come before intial(), which uses them.
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		bar_title.setText(R.string.chongzhi);
		bar_right_button.setVisibility(View.GONE);
		text_prompt.setEnabled(true);
		btn_pay.setText(getString(R.string.sure_pay));
	}

	/**
	 * radio_alipay and bar_right_button are bound here but fall through to default, so tapping
	 * them does nothing.
	 */
	@OnClick({ R.id.radio_alipay, R.id.radio_unionpay,
			R.id.bar_left_button, R.id.bar_right_button,
			R.id.btn_pay })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.radio_unionpay:
			// The click has already toggled the box, so it is unchecked again and this option can
			// never stay selected.
			radio_unionpay.setChecked(false);
			tips(getString(R.string.no_uniupay));
			break;
		case R.id.btn_pay:
			pay();
			break;
		default:
			break;
		}
	}

	// 充值的接口
	private void pay() {
		RequestParams requestParams = new RequestParams();
		// The token is added before the amount is checked; when the check fails the params are
		// dropped and no request is made.
		requestParams.addBodyParameter("userToken", getUser_2().token);
		if (text_prompt.getText().toString().equals("")) {
			tips("请输入充值金额");
		} else {
			DecimalFormat df = new DecimalFormat("###,##0.00");
			// The amount is formatted with two decimals and thousands grouping, so 1234.5 is sent
			// as "1,234.50"; non-numeric text makes parseDouble throw and gets the same prompt.
			try {
				requestParams.addBodyParameter("price",""+df.format(Double.parseDouble(text_prompt.getText().toString())));
			} catch (NumberFormatException e) {
				tips("请输入充值金额");
				return;
			}
			// The dialog and the callback go to HttpMethodUtil; the reply arrives in
			// returnMessage.
			Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
			HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/user/userRecharge", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
				@Override
				public void returnMessage(String jsondata) {
					try {
						JSONObject jsonObject = new JSONObject(jsondata);
						// The reply must look like {"data":{"data":"..."}}, and the inner string
						// goes unchanged to PayTask.pay; a JSONException only prints the stack
						// trace, so no payment starts.
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String mdata = dataObject.getString("data");
						pay(mdata);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void fail(boolean failed) {
				}
			});
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may show
	 * toasts and start getUserData.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// Only resultStatus decides the outcome; the result text is read but not used.
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// "9000" refreshes the user data, "8000" only shows the pending toast, and any
				// other status, null included, is reported as failed.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayAccountActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					getUserData(getUser_2().token);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(PayAccountActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(PayAccountActivity.this, "支付失败",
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

	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	private void tips(String mtips) {
		new AlertDialog(this).builder().setCancelable(true).setMsg(mtips)
				.setPositiveButton("知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * PayTask.pay blocks until the SDK returns, so each call gets a fresh thread, and the result
	 * reaches the UI only through mHandler.
	 */
	public void pay(final String mdata) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayAccountActivity.this);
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
	
	private void getUserData(String userToken) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToken);
		Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
		HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/user/detail", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String jsondata) {
				try {
					JSONObject jsonObject = new JSONObject(jsondata);
					String data = jsonObject.getJSONObject("data")
							.toString();
					// Overwrites the cached user under the same key that PostCommentActivity.send
					// reads, so later screens see the refreshed data.
					ACache.get(PayAccountActivity.this).put("UserBaseInfo", data);
					// Subscribers match on the tag; the posted UserBaseInfo is empty.
					EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_PAYOK_RESERS");
					// The screen closes only after the refresh succeeds; a JSON error leaves it
					// open.
					finish();
				} catch (JSONException e) {
				}
			}
			@Override
			public void fail(boolean failed) {
			}
		});
	}
}
