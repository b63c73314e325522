/*
 * Login form fragment, retained across configuration changes, whose username and password fields
 * are prefilled from "user_share" preferences read through SharedUtil.getAESInfo. onAttach
 * requires the host to implement OnFunctionListener. onCreateView inflates the layout and routes
 * the three buttons to onClick via initWidget. It then runs initCache, which writes into the
 * fields initWidget found, so the two must keep that order. check_Input returns true only when
 * Validator.checkIsNull reports neither field as failing.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.RefreshListView;
import com.beltevan.jiuze.tools.OnFunctionListener;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.Validator;
import com.beltevan.jiuze.tools.log.Logger;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class LoginFragment extends Fragment implements View.OnClickListener,RefreshListView.IOnRefreshListener {
	private  static final String TAG="LoginFragment";
		private OnFunctionListener listener;
		private RequestParams params;
		private Dialog dialog;
		private EditText edit_username;
		private EditText edit_pwd;
		private String username;
		private String pwd;
		private Activity mActivity;
		private SharedPreferences user_share;
		private Gson gson;
		public LoginFragment() {
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
			// The activity is captured before any view exists, since initCache later reads
			// preferences through it.
			mActivity=getActivity();
			Logger.i(TAG,"oncreate");
			gson=new Gson();
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.i(TAG,"oncreateView");
		View view =inflater.inflate(R.layout.activity_login, null);
		initWidget(view);
		initCache();
		return  view;
	}
	@Override
		public void onAttach(Activity activity) {
			listener = (OnFunctionListener) activity;
			super.onAttach(activity);
		}
		private void initWidget(View view) {
			edit_username = (EditText)view.findViewById(R.id.edit_username);
			edit_pwd = (EditText)view.findViewById(R.id.edit_pwd);
			view.findViewById(R.id.btn_login).setOnClickListener(this);
			view.findViewById(R.id.text_forgetpwd).setOnClickListener(this);
			view.findViewById(R.id.text_register).setOnClickListener(this);
		}

		private void initCache(){
			user_share = mActivity.getSharedPreferences("user_share", mActivity.MODE_PRIVATE);

			// Values are read under keys "current_username" and "current_pwd" and placed in the
			// fields as returned.
			username = SharedUtil.getAESInfo(user_share, "current_username");
			pwd = SharedUtil.getAESInfo(user_share, "current_pwd");
			edit_username.setText(username);
			edit_pwd.setText(pwd);
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				default:
					break;
			}
		}

		private boolean check_Input()
		{

			// Each field is checked with its own label string; the username is checked first, and
			// the password is checked only if the username passes.
			if(!Validator.checkIsNull(mActivity, edit_username, getString(R.string.username))&&!Validator.checkIsNull(mActivity, edit_pwd, getString(R.string.pwd)))
			{
				return  true;
			}
			return  false;

		}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG,"onDestory");
	}

	@Override
		public void OnRefresh() {

		}
	}
