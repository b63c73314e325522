/*
 * Lets the user withdraw part of their balance to a bank card. The amount, account holder name,
 * card number and bank name are checked in `ok()` against the cached balance, then posted with the
 * user token to "api/user/withdrawals". The success callback chains `getUserData`, which fetches
 * "api/user/detail", stores its "data" object in `mCache` under "UserBaseInfo" and only then calls
 * `tips`. The dialog's button posts the "EVENT_BUS_withdrawals" event and finishes the host
 * activity, so the screen closes only after the cached user has been refreshed.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 转到银行
 */
public class TransferBankFragment extends BaseFragment {
	/**
	 * The six view fields are filled by `ViewUtils.inject` in `onCreateView`, so they stay null
	 * until that call has run.
	 */
	@ViewInject(R.id.tv_cash)
	TextView tv_cash;
	@ViewInject(R.id.et_cash)
	EditText et_cash;
	@ViewInject(R.id.et_name)
	EditText et_name;
	@ViewInject(R.id.ed_kahao)
	EditText ed_kahao;
	@ViewInject(R.id.btn_sure)
	Button btn_sure;
	@ViewInject(R.id.et_bank)
	EditText et_bank;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_transfer_accounts_layout, null);
		// Injection must follow the inflate, because the annotated ids are looked up inside this
		// view.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs once the views are injected and shows the cached balance with a yuan suffix, e.g. a
		// balance of "120.5" becomes "120.5元".
		intial();
	}

	private void intial() {
		tv_cash.setText(getUser().balance + "元");
	}

	@OnClick({ R.id.btn_sure })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			// A request is built only when `ok()` passes; a failed check has already shown its
			// toast.
			if (ok()) {
				RequestParams requestParams = new RequestParams();
				String userToke = getUser().token;
				requestParams.addBodyParameter("userToken", userToke);
				requestParams
						.addBodyParameter("price", et_cash.getText().toString());
				requestParams
						.addBodyParameter("name", et_name.getText().toString());
				requestParams.addBodyParameter("card", ed_kahao.getText()
						.toString());
				requestParams
						.addBodyParameter("bank", et_bank.getText().toString());

				Dialog progressDialog = DialogUtil.loadingDialog(
						getActivity(), "请稍候", false);
				new HttpMethodUtil(getActivity(),
						"api/user/withdrawals", requestParams,
						progressDialog, new HttpMethodUtil.DataCallBack() {

							@Override
							public void returnMessage(String string) {
								// The withdrawal reply itself is not read; success just triggers a
								// fresh user-detail fetch so the cached balance matches the server
								// before confirming.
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
	 * Checks run in a fixed order and the first failure shows its toast and returns false. For
	 * example, amount "50" with balance "30" gives 50 > 30, shows `empty_zhuang_cash_wrong`, and
	 * the name, card and bank are never checked.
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
			// The comparison is strict, so an amount equal to the whole balance passes.
			if (cash > Double.parseDouble(getUser().balance)) {// 余额不足
				showToast(R.string.empty_zhuang_cash_wrong);
			} else if (TextUtils.isEmpty(et_name.getText().toString())) {
				showToast(R.string.empty_zhuang_name);
			} else if (ed_kahao.length() < 16) {
				showToast(R.string.wrong_kahao);
			} else if (TextUtils.isEmpty(et_bank.getText().toString())) {
				showToast(R.string.empty_bank);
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
						// A new, empty `UserBaseInfo` is posted under this tag before the activity
						// closes, so subscribers get a signal rather than the refreshed data.
						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_withdrawals");
						getActivity().finish();
					}
				}).show();
	}

	/**
	 * This request passes no progress dialog. If the reply is not JSON or has no "data" object,
	 * the `JSONException` is caught, the cache keeps its old value and no confirmation appears.
	 */
	private void getUserData(String userToke) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToke);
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
