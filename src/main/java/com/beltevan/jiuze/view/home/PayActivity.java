/*
 * Shows the payment-method choice for one of four purposes picked by the int extra "tag", and sets
 * the title and prompt to match. Confirming returns RESULT_OK and closes the screen, and the
 * caller carries out the payment. The UnionPay box cannot stay checked, and finish() picks its
 * exit animation from the same type.
 */
package com.beltevan.jiuze.view.home;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.log.Logger;

/**
 * type=0会员充值，1联盟充值，2支付，3充值
 * 
 */
public class PayActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "PayActivity";
	private CheckBox radio_alipay;
	private CheckBox radio_unionpay;
	/**
	 * Defaults to 0 when the "tag" extra is absent, and finish() reads it again.
	 */
	private int type = 0;
	private int paytypp = 0;
	/**
	 * Set only from the "data" extra and used only in the type 1 prompt.
	 */
	private String paymony;
	private String promptinfo;
	private TextView text_prompt;
	public final static int SUC_PAY = 0x1300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_pay);
		initHeaderBar();
		initWidget();
	}

	private void initHeaderBar() {
		type = getIntent().getIntExtra("tag", 0);
		if (getIntent().hasExtra("data"))
			paymony = getIntent().getStringExtra("data");

		TextView text_title = ((TextView) findViewById(R.id.bar_title));
		text_prompt = (TextView) findViewById(R.id.text_prompt);
		// Any other type leaves the layout's own title and prompt.
		switch (type) {
		case 0:// 会员充值
			text_title.setText(R.string.payVipCust);
			promptinfo = getString(R.string.vip_prompt);
			promptinfo = String.format(promptinfo, "0");
			text_prompt.setText("免费注册");
			break;
		case 1:
			text_title.setText(R.string.payaddCust);
			promptinfo = getString(R.string.add_prompt);
			promptinfo = String.format(promptinfo, "" + paymony);
			text_prompt.setText("免费加盟");
			break;
		case 2:
			text_title.setText(R.string.payorder);
			text_prompt.setVisibility(View.GONE);
			break;
		case 3:
			text_title.setText(R.string.pay_recharge);
			text_prompt.setVisibility(View.GONE);
			break;
		}
		findViewById(R.id.bar_left_button).setOnClickListener(this);

		// INVISIBLE rather than GONE keeps the button's space in the header.
		findViewById(R.id.bar_right_button).setVisibility(View.INVISIBLE);
	}

	private void initWidget() {
		radio_alipay = (CheckBox) findViewById(R.id.radio_alipay);
		radio_unionpay = (CheckBox) findViewById(R.id.radio_unionpay);

		findViewById(R.id.btn_pay).setOnClickListener(this);

		// Only the UnionPay box gets a listener; the Alipay box toggles on its own, and its state
		// is not put in the result.
		radio_unionpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.btn_pay:
			// The caller does the actual payment after this screen closes.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.radio_unionpay:
			// The click already toggled the box, so it is unchecked again before the tip is shown.
			radio_unionpay.setChecked(false);
			tips();
			break;
		}
	}

	private void tips() {
		new AlertDialog(this).builder().setCancelable(true).setMsg(getString(R.string.no_uniupay)).setPositiveButton("知道了", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		Logger.i(TAG, "ondestory");
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		if (type < 2)
			AnimationUtil.finishAnimation(this, R.anim.transalte_right_in, R.anim.transalte_out_left);
		else
			AnimationUtil.finishAnimation(this, R.anim.keep, R.anim.transalte_out_right);
	}
}
