/*
 * Confirms a bid. The caller passes one of three entities in the intent extras, and the user types
 * a price. The activity posts the price, the user token, a type code, the entity number and an
 * "ids" extra to api/store/storeBidding. On success it posts an EventBus event tagged after the
 * entity, then fetches api/user/detail. It caches that user data in ACache, posts a second event,
 * shows a success tip and closes. The activity closes only after the user-detail response parses.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.StoreBiddingListBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 确认出价
 */
public class StoreBiddingActivity extends BaseActivity {
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.tv_cash)
	EditText tv_cash;

	/**
	 * At most one of these three decides the bid type. The code checks province first, then
	 * category, then city, and uses the first that is not null.
	 */
	StoreBiddingListBean.DataEntity proviceEntity;
	StoreBiddingListBean.DataEntity categoryEntity;
	StoreBiddingListBean.DataEntity cityEntity;

	/**
	 * Intent extra keys. Callers must put the entity under one of the first three keys and the id
	 * string under "ids".
	 */
	public static final String my_provice = "my_provice";
	public static final String my_categoryEntity = "my_categoryEntity";
	public static final String my_cityEntity = "my_cityEntity";
	public static final String ids = "ids";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storebidding_layout);
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		bar_title.setText(R.string.title_binding);
		bar_right_button.setVisibility(View.GONE);

		proviceEntity = (StoreBiddingListBean.DataEntity) getIntent()
				.getSerializableExtra(my_provice);
		categoryEntity = (StoreBiddingListBean.DataEntity) getIntent()
				.getSerializableExtra(my_categoryEntity);
		cityEntity = (StoreBiddingListBean.DataEntity) getIntent()
				.getSerializableExtra(my_cityEntity);
	}

	@OnClick({ R.id.bar_left_button, R.id.bt_sure_bidding })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bt_sure_bidding:
			// An empty price stops the request and shows a toast instead. The text is sent as
			// typed, with no numeric check.
			if (!TextUtils.isEmpty(tv_cash.getText().toString())) {

				RequestParams requestParams = new RequestParams();
				requestParams.addBodyParameter("userToken", getUser_2().token);
				// Type codes are 1 for province, 3 for category and 2 for city. If all three
				// entities are null, neither "type" nor "number" is sent.
				if (proviceEntity != null) {
					requestParams.addBodyParameter("type", "1");
					requestParams.addBodyParameter("number",
							proviceEntity.number);
				} else if (categoryEntity != null) {
					requestParams.addBodyParameter("type", "3");
					requestParams.addBodyParameter("number",
							categoryEntity.number);
				} else if (cityEntity != null) {
					requestParams.addBodyParameter("type", "2");
					requestParams
							.addBodyParameter("number", cityEntity.number);
				}

				requestParams.addBodyParameter("price", tv_cash.getText()
						.toString());
				// getStringExtra returns null when the caller did not supply "ids".
				requestParams.addBodyParameter("ids",
						getIntent().getStringExtra(ids));
				Dialog loadingDialog = DialogUtil.loadingDialog(this,
						"请稍候", false);
				new HttpMethodUtil(this, "api/store/storeBidding", requestParams, loadingDialog,
						new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String message) {
						// Uses the same precedence as the request. A province bid posts the tag
						// "proviceEntity", so subscribers listening for that tag refresh.
						if (proviceEntity != null) {
							EventBus.getDefault().post(new UserBaseInfo(),
									"proviceEntity");
						} else if (categoryEntity != null) {
							EventBus.getDefault().post(new UserBaseInfo(),
									"categoryEntity");
						} else if (cityEntity != null) {
							EventBus.getDefault().post(new UserBaseInfo(),
									"cityEntity");
						}
						// Chained after the bid succeeds so that the cached user info reflects the
						// new state before the screen closes.
						getUserData(getUser_2().token);
					}

					@Override
					public void fail(boolean isNetWorkOff) {

					}
				});
			} else {
				showToast(getString(R.string.empty_bidding));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取用户信息
	 */
	private void getUserData(String userToken) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToken);
		Dialog loadingDialog = DialogUtil.loadingDialog(this, "请稍候", false);
		new HttpMethodUtil(StoreBiddingActivity.this, "api/user/detail", requestParams,
				loadingDialog, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String message) {
				try {
					JSONObject jObject = new JSONObject(message);
					// Only the "data" object is cached, re-serialised as a string under the key
					// "UserBaseInfo". A response without "data" throws JSONException, which skips
					// the event, the tip and finish.
					String userinfo = jObject.getJSONObject("data").toString();
					// 通过ASimpleCache缓存用户信息
					ACache.get(StoreBiddingActivity.this)
							.put("UserBaseInfo",userinfo);
					EventBus.getDefault().post(new UserBaseInfo(),
							"EVENT_BUS_PAYOK_RESERS");
					showTips(R.drawable.tips_success,"竞价成功");
					finish();
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail(boolean isNetWorkOff) {
			}
		});
	}

}
