/*
 * Shows one order that BuyFormActitvityt passes in as a serialized BuyformBean.DataEntity: the
 * shop, line items, price breakdown, order state and times, with the layout adjusted to the order
 * type. intial does all the rendering in onCreate, and the list adapter fills the line-item rows.
 * An unpaid order can be paid through MenuPay2Activity, or deleted after a confirmation dialog. A
 * successful delete posts EVENT_BUS_GETURL_deleteOrder so the order list drops its row, and an
 * EVENT_BUS_PAYOK event closes this screen.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.BuyformBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.view.home.MenuPay2Activity;
import com.beltevan.jiuze.view.home.MerchantDetailActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 预定查看
 * 
 */
public class BookingCheckActivity extends BaseActivity{
	
    /**
     * Intent extra key under which the caller puts the order entity; intial reads it without a
     * null check, so every launch must supply it.
     */
    public static final String buyform_mervhant = "buyform_mervhant";
    private LayoutInflater mInflater;
    private BuyformBean.DataEntity dataEntity;
    ListAdapter listAdapter;
	
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	
	@ViewInject(R.id.tv_booking_time)
	TextView tv_booking_time;
	
	@ViewInject(R.id.tv_xiadan_time)
	TextView tv_xiadan_time;
	
	@ViewInject(R.id.tv_name)
	TextView tv_name;
	
	@ViewInject(R.id.listview_detail)
	ListView listview_detail;
	
	@ViewInject(R.id.tv_cash)
	TextView tv_cash;
	
	@ViewInject(R.id.tv_total)
	TextView tv_total;
	
	@ViewInject(R.id.tv_balance)
	TextView tv_balance;
	
	@ViewInject(R.id.tv_yuanjia)
	TextView tv_yuanjia;
	
	@ViewInject(R.id.tv_heji)
	TextView tv_heji;
	
	@ViewInject(R.id.tv_pay)
	TextView tv_pay;
	
	@ViewInject(R.id.btn_go_pay)
	Button btn_go_pay;
	
	@ViewInject(R.id.rv_pay)
	RelativeLayout rv_pay;
	
	@ViewInject(R.id.lv_pay)
	LinearLayout lv_pay;
	
	@ViewInject(R.id.tv_paytime)
	TextView tv_paytime;
	
	@ViewInject(R.id.ly_waisong)
	LinearLayout ly_waisong;
	@ViewInject(R.id.tv_waisong_title)
	TextView tv_waisong_title;
	
	@ViewInject(R.id.lv_peisong)
	View lv_peisong;
	@ViewInject(R.id.tv_peisong)
	TextView tv_peisong;
	
	@ViewInject(R.id.tv_state)
	TextView tv_state;
	
	@ViewInject(R.id.lv_booking)
	LinearLayout lv_booking;
	
	@ViewInject(R.id.scrllview_detal)
	ScrollView scrllview_detal;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookingcheck_layout);
		ViewUtils.inject(this);
		intial();
	}

	private void intial()
	{
		listAdapter = new ListAdapter();
		bar_title.setText(getString(R.string.booking_order));
		dataEntity = (BuyformBean.DataEntity)getIntent().getSerializableExtra(buyform_mervhant);
		tv_name.setText(dataEntity.shopname);
		tv_balance.setText(getString(R.string.totalPrice,dataEntity.balanceprice));
		
		// Every price field is numeric text. Double.parseDouble throws on null or non-numeric
		// values, so totalprice, fareprice, cashcouponprice and balanceprice must all be present.
		double pay_total = Double.parseDouble(dataEntity.totalprice);
		double pay_tota_heji = Double.parseDouble(dataEntity.totalprice)+Double.parseDouble(dataEntity.fareprice);
		// Groups thousands and keeps two decimals, e.g. 1234.5 becomes 1,234.50.
		DecimalFormat df = new DecimalFormat("###,##0.00"); 
		
		
		tv_total.setText(getString(R.string.totalPrice,df.format(pay_total)));
		tv_heji.setText(getString(R.string.totalPrice,df.format(pay_tota_heji)));
		
		// The original-price line is the total divided by 0.9, e.g. a total of 90 shows 100.00.
		double pay_total_yuanjia = Double.parseDouble(dataEntity.totalprice)/0.9;
		tv_yuanjia.setText(getString(R.string.totalPrice,df.format(pay_total_yuanjia)));
		
		// Amount still payable is goods plus delivery fee minus coupon and balance, e.g. 100 + 10
		// - 20 - 50 = 40.00; the absolute value is shown, so -5 would display as 5.00.
		double jiuze_total =Double.parseDouble(dataEntity.totalprice)+Double.parseDouble(dataEntity.fareprice)-
				Double.parseDouble(dataEntity.cashcouponprice)-Double.parseDouble(dataEntity.balanceprice);
		tv_pay.setText(getString(R.string.totalPrice,df.format(Math.abs(jiuze_total))));
		bar_right_button.setText(getString(R.string.delete));
		mInflater  = LayoutInflater.from(this);
		listview_detail.setAdapter(listAdapter);
		listAdapter.setData(dataEntity.list);
		tv_cash.setText(getString(R.string.totalPrice,dataEntity.cashcouponprice));
		// Runs after setData so the ListView inside the ScrollView is sized for the rows now
		// present.
		ViewUtil.setListViewHeightBasedOnChildren(listview_detail);
		SimpleDateFormat sdf= new SimpleDateFormat(getString(R.string.dateformat48));
		// Status "0" means unpaid, and the pay and delete buttons stay available. Any other status
		// hides them, swaps the payment block for the paid block and shows paytime.
		if (dataEntity.status.equals("0")) {
			
			
			btn_go_pay.setVisibility(View.VISIBLE);
			tv_state.setText(getString(R.string.nopay));
			
		}else {
			btn_go_pay.setVisibility(View.GONE);
			bar_right_button.setVisibility(View.GONE);
			tv_state.setText(getString(R.string.ok_pay));
			rv_pay.setVisibility(View.GONE);
			lv_pay.setVisibility(View.VISIBLE);
			// Times from the server are Unix seconds, multiplied by 1000 to get the milliseconds
			// Date expects.
			String time = sdf.format(new Date(Long.parseLong(dataEntity.paytime)*1000));
			tv_paytime.setText(time);
		}
		// Type "2" is a booking and shows the booking time. Type "1" is a delivery and has no
		// break, so after showing the address it also runs the type "0" code. That code writes the
		// creation time and checks the type again to pick the delivery title and fee row instead
		// of the menu title.
		switch (dataEntity.type) {
		case "2":
		{
			bar_title.setText(getString(R.string.booking_order));
			lv_booking.setVisibility(View.VISIBLE);
			String time = sdf.format(new Date(Long.parseLong(dataEntity.booktime)*1000));
			tv_booking_time.setText(time);
			break;
		}
		case "1":
			ly_waisong.setVisibility(View.VISIBLE);
			tv_waisong_title.setText(dataEntity.address.address+dataEntity.address.detail);
//		线上订单
		case "0":
		{
			String time = sdf.format(new Date(Long.parseLong(dataEntity.createtime)*1000));
			tv_booking_time.setText(time);
			
			if (dataEntity.type.equals("1"))
			{
				bar_title.setText(getString(R.string.waisong_order));
				tv_peisong.setText(getString(R.string.totalPrice,dataEntity.fareprice));
				lv_peisong.setVisibility(View.VISIBLE);
			}
			else {
				bar_title.setText(getString(R.string.menue_order));
			}
			
			break;
		}
		default:
			break;
		}
		// The order-time row is filled for every type, including types the switch ignores.
		String time = sdf.format(new Date(Long.parseLong(dataEntity.createtime)*1000));
		tv_xiadan_time.setText(time);
	}

	@OnClick({R.id.tv_name,R.id.bar_left_button,R.id.bar_right_button,R.id.btn_go_pay})
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.tv_name:
			Intent intent = new Intent(BookingCheckActivity.this, MerchantDetailActivity.class);
			// The merchant screen receives the store id under the key "data" and opens with a
			// slide-in animation.
			intent.putExtra("data",dataEntity.store_id);
			AnimationUtil.startAnimation(this, intent, R.anim.transalte_right_in,
					R.anim.keep);
			break;
		case R.id.btn_go_pay:
			// The payment screen gets the total, the whole entity and the order id.
			Intent pay_intent = new Intent(BookingCheckActivity.this, MenuPay2Activity.class);
			pay_intent.putExtra("totalprice", dataEntity.totalprice);
			pay_intent.putExtra("bean",dataEntity);
			pay_intent.putExtra("id",dataEntity.id);
			startActivity(pay_intent);
			break;
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button:
			delete(dataEntity.id);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Adapter for the order's line items; setData replaces the list and refreshes, and rows reuse
	 * convertView with a Holder stored as its tag.
	 */
	class ListAdapter extends BaseAdapter
	{
		private List<BuyformBean.DataEntity.ListEntity> data = new ArrayList<>();
		public void setData(List<BuyformBean.DataEntity.ListEntity> data){
			this.data = data;
			notifyDataSetChanged();
		}
		
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null)
			{
				holder = new Holder();
				convertView = mInflater.inflate(R.layout.item_adapter_booking_detail_layout, null);
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			}else
			{
				holder = (Holder)convertView.getTag();
			}
			holder.tv_name.setText(data.get(position).name);
			// Each row shows the item name, its price prefixed with ￥ and its quantity prefixed
			// with X.
			holder.tv_totalprice.setText("￥"+data.get(position).price);
			holder.tv_count.setText("X"+data.get(position).number);
			return convertView;
		}
	
	}
	
	class Holder
	{
		@ViewInject(R.id.tv_name)
		TextView tv_name;
		
		@ViewInject(R.id.tv_totalprice)
		TextView tv_totalprice;
		
		@ViewInject(R.id.tv_count)
		TextView tv_count;
	}
	
	/**
	 * 删除订单
	 * 
	 */
	private void delete(final String order_id)
	{
		// Asks for confirmation first; only the yes button (是) sends the delete request, and the
		// no button (否) runs no code of its own.
		new AlertDialog(this).builder()
				.setCancelable(true)
				.setMsg(getString(R.string.delete_booking))
				.setNegativeButton("否", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				})
				.setPositiveButton("是", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete_ok(order_id);
					}
				}).show();
	}
	
	/**
	 * Posts the user token and order id to the delete endpoint with a blocking progress dialog. On
	 * success it shows the tip, tells the order list through the event bus to drop its row, and
	 * closes this screen; a failure leaves the screen as it is.
	 */
	private void delete_ok(String order_id)
	{
		RequestParams requestParams = new RequestParams();
		String userToke = getUser_2().token;
		requestParams.addBodyParameter("userToken", userToke);
		requestParams.addBodyParameter("order_id", order_id);
		
		Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
		new HttpMethodUtil(BookingCheckActivity.this, "/api/store/deleteOrder",
				requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
					@Override
					public void returnMessage(String data) {
						showTips(R.drawable.tips_success,R.string.cancel_order_success);
						EventBus.getDefault().post(new UserBaseInfo(),"EVENT_BUS_GETURL_deleteOrder");
						finish();
					}
					
					@Override
					public void fail(boolean fail) {
					}
				});
	}

	
	/**
	 * Fires when a payment completes elsewhere, so this unpaid view, now out of date, is closed.
	 */
	@Subscriber(tag = "EVENT_BUS_PAYOK")
	public void pay_ok(UserBaseInfo user) {
		finish();
	}
	
}
