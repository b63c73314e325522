/*
 * Lets the user pay a phone top-up out of their balance. `ok()` checks the amount against the
 * cached balance and the number with `StringUtil.matePhoneNumber`, then userToken, price and phone
 * go to "api/user/phoneRecharge". On success `getUserData` refetches "api/user/detail", caches its
 * "data" object under "UserBaseInfo" and calls `tips`. Tapping the dialog's button posts
 * "EVENT_BUS_withdrawals" and finishes the activity.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class TransferPhoneFragment extends BaseFragment {

	/**
	 * The three view fields are null until `ViewUtils.inject` runs in `onCreateView`.
	 */
	@ViewInject(R.id.tv_cash)
	TextView tv_cash;
	@ViewInject(R.id.et_cash)
	EditText et_cash;
	@ViewInject(R.id.edit_phoneNum)
	EditText edit_phoneNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_transfer_phone_accounts_layout, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		intial();
	}

	private void intial() {
		UserBaseInfo user = getUser();
		// Shows the cached balance followed by "元", e.g. "30" becomes "30元".
		tv_cash.setText(user.balance + "元");
	}

	@OnClick({ R.id.btn_sure })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// Nothing is sent unless every check in `ok()` passes.
			if (ok()) {
				RequestParams requestParams = new RequestParams();
				String userToke = getUser().token;
				requestParams.addBodyParameter("userToken", userToke);
				requestParams
						.addBodyParameter("price", et_cash.getText().toString());
				// The number is sent exactly as typed, once `ok()` has accepted it.
				requestParams.addBodyParameter("phone", edit_phoneNum.getText()
						.toString());
				Dialog progressDialog = DialogUtil.loadingDialog(
						getActivity(), "请稍候", false);
				new HttpMethodUtil(getActivity(),
						"api/user/phoneRecharge", requestParams,
						progressDialog, new HttpMethodUtil.DataCallBack() {

							@Override
							public void returnMessage(String string) {
								// The reply body is ignored; success only starts the user-detail
								// refresh that leads to the confirmation dialog.
								getUserData(getUser().token);
							}

							@Override
							public void fail(boolean failfTag) {

							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The first failing check shows a toast and returns false, so later fields are not checked.
	 * For example, amount "20" with balance "10" stops at the balance check.
	 */
	private boolean ok() {
		boolean judge = false;
		if (TextUtils.isEmpty(et_cash.getText().toString())) {

			showToast(R.string.empty_zhuang_cash);
		} else {
			double cash;
			try {
				cash = Double.parseDouble(et_cash.getText().toString());
			} catch (NumberFormatException e) {
				// Not a number, such as a lone ".": asked for again as an empty amount is.
				showToast(R.string.empty_zhuang_cash);
				return false;
			}
			// The comparison is strict, so spending exactly the whole balance is allowed.
			if (cash > Double.parseDouble(getUser().balance)) {// 余额不足
				showToast(R.string.empty_zhuang_cash_wrong);
			} else if (!StringUtil.matePhoneNumber(edit_phoneNum.getText()
					.toString())) {
				// Reached only when the amount fits the balance but the number fails
				// `StringUtil.matePhoneNumber`.
				showToast(R.string.corrrect_phone);
			} else {
				judge = true;
			}
		}
		return judge;
	}

	private void tips(String title) {
		new AlertDialog(getActivity())
				.builder()
				.setCancelable(true)
				.setMsg(title)
				.setPositiveButton("知道了", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty `UserBaseInfo` is posted as the event payload before closing;
						// the fresh data is in `mCache`, not in the event.
						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_withdrawals");
						getActivity().finish();
					}
				}).show();
	}

	private void getUserData(String userToke) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToke);
		// No progress dialog here. A reply without a "data" object lands in the empty catch, so
		// neither the cache update nor the dialog happens.
		new HttpMethodUtil(getActivity(), "api/user/detail",
				requestParams, null, new HttpMethodUtil.DataCallBack() {
					@Override
					public void returnMessage(String string) {
						try {
							JSONObject jsonObject = new JSONObject(string);
							JSONObject data = jsonObject.getJSONObject("data");
							mCache.put("UserBaseInfo", data.toString());
							tips(getString(R.string.commit_success));
						} catch (JSONException e) {
						}
					}

					@Override
					public void fail(boolean fail) {

					}
				});
	}
}
