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

import org.simple.eventbus.Subscriber;

/**
 * 启动页：开启定位服务，取系统数据（getSystemDataBean 读取的缓存），
 * 等到定位成功（首页按位置取商家），最多等 3 秒，然后进入首页
 */
public class WelcomeActivity extends BaseActivity {

	private boolean systemData, located, started;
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
						startMain(false);
					}

					@Override
					public void fail(boolean status) {
						systemData = true;
						startMain(false);
					}
				});
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startMain(true);
			}
		}, 3000);
	}

	@Subscriber(tag = "EVENT_BUS_LOCATION_SUCCESS")
	private void located(MyLocation myLocation) {
		located = true;
		startMain(false);
	}

	private void startMain(boolean timeout) {
		if (started || !timeout && !(systemData && located)) {
			return;
		}
		started = true;
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
