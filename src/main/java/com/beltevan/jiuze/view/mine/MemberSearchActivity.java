/*
 * Member lookup screen that checks whether a phone number belongs to a member. Tapping tv_yanzheng
 * first validates the number with StringUtil.matePhoneNumber and only then posts it, with the
 * user's token, to the member search endpoint through HttpMethodUtil. The JSON reply's status
 * message is shown in a cancelable AlertDialog whose OK button only dismisses it. An invalid
 * number shows a toast and sends nothing.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

//会员查询
public class MemberSearchActivity extends BaseActivity{
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.tv_phone)
	EditText tv_phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_membersearch_layout);
		ViewUtils.inject(this);
		intial();
	}
	
	private void intial(){
		bar_title.setText(R.string.title_membersearch);
		// This screen has no action in the title bar, so the right button is hidden.
		bar_right_button.setVisibility(View.GONE);
	}

	@OnClick({ R.id.bar_left_button, R.id.tv_yanzheng })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.tv_yanzheng:
			// The same text is read again for the request below, so the number sent is the one
			// that passed this check.
			if (StringUtil.matePhoneNumber(tv_phone.getText().toString())) {
				RequestParams requestParams = new RequestParams();
				String userToken = getUser_2().token;
				requestParams.addBodyParameter("userToken", userToken);
				requestParams.addBodyParameter("phone", tv_phone.getText().toString());
				// The loading dialog here gets a message and true as its third argument, where the
				// feedback screen passes null and false.
				Dialog progressDialog=DialogUtil.loadingDialog(this, "请稍候", true);
				new HttpMethodUtil(this, "api/user/memberSearch", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
					
					@Override
					public void returnMessage(String data) {
						JSONObject jsonObject;
						try {
							// The reply is expected as an object with a nested "status" object
							// holding "msg". The dialog shows that text whatever the lookup's
							// outcome.
							jsonObject = new JSONObject(data);
							String msg=jsonObject.getJSONObject("status").getString("msg");
							new AlertDialog(MemberSearchActivity.this).builder().setCancelable(true).setMsg(msg).setPositiveButton("确定",
					    				new View.OnClickListener() {
					    					@Override
					    					public void onClick(View v) {
					    					}
					    				}).show();
						} catch (JSONException e1) {
						}
					}
					
					@Override
					public void fail(boolean fail) {
						
					}
				});
			}else {
				// The toast text comes from the registration phone-format string resource.
				showToast(getString(R.string.register_phoneright));
			}
			break;
		default:
			break;
		}
	}
	
}
