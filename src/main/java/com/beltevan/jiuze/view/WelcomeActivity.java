/*
 * Starts the location service, requests system data, and checks every CHECK milliseconds. It moves
 * on once the request has finished and a location with a city id is known, or once WAIT
 * milliseconds have passed; it then opens MainActivity and finishes. The data callback and the
 * polling Runnable share the systemData flag. A successful response is stored in mCache under
 * "SystemDataBean", and a failure also counts as finished, so startup does not wait on it.
 */
package com.beltevan.jiuze.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.service.LocationService;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * 启动页：开启定位服务，取系统数据（getSystemDataBean 读取的缓存），
 * 等到定位到城市（首页、附近按位置取商家），最多等 3 秒，然后进入首页
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * 3000 / 200 allows at most 15 checks before giving up.
	 */
	private static final int CHECK = 200, WAIT = 3000;
	private boolean systemData;
	private int waited;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		startService(new Intent(this, LocationService.class));
		new HttpMethodUtil(this, "api/other/systemData", new RequestParams(), null,
				new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String result) {
						mCache.put("SystemDataBean", result);
						systemData = true;
					}

					@Override
					public void fail(boolean status) {
						systemData = true;
					}
				});
		// The first check runs CHECK milliseconds after creation.
		handler.postDelayed(check, CHECK);
	}

	private final Runnable check = new Runnable() {

		@Override
		public void run() {
			// waited adds up the scheduled delays, not real elapsed time.
			waited += CHECK;
			MyLocation myLocation = getMyLocation();
			// && binds tighter than ||, so this reads as (data ready and city known) or time up.
			if (systemData && myLocation != null && myLocation.getCityid() != null || waited >= WAIT) {
				startMain();
			} else {
				// The Runnable posts itself again until the condition holds.
				handler.postDelayed(this, CHECK);
			}
		}
	};

	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
