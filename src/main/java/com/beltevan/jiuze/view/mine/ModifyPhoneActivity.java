/*
 * Lets a signed-in user rebind the account to a new phone number. A code is requested for the
 * number typed into edit_verifycode, and a ten-minute countdown locks the request button once the
 * server answers. The finish button sends the old number, the new number and the code together
 * with the user token. The field names do not match their roles: edit_old_pwd carries the old
 * number and edit_new_pwd_repeat carries the code. After a successful rebind, the new number is
 * saved under current_username through SharedUtil.commitAESInfo and the screen closes.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ModifyPhoneActivity extends BaseActivity {
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.btn_getverifycode_repeat)
	TextView btn_getverifycode_repeat;
	/**
	 * Holds the user's current phone number, sent as oldphone; submit refuses to run while it is
	 * empty.
	 */
	@ViewInject(R.id.edit_old_pwd)
	EditText edit_old_pwd;
	@ViewInject(R.id.edit_verifycode)
	EditText edit_verifycode;
	/**
	 * Holds the verification code, sent as code; submit requires at least six characters here.
	 */
	@ViewInject(R.id.edit_new_pwd_repeat)
	EditText edit_new_pwd_repeat;
	@ViewInject(R.id.edit_new_pwd)
	EditText edit_new_pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphone_layout);
		ViewUtils.inject(this);
		intial();
	}
	/**
	 * The right-hand bar button is labelled as finish, and onClick routes it to submit.
	 */
	private void intial() {
		bar_title.setText(getString(R.string.title_modifyphone));
		bar_right_button.setText(getString(R.string.finish));
	}
	@OnClick({R.id.btn_getverifycode_repeat,R.id.bar_left_button,R.id.bar_right_button})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_getverifycode_repeat:
			getCode();
			break;
		case R.id.bar_left_button:
			finish();
			break;
			case R.id.bar_right_button:
					submit();
				break;
		default:
			break;
		}
	}
	/**
	 * Disables the request button and starts a 600000 ms timer with 1000 ms ticks, so the label
	 * counts seconds down from about 600 and the button is enabled again after ten minutes; it is
	 * called only from a successful getCode response.
	 */
	private void updateCode() {
		btn_getverifycode_repeat.requestFocus();
		btn_getverifycode_repeat.setEnabled(false);
		CountDownTimer timer = new CountDownTimer(600000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// While counting, the button is greyed and shows the remaining whole seconds;
				// onFinish restores the ready colour and the original label.
				btn_getverifycode_repeat.setTextColor(0xff959595);
				btn_getverifycode_repeat.setText(String.format("重新获取(%d)",
						(millisUntilFinished / 1000)));
			}
			
			@Override
			public void onFinish() {
				btn_getverifycode_repeat.setEnabled(true);
				btn_getverifycode_repeat.setTextColor(0xff1ebc19);
				btn_getverifycode_repeat.setText("获取验证码");
			}
		};
		timer.start();
		
	}
	/**
	 * The field named edit_verifycode holds the new phone number here; the code is sent to it with
	 * type "0".
	 */
	private void getCode() {
	
		RequestParams params = new RequestParams();
		// An empty new-number field stops here with a toast, before any dialog or request is
		// created.
		if(edit_verifycode.getText().toString().equals("")){
			showToast(R.string.empty_newphone);
			return;
		}
		
		params.addBodyParameter("phone", edit_verifycode.getText().toString());
		params.addBodyParameter("type", "0");
		Dialog dialog = DialogUtil.loadingDialog(ModifyPhoneActivity.this, "请稍候", true);
		new HttpMethodUtil(ModifyPhoneActivity.this, "api/other/getCode", params, dialog, new HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String json) {
			
				// The countdown starts only after the server returns a message, so a request that
				// fails leaves the button enabled for another try; fail does nothing here.
				updateCode();
				
			}

			@Override
			public void fail(boolean isFail) {
			}
		});
	}
	private void submit() {
		RequestParams params = new RequestParams();
		 // The token is read before any field is checked, so it is fetched even when validation
		 // later returns early.
		 String userToken = getUser_2().token;
		params.addBodyParameter("userToken",userToken);
		if(edit_old_pwd.getText().toString().equals("")){
			showToast(R.string.empty_phone);
			return;
		}
		if(edit_verifycode.getText().toString().equals("")){
			showToast(R.string.empty_newphone);
			return;
		}
		// Only length is checked: "12345" shows the empty_code toast, while "123456" or anything
		// longer is sent as typed.
		if(edit_new_pwd_repeat.getText().toString().length() < 6){
			showToast(R.string.empty_code);
			return;
		}
		params.addBodyParameter("oldphone",edit_old_pwd.getText().toString());
		params.addBodyParameter("phone",edit_verifycode.getText().toString());
		params.addBodyParameter("code",edit_new_pwd_repeat.getText().toString());
		Dialog dialog = DialogUtil.loadingDialog(ModifyPhoneActivity.this, "请稍候", true);
		new HttpMethodUtil(ModifyPhoneActivity.this, "api/user/modifyBindPhone", params, dialog, new HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String json) {
				showTips(R.drawable.tips_success,"修改成功");
				// On success the stored username becomes the trimmed new number from user_share,
				// so later reads of current_username see the rebound phone.
				SharedPreferences sharedPreferences = getSharedPreferences(
						"user_share", Context.MODE_PRIVATE);
				SharedUtil.commitAESInfo(sharedPreferences, "current_username",
						edit_verifycode.getText().toString().trim());
				// The screen closes only after the preference has been committed.
				finish();
			}

			@Override
			public void fail(boolean isFail) {
			}
		});
	}
}
