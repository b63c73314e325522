/*
 * Shows the signed-in user's account balance, read from getUser_2(), and routes taps to the
 * recharge, transfer, phone and password screens. intial fills the title bar and the balance once
 * in onCreate. It runs again whenever an EVENT_BUS_PAYOK_RESERS event arrives, so the figure
 * follows the user object after a payment. An EVENT_BUS_withdrawals event closes the screen.
 */
package com.beltevan.jiuze.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.view.home.PayAccountActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.Subscriber;

/**
 * 余额
 * 
 */
public class AccountBalanceActivity extends BaseActivity{

	
	@ViewInject(R.id.bar_right_button)
	Button 		bar_right_button;
	@ViewInject(R.id.bar_title)
	TextView 	bar_title;
	
	@ViewInject(R.id.tv_cash)
	TextView 	tv_cash;
	
	@ViewInject(R.id.tv_chongzhi)
	TextView 	tv_chongzhi;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountbalance_layout);
		// Binds the @ViewInject fields to the layout just set; it has to run before intial, which
		// writes to them.
		ViewUtils.inject(this);
		intial();
	}

	private void intial()
	{
		bar_title.setText(R.string.account_balance);
		bar_right_button.setVisibility(View.VISIBLE);
		bar_right_button.setText(getString(R.string.tixian));
		tv_cash.setText(getUser_2().balance);
	}
	
	@Subscriber(tag = "EVENT_BUS_withdrawals")
	public void ok_finnish(UserBaseInfo user) {
		finish();
	}
	
	@Subscriber(tag = "EVENT_BUS_PAYOK_RESERS")
	public void pay_ok(UserBaseInfo user) {
		intial();
	}
	
	/**
	 * The right title-bar button, labelled with the tixian string, opens the transfer screen; the
	 * left one closes this screen.
	 */
	@OnClick({R.id.tv_chongzhi,R.id.bar_left_button,R.id.bar_right_button,R.id.tv_msgprompt,R.id.tv_hotline})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tv_msgprompt:
			startActivity(new Intent(AccountBalanceActivity.this, ModifyPhoneActivity.class));
			break;
		case R.id.tv_hotline:
			startActivity(new Intent(AccountBalanceActivity.this, ModifyPasswordActivity.class));
			break;
		case R.id.tv_chongzhi:
			startActivity(new Intent(AccountBalanceActivity.this, PayAccountActivity.class));
			break;
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button:
			startActivity(new Intent(this, TransferAccountsActivity.class));
			break;
		default:
			break;
		}
	}
	
}
