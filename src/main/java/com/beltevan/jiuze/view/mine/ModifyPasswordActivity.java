/*
 * Changes the signed-in user's password. submit checks the three fields locally and then posts the
 * old and new password with the user token to api/user/modifyPassword. On success it shows a tip,
 * saves the new password to the "user_share" preferences under "current_pwd" through
 * SharedUtil.commitAESInfo, and closes.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 用户修改密码
 *
 */
public class ModifyPasswordActivity extends BaseActivity {
	@ViewInject(R.id.edit_old_pwd)
	EditText edit_old_pwd;
	@ViewInject(R.id.edit_new_pwd)
	EditText edit_new_pwd;
	@ViewInject(R.id.edit_new_pwd_repeat)
	EditText edit_new_pwd_repeat;
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)Button bar_right_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword_layout);
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		bar_title.setText(getString(R.string.title_modifypassword));
		bar_right_button.setText(getString(R.string.finish));
	}

	@OnClick({ R.id.bar_left_button, R.id.bar_right_button })
	public void onClick(View v) {
		switch (v.getId()) {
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
	 * Checks run in order and stop at the first failure, which shows its toast and sends nothing.
	 * The order is: old password empty, new password shorter than 6, StringUtil.matePassword
	 * rejecting the new password, then repeat mismatch. The request is built up front, but it is
	 * only posted in the final branch.
	 */
	private void submit() {
		RequestParams requestParams = new RequestParams();
		String userToken = getUser_2().token;
		requestParams.addBodyParameter("userToken", userToken);
		if (edit_old_pwd.getText().toString().equals("")) {
			showToast(R.string.empty_password);
		} else if (edit_new_pwd.getText().toString().length() < 6) {
			showToast(R.string.new_pwd_short);
		} else if (!StringUtil.matePassword(edit_new_pwd.getText().toString())) {
			showToast("请输入正确的密码格式");
		} else if (!edit_new_pwd.getText().toString()
				.equals(edit_new_pwd_repeat.getText().toString())) {
			showToast(R.string.new_pwd_different);
		} else {
			requestParams.addBodyParameter("oldpwd", edit_old_pwd.getText()
					.toString());
			requestParams.addBodyParameter("newpwd", edit_new_pwd.getText()
					.toString());
			Dialog progressDialog = DialogUtil
					.loadingDialog(this, "请稍候", true);
			new HttpMethodUtil(this, "api/user/modifyPassword", requestParams,
					progressDialog, new HttpMethodUtil.DataCallBack() {

						@Override
						public void returnMessage(String data) {
							showTips(R.drawable.tips_success, "修改成功");
							SharedPreferences mPreferences = getSharedPreferences(
									"user_share", MODE_PRIVATE);
							// Saves the trimmed new password, while the request sent the untrimmed
							// text. With surrounding spaces, the two values differ.
							SharedUtil.commitAESInfo(
									mPreferences,
									"current_pwd",
									edit_new_pwd.getText().toString().trim());
							finish();

						}

						@Override
						public void fail(boolean fail) {

						}
					});

		}

	}

}
