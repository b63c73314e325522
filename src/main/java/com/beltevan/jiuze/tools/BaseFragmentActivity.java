/*
 * Base FragmentActivity with the same lifecycle bookkeeping as BaseActivity: on create it opens
 * the cache, adds itself to ExitApp and registers with EventBus, undoes these on destroy, and
 * finishes on an EVENT_BUS_FINISH post. It has no toast or loading-dialog helpers.
 */
package com.beltevan.jiuze.tools;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.pojo.SystemDataBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.google.gson.Gson;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 含 Fragment 界面的基类：注册 EventBus，收到 EVENT_BUS_FINISH 时关闭
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected ACache mCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		ExitApp.getInstance().addActivity(this);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before leaving the ExitApp list, which is the reverse of the order used in
		// onCreate.
		EventBus.getDefault().unregister(this);
		ExitApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 打开登录界面之前关闭已打开的界面
	 */
	@Subscriber(tag = "EVENT_BUS_FINISH")
	public void onEventFinish(UserBaseInfo user) {
		finish();
	}

	/**
	 * 用户数据变化时刷新界面；子类覆盖并加上自己的 @Subscriber tag
	 */
	public void updateUser(UserBaseInfo user) {
	}

	/**
	 * 欢迎页缓存的系统数据（api/other/systemData），没有为 null
	 */
	protected SystemDataBean getSystemDataBean() {
		// Parses the JSON stored under the key SystemDataBean, and returns null when nothing is
		// cached.
		return new Gson().fromJson(ACache.get(this).getAsString("SystemDataBean"), SystemDataBean.class);
	}

}
