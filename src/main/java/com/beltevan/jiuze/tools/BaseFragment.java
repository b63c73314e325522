/*
 * Base fragment that registers with EventBus in onCreate and unregisters in onDestroy. It also
 * offers toasts and lookups of the cached user and location through its host activity.
 */
package com.beltevan.jiuze.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.google.gson.Gson;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;

/**
 * Fragment 基类：注册 EventBus；EVENT_BUS_FINISH 由所在界面处理
 */
public class BaseFragment extends Fragment {

	protected ACache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is already available here, because onCreate runs after the fragment is
		// attached.
		mCache = ACache.get(getActivity());
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录用户，未登录为 null
	 */
	protected UserBaseInfo getUser() {
		// Reads the same stored JSON as the activity helpers, so it returns null when no user is
		// cached.
		return new Gson().fromJson(ACache.get(getActivity()).getAsString("UserBaseInfo"), UserBaseInfo.class);
	}

	protected MyLocation getMyLocation() {
		return (MyLocation) ACache.get(getActivity()).getAsObject("myLocation");
	}

}
