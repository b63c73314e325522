/*
 * Resets a forgotten password in two steps: get a verification code for a phone number, then send
 * a new password. A tap on the code button checks the phone number and posts it to
 * api/other/getCode. On a reply it starts a ten-minute countdown and keeps the returned code in
 * the field code. The confirm button checks the typed code against that field and the password
 * rules, then posts to api/other/resetPasswod. On success the new credentials are saved to
 * user_share, a login-refresh event is posted and the screen closes.
 */
package com.beltevan.jiuze.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.beltevan.jiuze.tools.log.Logger;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Loading dialog passed to the code request; the reset request builds its own local dialog
	 * instead.
	 */
	private Dialog progressDialog;
	private EditText edit_phonenum, edit_verifycode, edit_pwd, edit_pwd_repeat;
	private TextView text_getverifyCode;

	private final static String TAG = "ForgetPWDActivity";
	private String tel;
	/**
	 * Code from the last api/other/getCode reply. It stays null until a request succeeds, and
	 * checkALL_step3 rejects the form while it is null or empty, so a code must be requested
	 * before a reset can be sent.
	 */
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_forgetpwd);
		// Registers with ExitApp; onDestroy removes the same entry, so the two calls must stay
		// paired.
		ExitApp.getInstance().addActivity(this);
		initHeaderBar();
		initWidget();
	}

	/**
	 * Countdown that writes the remaining seconds into the TextView it was given, then makes that
	 * view clickable again with a transparent background when time runs out.
	 */
	class MyCount extends CountDownTimer {
		TextView text_timer;

		public MyCount(long millisInFuture, long countDownInterval, TextView tv) {
			super(millisInFuture, countDownInterval);
			text_timer = tv;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			text_timer.setText(R.string.repeat_getverifycode);
			text_timer.setClickable(true);
			text_timer.setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division drops the fraction, e.g. 59,400 ms left shows as 59.
			text_timer.setText(String.format(getString(R.string.repeat_getverifycode2), millisUntilFinished / 1000));
		}
	}

	/**
	 * Disables the code button and runs a 600,000 ms countdown that ticks every 1,000 ms, so a new
	 * code cannot be asked for until ten minutes pass and onFinish enables the button again.
	 */
	private void updateCode() {
		text_getverifyCode.requestFocus();
		text_getverifyCode.setEnabled(false);// 不可点击
		/**
		 * 计时
		 */
		CountDownTimer cdt = new CountDownTimer(10 * 60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				text_getverifyCode.setTextColor(0xFF959595);
				// For example, 599,500 ms left shows "重新获取(599)".
				text_getverifyCode.setText(String.format("重新获取(%d)", millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				text_getverifyCode.setEnabled(true);
				text_getverifyCode.setTextColor(0xFF1EBC19);
				text_getverifyCode.setText("获取验证码");
			}
		};
		
		cdt.start();
	}

	/**
	 * 初始化头部
	 */
	private void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.reset_pwd);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		// INVISIBLE hides the right button but keeps its space in the header layout.
		findViewById(R.id.bar_right_button).setVisibility(View.INVISIBLE);
	}

	private void initWidget() {
		edit_phonenum = (EditText) findViewById(R.id.edit_tel);
		edit_verifycode = (EditText) findViewById(R.id.edit_verifycode);
		text_getverifyCode = (TextView) findViewById(R.id.btn_getverifycode_repeat);
		text_getverifyCode.setOnClickListener(this);

		edit_pwd = (EditText) findViewById(R.id.edit_new_pwd);
		edit_pwd_repeat = (EditText) findViewById(R.id.edit_new_pwd_repeat);

		findViewById(R.id.btn_modifypwd_sure).setOnClickListener(this);
	}

	/**
	 * Checks the form in order: phone, code, password length, matching repeat, password format.
	 * Only the first failing rule shows a toast, and it returns true only when every rule passes.
	 */
	private boolean checkALL_step3() {
		boolean flag = false;
		String pwd = edit_pwd.getText().toString().trim();
		String pwd_repeat = edit_pwd_repeat.getText().toString().trim();
		if (!StringUtil.matePhoneNumber(edit_phonenum.getText().toString())) {
			showToast(getString(R.string.corrrect_phone));
			edit_phonenum.requestFocus();
		} else if (code == null || code.equals("") || !code.equals(edit_verifycode.getText().toString()))  {
			showToast(getString(R.string.corrrect_code));
			edit_verifycode.requestFocus();
		} else if (edit_pwd.length() < 6 || edit_pwd.length() > 20) {
			showToast("密码为6-20位字符");
			edit_pwd.requestFocus();
		} else if (!pwd.equals(pwd_repeat)) {
			showToast(R.string.corrrect_password);
		} else if (!StringUtil.matePassword(pwd_repeat)) {
			showToast("请输入正确的密码格式");
		} else {
			flag = true; // step3能点下一步的情况
		}
		return flag;
	}

	/**
	 * Before a code is requested, only the phone number is checked.
	 */
	private boolean checkALL_step1() {
		boolean flag = false;
		if (!StringUtil.matePhoneNumber(edit_phonenum.getText().toString())) {
			showToast(getString(R.string.corrrect_phone));
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button: // 返回键
			finish();
			break;
		case R.id.btn_getverifycode_repeat:
			if (checkALL_step1()) {
				method_getverifyCode();
			}
			break;
		case R.id.btn_modifypwd_sure:
			if (checkALL_step3()) {
				method_modifyPwd();
			}
			break;
		}
	}


	/**
	 * Posts the phone number with type "1". The reply's data.code becomes the value the confirm
	 * step compares against.
	 */
	private void method_getverifyCode() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", edit_phonenum.getText().toString());
		params.addBodyParameter("type", "1");
		progressDialog = DialogUtil.loadingDialog(ForgetPwdActivity.this, null, false);
		new HttpMethodUtil(ForgetPwdActivity.this, "api/other/getCode", params, progressDialog,
				new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String msg) {
						try {
							// The countdown starts before the reply is parsed, so it runs even if
							// data.code is missing and code keeps its old value.
							updateCode();
							JSONObject jsp = new JSONObject(msg);
							JSONObject dataJson = jsp.getJSONObject("data");
							code =  dataJson.getString("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(boolean status) {
					}
				});

		
	}

	/**
	 * Sends the phone number, the typed code and the trimmed new password.
	 */
	private void method_modifyPwd() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", edit_phonenum.getText().toString());
		params.addBodyParameter("code", edit_verifycode.getText().toString());
		params.addBodyParameter("password", edit_pwd.getText().toString().trim());
		Dialog progressDialog = DialogUtil
				.loadingDialog(ForgetPwdActivity.this, null, false);
		new HttpMethodUtil(ForgetPwdActivity.this, "api/other/resetPasswod", params,
				progressDialog, new HttpMethodUtil.DataCallBack() {
			


					@Override
					public void returnMessage(String msg) {
						showTips(R.drawable.tips_success,
								R.string.update_passord);
						// Writes under the keys LoginActivity.initCache reads, so the login screen
						// can refill the phone number and new password.
						SharedPreferences user_share = getSharedPreferences("user_share", Context.MODE_PRIVATE);	
						SharedUtil.commitAESInfo(user_share, "current_pwd", edit_pwd.getText().toString().trim());
						SharedUtil.commitAESInfo(user_share, "current_username", edit_phonenum.getText().toString());
						// This tag matches LoginActivity.updateUser, which reloads the saved
						// credentials into its fields.
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_LOGIN_REFRESH");
						finish();
					}

					@Override
					public void fail(boolean status) {
					
					}
				});

		
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestory");
		// Undoes the ExitApp registration made in onCreate.
		ExitApp.getInstance().removeActivity(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
