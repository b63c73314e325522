/*
 * Shows the user's saved addresses while an order is being confirmed, and submits the order with
 * the chosen address. onCreate loads the address list from api/user/addressLists into both the
 * list field and the adapter. The adapter's hashMap records selections, keyed by address id.
 * Submit reads the merchant id, the order string and the type from the starting intent. It adds
 * each listed address whose id is selected, and on success opens MerchantBuyformActivity with the
 * returned order id. Event bus messages reload the list after an address change and close the
 * screen once payment is done.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.adapter.MyaddressAdapter;
import com.beltevan.jiuze.pojo.MyaddressBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.home.MerchantBuyformActivity;
import com.beltevan.jiuze.view.home.NewAddressActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class MyAddressActivity extends BaseActivity {
	/**
	 * Intent extra keys read in submit; the type extra is compared with menu, which maps to
	 * request type 0, and any other value maps to 1.
	 */
	public static final String type = "type";
	public static final String menu = "menu";
	public static final String booking = "booking";
	public static final String orderString = "orderString";
	public static final String merchant_id = "merchant_id";
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.listview)
	ListView listview;
	MyaddressAdapter myaddressAdapter;
	/**
	 * Replaced wholesale by each address-list response, not appended to; submit and the
	 * add-address guard both read it.
	 */
	private List<MyaddressBean.DataEntity> list  = new ArrayList<>();
	@ViewInject(R.id.tv_address)
	TextView tv_address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress_layout);
		ViewUtils.inject(this);
		intial();
	}
	private void intial() {
		bar_title.setText(getString(R.string.title_order_confirm));
		bar_right_button.setText(getString(R.string.next));
		myaddressAdapter = new MyaddressAdapter(this,getUser_2());
		listview.setAdapter(myaddressAdapter);
		getData();
	}
	@OnClick({R.id.btn_getverifycode_repeat,R.id.bar_left_button,R.id.bar_right_button,R.id.tv_address})
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button:
			submit();
			break;
		case R.id.tv_address:
			// The guard allows the new-address screen while there are ten or fewer addresses; only
			// with eleven or more does the max_addr toast show.
			if(list.size() > 10){
				showToast(R.string.max_addr);
				return;
			}
			startActivity(new Intent(this, NewAddressActivity.class));
			break;
		default:
			break;
		}
	}
	private void submit() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken",getUser_2().token);
		String id = getIntent().getStringExtra(merchant_id);
		String order = getIntent().getStringExtra(orderString);
		params.addBodyParameter("id", id);
		params.addBodyParameter("orderString",order);
		// The starting intent must carry the type extra, because equals is called on its value
		// directly.
		if(getIntent().getStringExtra(type).equals(menu)){
			params.addBodyParameter("type","0");
		} else{
			params.addBodyParameter("type","1");
		}
		// Nothing selected in the adapter's map means no request is made.
		if(myaddressAdapter.hashMap.size() == 0){
			showToast(R.string.no_address);
			return;
		}
		if(list.size()>0) {
			// Every listed address whose id is in the selection map is added as addressid; with
			// two selected ids, two addressid parameters are added in list order.
			for(int i=0;i<list.size();i++){
				if(myaddressAdapter.hashMap.containsKey(list.get(i).id)) {
					params.addBodyParameter("addressid", list.get(i).id);

				}
			}
		}else{ showToast(R.string.no_address);
			return;
		}Dialog dialog = DialogUtil.loadingDialog(MyAddressActivity.this, null, false);
		new HttpMethodUtil(MyAddressActivity.this, "api/store/submitOrder", params, dialog, new HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String json) {
				// Reads data.id from the response as the new order id for MerchantBuyformActivity;
				// if the JSON does not match, nothing opens and the error is dropped.
				try {
					JSONObject object = new JSONObject(json);
					JSONObject data = object.getJSONObject("data");
					String o_id = data.getString("id");
					Intent intent = new Intent(MyAddressActivity.this,MerchantBuyformActivity.class);
					intent.putExtra("order_id",o_id);
					startActivity(intent);
				} catch (JSONException e) {

				}
			}

			@Override
			public void fail(boolean isFail) {
			}
		});
	}
	private void getData() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		Dialog dialog = DialogUtil.loadingDialog(MyAddressActivity.this, null, false);
		new HttpMethodUtil(MyAddressActivity.this, "api/user/addressLists", params, dialog, new HttpMethodUtil.DataCallBack() {
			
			@Override
			public void returnMessage(String json) {

				// Gson maps the whole response, and its data array becomes the new list.
				MyaddressBean myaddressBean = new Gson().fromJson(json,MyaddressBean.class);

				 list = myaddressBean.data;

				myaddressAdapter.setData(list);
			}

			@Override
			public void fail(boolean isFail) {
			}
		});
	}

	/**
	 * Fired after an address is added or changed elsewhere, so the list and the adapter are
	 * reloaded from the server.
	 */
	@Override
	@Subscriber(tag = "EVENT_BUS_refresh_addrlist")
	public void updateUser(UserBaseInfo user) {
		getData();

	}
	/**
	 * Payment completion elsewhere closes this confirmation screen.
	 */
	@Subscriber(tag = "EVENT_BUS_PAYOK")
	public void pay_ok(UserBaseInfo user) {
		finish();

	}
}
