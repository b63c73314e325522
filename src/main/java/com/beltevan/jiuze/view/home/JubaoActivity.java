/*
 * Lets the user report a merchant. It reuses the feedback layout, retitles the bar and its right
 * button, and counts the text against a 300-character limit. On send, the merchant id from the
 * launching intent's "data" extra, the user token and the text go to "api/store/jubao". A success
 * toast then closes the screen.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class JubaoActivity extends BaseActivity {

	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.ed_input)
	EditText ed_input;
	@ViewInject(R.id.tv_max)
	TextView tv_max;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fankui_layout);
		// Injection must follow `setContentView` so the annotated ids can be found in the window.
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		bar_title.setText("举报");
		bar_right_button.setText("发送");
		ed_input.setHint(getString(R.string.jubao));
		ed_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Input is not cut off at 300; past it each change only toasts. The counter goes
				// negative, e.g. 305 characters shows "还能输入-5个字".
				if (s.length() > 300) {
					showToast(R.string.comment_max);
				}
				tv_max.setText("还能输入" + (300 - s.length()) + "个字");
			}
		});
	}

	@OnClick({ R.id.bar_left_button, R.id.bar_right_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button:
			// `isEmpty` rejects only a zero-length text, so input of spaces alone is sent.
			if (TextUtils.isEmpty(ed_input.getText())) {
				showToast("举报内容不能为空");
			} else {
				feedback(ed_input.getText().toString());
			}
			break;
		default:
			break;
		}
	}

	private void feedback(String content) {
		// The launching intent must carry a `Merchant` under "data"; if it does not,
		// `merchantDetail` is null and reading `id` throws `NullPointerException`.
		Merchant merchantDetail = (Merchant) getIntent().getSerializableExtra(
				"data");
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", merchantDetail.id);
		requestParams.addBodyParameter("userToken", getUser_2().token);
		requestParams.addBodyParameter("content", content);

		Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(this, "api/store/jubao",
				requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String string) {
						// The toast shows before `finish()`, so the user still sees it after the
						// screen closes.
						showToast("举报成功");
						finish();
					}

					// On failure the screen stays open with the text kept, so sending can be
					// retried.
					@Override
					public void fail(boolean failfTag) {

					}
				});
	}

}
