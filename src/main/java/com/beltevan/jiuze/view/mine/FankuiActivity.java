/*
 * Feedback screen where the user types a message and sends it with the title bar's right button. A
 * counter below the input shows how many of 300 characters remain. Sending needs non-empty text,
 * which is posted with the current user's token to the feedback endpoint through HttpMethodUtil
 * while a loading dialog is shown. On the request's message callback the screen toasts and closes.
 * xUtils injection in onCreate fills the view fields, so it must run before intial touches them.
 */
package com.beltevan.jiuze.view.mine;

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
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

//意见反馈
public class FankuiActivity extends BaseActivity{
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
		// Binds the @ViewInject fields and @OnClick handler; intial would hit null views if this
		// came after it.
		ViewUtils.inject(this);
		intial();
	}
	
	private void intial(){
		bar_title.setText("意见反馈");
		bar_right_button.setText("发送");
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
				// Going over 300 only shows a warning toast and does not cut the text, so it can
				// still be sent.
				if(s.length()>300){
					showToast(R.string.comment_max);
				}
				// Recomputed after every edit from the current length, e.g. 120 characters gives
				// "还能输入180个字" and 305 gives -5.
				tv_max.setText("还能输入" + (300-s.length())+ "个字");
			}
		});
	}

	@OnClick({ R.id.bar_left_button, R.id.bar_right_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button://发送
			// TextUtils.isEmpty treats a zero-length Editable as empty, but a message of only
			// spaces still passes and is sent.
			if(TextUtils.isEmpty(ed_input.getText())){
				showToast("反馈内容不能为空");
			}else{
				feedback(ed_input.getText().toString());
			}
			break;
		default:
			break;
		}
	}
	
	private void feedback(String content){
		RequestParams requestParams = new RequestParams();
		String userToken = getUser_2().token;
		requestParams.addBodyParameter("userToken", userToken);
		requestParams.addBodyParameter("content", content);
		// The dialog is built here and handed to HttpMethodUtil along with the request.
		Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(this, "api/user/feedback", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String msg) {
				// Only this callback closes the screen, so after a failure the typed text stays
				// for another try.
				showToast(R.string.succcess_feedback);
				finish();
			}

			@Override
			public void fail(boolean fail) {
				
			}
		});
	}
	
}
