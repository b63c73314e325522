/*
 * Logs a user in with phone and password and opens the register, apply and password-reset screens.
 * On start it fills the fields from credentials saved in user_share. Login takes two requests:
 * api/user/login returns a token in data, then api/user/detail with that token returns the
 * profile. The profile is cached under "UserBaseInfo", several EventBus events are posted and the
 * main screen starts. The save-account and save-password boxes decide which credentials stay
 * stored after the login reply, and ForgetPwdActivity's refresh event reloads them.
 */
package com.beltevan.jiuze.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HelperUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.home.ApplyaddActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private final static String TAG = "LoginActivity";
	/* 用户名与密码 */
	private EditText edit_username, edit_pwd;
	/* 选择保存密码账户账户按钮 */
	private CheckBox ch_accoun, ch_pwd;
	
	/**
	 * ViewUtils.inject binds this field to the same view that initWidget also stores in ch_accoun,
	 * so both names refer to one widget; checkbox_savepwd and ch_pwd share one view the same way.
	 */
	@ViewInject(R.id.checkbox_savaaccount)
	private CheckBox checkbox_savaaccount;// 新的:保存账户
	@ViewInject(R.id.checkbox_savepwd)
	private CheckBox checkbox_savepwd;// 新的:保存密码
	private Dialog dialog;
	/**
	 * type, openid and name are reset to phone-login values each time the login button is pressed.
	 */
	private String username = "", pwd = "", type = "phone", openid = "", name = "";
	private SharedPreferences user_share;
	/**
	 * Loaded from user_share in initCache; if no value is stored, both default to true.
	 */
	private boolean  issaveaccount = true,
			issavepwd = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_login);
		// Fills the @ViewInject fields, so it must run after setContentView has created the views.
		ViewUtils.inject(this);
		initWidget();
		// Runs after initWidget because it writes into the fields that initWidget looks up.
		initCache();
	}

	private void initWidget() {
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		ch_accoun = (CheckBox) findViewById(R.id.checkbox_savaaccount);
		ch_pwd = (CheckBox) findViewById(R.id.checkbox_savepwd);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.text_applyadd).setOnClickListener(this);
		findViewById(R.id.text_forgetpwd).setOnClickListener(this);
		findViewById(R.id.text_register).setOnClickListener(this);
		findViewById(R.id.checkbox_savaaccount).setOnClickListener(this);
		findViewById(R.id.checkbox_savepwd).setOnClickListener(this);
	}
	
	/**
	 * 自动填充用户名与密码
	 */
	private void initCache() {
		user_share = getSharedPreferences("user_share", Context.MODE_PRIVATE);	
		username = SharedUtil.getAESInfo(user_share, "current_username");
		pwd = SharedUtil.getAESInfo(user_share, "current_pwd");
		issaveaccount = user_share.getBoolean("is_saveccount", true);
		issavepwd = user_share.getBoolean("is_savepwd", true);
		edit_username.setText(username);
		edit_pwd.setText(pwd);
		// A box is only ticked here, never cleared, so an empty saved value leaves the box as it
		// was before.
		if (!username.equals("")) {
			ch_accoun.setChecked(true);
		}
		if (!pwd.equals("")) {
			ch_pwd.setChecked(true);
		}
	}

	/**
	 * 检查输入合法性
	 * 
	 * @return
	 */
	private boolean check_Input() {
		// Length counts the untrimmed text; for example "abc" is 3 characters and is rejected.
		String pwd = edit_pwd.getText().toString();
		boolean flag = false;
		if (!StringUtil.matePhoneNumber(edit_username.getText().toString())) {
			showToast(getString(R.string.corrrect_phone));
		} else if ((pwd.length() < 6) || (pwd.length()>20)) {
			showToast("密码为6-20位字符");
			edit_pwd.requestFocus();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Unticking save-account also unticks save-password, and ticking save-password ticks
		// save-account, so these clicks never leave the password box ticked without the account
		// box.
		case R.id.checkbox_savaaccount:
			if (!checkbox_savaaccount.isChecked()) {
				checkbox_savepwd.setChecked(false);
			}
			break;
		case R.id.checkbox_savepwd:
			checkbox_savaaccount.setChecked(true);
			break;
		case R.id.btn_login:
			type = "phone";
			openid = "";
			name = "";
			if (check_Input()) {
				login();
			}
			break;
		case R.id.text_register:
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("tag", 0);
			AnimationUtil.startAnimation(this, intent,
					R.anim.transalte_right_in, R.anim.keep);
			break;
			
		case R.id.text_applyadd:
			Intent add_intent = new Intent(this, ApplyaddActivity.class);
			AnimationUtil.startAnimation(this, add_intent, 
					R.anim.transalte_right_in, R.anim.keep);
			break;
		case R.id.text_forgetpwd:
			Intent fintent = new Intent(this, ForgetPwdActivity.class);
			AnimationUtil.startAnimation(this, 
					fintent, R.anim.transalte_right_in,
					R.anim.keep);
			break;
		}
	}
	
	
	/**
	 * 新的登录方法
	 */
	private void login() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("phone", edit_username.getText().toString());
		params.addBodyParameter("password", edit_pwd.getText().toString());
		Dialog progressDialog = DialogUtil.loadingDialog(LoginActivity.this,
				null, false);
		new HttpMethodUtil(LoginActivity.this, "api/user/login", params,
				progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String result) {
						try {
							// With save-password ticked, both username and password are stored.
							// With only save-account ticked, the username is stored and the
							// password cleared. With neither ticked, both are cleared. This runs
							// before the reply is parsed, so it happens even if data is missing.
							if (checkbox_savaaccount.isChecked()
									|| checkbox_savepwd.isChecked()) {
								if (checkbox_savepwd.isChecked()) {
									SharedUtil.commitAESInfo(user_share, "current_username",
											 edit_username.getText().toString());
									SharedUtil.commitAESInfo(user_share, "current_pwd", edit_pwd.getText().toString());
								} else if (checkbox_savaaccount.isChecked()
										&& !checkbox_savepwd.isChecked()) {
									SharedUtil.commitAESInfo(user_share, "current_username",
											edit_username.getText().toString());
									SharedUtil.clearInfo(user_share, "current_pwd");
								}
							} else {
								SharedUtil.clearInfo(user_share, "current_username");
								SharedUtil.clearInfo(user_share, "current_pwd");
							}
							JSONObject jsonobj = new JSONObject(result);
							// The whole data object is turned into a UserBaseInfo, but only its
							// token is used, to fetch the profile.
							String jsonuser = jsonobj.getJSONObject("data").toString();
							UserBaseInfo mUser = new Gson().fromJson(jsonuser,
									UserBaseInfo.class);

							getUserData(mUser.token);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(boolean status) {
					}
					});
	}

	
	
	private void getUserData(String usertoken) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", usertoken);
		// No dialog is passed, so this second request runs without a loading indicator.
		new HttpMethodUtil(LoginActivity.this, "api/user/detail", params,
				null, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String result) {
						try {
							// Removes the old profile, stores the new data JSON under
							// "UserBaseInfo", and puts "0" = "1" as the logged-in flag.
							mCache.remove("UserBaseInfo");
							JSONObject jsonobj = new JSONObject(result);
							String jsonuser = jsonobj.getJSONObject("data")
									.toString();

							ACache.get(LoginActivity.this).put(
									"UserBaseInfo", jsonuser);
							mCache.put("0", "1"); // 登录成功标志位
						} catch (JSONException e1) {
							// On a parse error it returns before any events are posted, so the
							// user stays on the login screen.
							return;
						}
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_LOGINRREFRESH");
						// Unregisters this activity before the next events are posted, so it
						// receives none of them.
						EventBus.getDefault().unregister(LoginActivity.this);
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_FINISH");
						EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_withdrawals");
						HelperUtil.startMainActivity(LoginActivity.this);
						showToast(getString(R.string.login_login_YZ_succeed));
					}

					@Override
					public void fail(boolean status) {
						
					}
				});
	}
	
	/**
	 * Subscribed to EVENT_BUS_LOGIN_REFRESH, which ForgetPwdActivity posts after a reset, so the
	 * fields refill with the newly saved credentials.
	 */
	@Override
	@Subscriber(tag = "EVENT_BUS_LOGIN_REFRESH")
	public void updateUser(UserBaseInfo mUser) {
		initCache();
	}
	
	
}
