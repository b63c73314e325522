package com.beltevan.jiuze.view;

import android.content.Intent;
import android.os.Bundle;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.service.LocationService;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.lidroid.xutils.http.RequestParams;

/**
 * 启动页：开启定位服务，取系统数据（getSystemDataBean 读取的缓存），然后进入首页
 */
public class WelcomeActivity extends BaseActivity {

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
						startMain();
					}

					@Override
					public void fail(boolean status) {
						startMain();
					}
				});
	}

	private void startMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
