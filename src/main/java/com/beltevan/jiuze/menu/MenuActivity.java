/*
 * Shows a merchant's menu as a category list beside an item list and turns the chosen items into
 * an order. The Merchant passed under the MyMerchant extra supplies the id posted to
 * api/store/menuLists. The parsed categories fill the left adapter, and the first category's items
 * fill the right adapter. Count callbacks from the item adapter keep a running total and a
 * 0.9-scaled member total. Submitting depends on the "type" extra: the menu value posts directly
 * to api/store/submitOrder, and any other value forwards the order to address selection.
 */
package com.beltevan.jiuze.menu;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MenuType;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.LoginActivity;
import com.beltevan.jiuze.view.home.MerchantBuyformActivity;
import com.beltevan.jiuze.view.mine.MyAddressActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MenuActivity extends BaseActivity {

	@ViewInject(R.id.img_seaarch)
	ImageView img_seaarch;
	@ViewInject(R.id.btn_submit)
	Button btn_submit;
	@ViewInject(R.id.tv_sum)
	TextView tv_sum;

	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.tv_back)
	TextView tv_back;
	@ViewInject(R.id.fail_layout)
	View fail_layout;
	private MenuTypeListViewAdapter menuTypeListViewAdapter;
	private MenusListViewAdapter menusListViewAdapter;
	private ListView lv_menu_type;
	private ListView lv_menus;
	private String url;
	private MenuType menuType;
	private Merchant merchantDetail;
	/**
	 * Running totals, changed only by the item adapter's add and reduce callbacks; switching
	 * categories does not reset them.
	 */
	private double discount_price_sum;
	private double price_sum;
	/**
	 * Intent extra keys. The type extra must hold either menu or another mode string such as
	 * booking.
	 */
	public static final String MyMerchant = "MyMerchant";
	public static final String menu = "menu";
	public static final String booking = "booking";
	public static final String type = "type";
	DecimalFormat df;
	@ViewInject(R.id.img_nodata)
	ImageView img_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		ViewUtils.inject(this);
		intial();
	}

	/**
	 * Both adapters must exist before getData, because its response callback writes into both of
	 * them.
	 */
	protected void intial() {
		// The pattern gives two decimals with grouping, so 1234.5 prints as "1,234.50" and 0
		// prints as "0.00".
		df = new DecimalFormat("###,##0.00");
		lv_menu_type = (ListView) findViewById(R.id.lv_menu_type);
		lv_menus = (ListView) findViewById(R.id.lv_menus);
		initUI_lv_menu_type();
		initUI_lv_menus();
		getData();
	}

	@OnClick({ R.id.tv_back, R.id.img_seaarch, R.id.btn_submit })
	public void onmClick(View view) {
		switch (view.getId()) {
		case R.id.tv_back:// 返回
			finish();
			break;
		case R.id.img_seaarch:// 搜索
			finish();
			break;
		case R.id.btn_submit:// 购买
			// The "type" extra must be present; a missing value would make equals throw.
			if (getIntent().getStringExtra(type).equals(menu)) {
				submit();
			} else {
				// A null value under cache key "0" is treated as not logged in.
				if (mCache.getAsString("0")==null) {
					loginNow();
				} else {
					Intent intent = new Intent(this, MyAddressActivity.class);
					// A null result means no item has been added, so a toast is shown instead of
					// opening the address screen.
					if (getorderString()==null) {
					    showToast(R.string.more_than_one);
					} else {
						String mytype = getIntent().getStringExtra(type);
						intent.putExtra("type", mytype);
						intent.putExtra("merchant_id", merchantDetail.id);
						intent.putExtra("orderString", getorderString());
						startActivity(intent);
					}
				}
			}
			break;
		}

	}

	/**
	 * Asks the user to log in; only the positive button acts, opening LoginActivity with request
	 * code 20 and a bottom-in animation.
	 */
	private void loginNow() {
		new AlertDialog(this)
				.builder()
				.setCancelable(true)
				.setMsg(getString(R.string.logion_now))
				.setNegativeButton("否", new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				})
				.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MenuActivity.this,
								LoginActivity.class);
						AnimationUtil.startforResultAnimation(MenuActivity.this,
								intent, R.anim.transalte_bottom_in,
								R.anim.keep, 20);

					}
				}).show();
	}

	/**
	 * Posts the order for the current merchant with type "0"; a successful response must contain
	 * data.id, which is handed to MerchantBuyformActivity as order_id.
	 */
	private void submit() {
		if (mCache.getAsString("0")==null) {
			loginNow();
		}else{
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("userToken", getUser_2().token);
			requestParams.addBodyParameter("id", merchantDetail.id);
			requestParams.addBodyParameter("orderString", getorderString());
			requestParams.addBodyParameter("type", "0");
			url = "api/store/submitOrder";
			Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
			new HttpMethodUtil(this, url,
	
			requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
	
				@Override
				public void returnMessage(String data) {
					try {
						// Any parse failure is caught, and in that case no screen opens.
						String id = new JSONObject(data).getJSONObject("data")
								.getString("id");
						Intent intent = new Intent(MenuActivity.this,
								MerchantBuyformActivity.class);
						intent.putExtra("order_id", id);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
	
				@Override
				public void fail(boolean fail) {
	
				}
			});
		}
	}

	/**
	 * Concatenates every value in the item adapter's hashMap and drops the final character of the
	 * result; the keys are ignored, and an empty map yields null.
	 */
	private String getorderString() {
		String s = null;
		if (menusListViewAdapter.hashMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = menusListViewAdapter.hashMap.entrySet().iterator();
			String orderString = "";
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String val = entry.getValue();
				orderString = orderString + val;
			}
			s = orderString.substring(0, orderString.length() - 1);
		}
		return s;
	}

	private void getData() {
		// The MyMerchant extra must hold a Merchant, because its name and id are read straight
		// away.
		merchantDetail = (Merchant) getIntent().getSerializableExtra(MyMerchant);
		bar_title.setText(merchantDetail.name);
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("id", merchantDetail.id);
		url = "api/store/menuLists";
		Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
		// In menu mode the back label is blanked; in any other mode it reads "外送".
		if (getIntent().getStringExtra(type).equals(menu)) {
			tv_back.setText("");
		} else {
			tv_back.setText("外送");
		}
		new HttpMethodUtil(this, url,
		requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
			@Override
			public void returnMessage(String data) {
				// If the category list is non-empty, the first category is highlighted and its
				// items are shown; if it is empty, the item list is left untouched.
				menuType = new Gson().fromJson(data, MenuType.class);
				menuTypeListViewAdapter.setData(menuType.data);
				if (menuType.data.size() > 0) {
					menuTypeListViewAdapter.setSelectItem(0);
					menusListViewAdapter.setData(menuType.data.get(0).menu);
				}
			}
			@Override
			public void fail(boolean fail) {}
		});
	}

	/**
	 * This listener returns false and does nothing else.
	 */
	private void initUI_lv_menu_type() {
		menuTypeListViewAdapter = new MenuTypeListViewAdapter(this,
		new MenuTypeListViewAdapter.CountChangeListener() {
			@Override
			public boolean onCountChange(int position, int countChangeBum) {
				return false;
			}
		});
		lv_menu_type.setAdapter(menuTypeListViewAdapter);
		lv_menu_type.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_menu_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuType.DataEntity dataEntity = (MenuType.DataEntity) menuTypeListViewAdapter.getItem(position);
				menuTypeListViewAdapter.setSelectItem(position);
				menusListViewAdapter.setData(dataEntity.menu);
				// An empty category hides the item list and shows the no-data image instead.
				if (dataEntity.menu.size() > 0) {
					lv_menus.setVisibility(View.VISIBLE);
					img_nodata.setVisibility(View.GONE);
				}else{
					img_nodata.setVisibility(View.VISIBLE);
					lv_menus.setVisibility(View.GONE);
				}
			
			}
		});
	}

	private void initUI_lv_menus() {
		menusListViewAdapter = new MenusListViewAdapter(this,
		new MenusListViewAdapter.CountChangeListener() {
			// Adds countChangeBum times the item's discount_price. For example, two items at
			// "12.50" add 25.00 to price_sum and 22.50 to discount_price_sum.
			@Override
			public boolean onCountaddChange(int position, int countChangeBum) {
				MenuType.DataEntity.MenuEntity menu = (MenuType.DataEntity.MenuEntity) menusListViewAdapter.getItem(position);
				price_sum += countChangeBum*  Double.parseDouble(menu.discount_price);
				discount_price_sum += countChangeBum*  Double.parseDouble(menu.discount_price)
						* 0.9;
				tv_sum.setText("合计金额: "
						+ df.format(price_sum) + "元，会员九折： "
						+ df.format(discount_price_sum) + "元");
				return false;
			}
			@Override
			public boolean onCountreduceChange(int position,
					int countChangeBum) {
				MenuType.DataEntity.MenuEntity menu = (MenuType.DataEntity.MenuEntity) menusListViewAdapter.getItem(position);
				price_sum -= countChangeBum*  Double.parseDouble(menu.discount_price);
				discount_price_sum -= countChangeBum*  Double.parseDouble(menu.discount_price)
						* 0.9;
				tv_sum.setText("合计金额: "
						+ df.format(Math.abs(price_sum)) + "元，会员九折： "
						+ df.format(discount_price_sum) + "元");
				return false;
			}
		});
		lv_menus.setAdapter(menusListViewAdapter);
	}

}
