/*
 * Computes a driving route from the position getMyLocation returns to the merchant passed in the
 * intent, then shows the merchant's name and address and the route's length and time. On the first
 * start and on each new intent, the two result fields are cleared and the shared AMapNavi is asked
 * for a route. The answer comes back through the listener callbacks, which fill the fields with
 * numbers or a failure text. The listener is set before the first request and removed in
 * onDestroy.
 */
package com.beltevan.jiuze.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.tools.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线: works out the drive route from the device's position to the merchant (extra
 * "MyMerchant") and shows its length and time.
 */
public class SimpleNaviRouteActivity extends BaseActivity implements AMapNaviListener {

	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_length;
	private TextView tv_time;
	private AMapNavi aMapNavi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_navi_route_layout);
		((TextView) findViewById(R.id.bar_title)).setText(R.string.navi_route_title);
		findViewById(R.id.bar_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_length = (TextView) findViewById(R.id.tv_length);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// AMapNavi is a shared instance, and the listener is set before calculateRoute so the
		// first answer reaches this screen.
		aMapNavi = AMapNavi.getInstance(this);
		aMapNavi.setAMapNaviListener(this);
		calculateRoute();
	}

	/**
	 * Started again with another merchant (REORDER_TO_FRONT).
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, getIntent in calculateRoute would still return the first intent and
		// its merchant.
		setIntent(intent);
		calculateRoute();
	}

	private void calculateRoute() {
		Merchant merchant = (Merchant) getIntent().getSerializableExtra("MyMerchant");
		tv_length.setText(R.string.navi_calculating);
		tv_time.setText("");
		List<NaviLatLng> from = new ArrayList<NaviLatLng>();
		List<NaviLatLng> to = new ArrayList<NaviLatLng>();
		MyLocation myLocation = getMyLocation();
		if (myLocation != null) {
			from.add(new NaviLatLng(myLocation.getLat(), myLocation.getLng()));
		}
		if (merchant != null) {
			tv_name.setText(merchant.name);
			tv_address.setText(merchant.address);
			// A null or unparsable lat/lng makes parseDouble throw NullPointerException or
			// NumberFormatException, which leaves the to list empty. A missing position leaves the
			// from list empty in the same way.
			try {
				to.add(new NaviLatLng(Double.parseDouble(merchant.lat), Double.parseDouble(merchant.lng)));
			} catch (RuntimeException e) {
				// no coordinates: the route fails
			}
		}
		// the answer comes to onCalculateRouteSuccess / onCalculateRouteFailure
		aMapNavi.calculateDriveRoute(from, to, null, 0);
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath path = aMapNavi.getNaviPath();
		if (path == null) {
			return;
		}
		// The length is divided by 1000 and shown with one decimal, so 12345 gives 12.3. The time
		// is divided by 60 and rounded, but never below 1: 150 gives 3, and 20 gives 1 rather than
		// 0.
		tv_length.setText(getString(R.string.navi_length, String.format("%.1f", path.getAllLength() / 1000.0)));
		tv_time.setText(getString(R.string.navi_time, Math.max(1, Math.round(path.getAllTime() / 60f))));
	}

	@Override
	public void onCalculateRouteFailure(int errorInfo) {
		tv_length.setText(R.string.navi_fail);
		tv_time.setText("");
	}

	@Override
	public void onGetNavigationText(int type, String text) {
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from the shared instance so it no longer calls back into a destroyed
		// activity.
		aMapNavi.removeAMapNaviListener(this);
		super.onDestroy();
	}
}
