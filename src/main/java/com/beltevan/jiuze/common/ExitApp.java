/*
 * Keeps a list of open activities so they can all be finished together, and stops every service
 * the app's manifest declares. Activities join with addActivity and leave with removeActivity on
 * one lazily created instance.
 */
package com.beltevan.jiuze.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出时一并关闭；也停止应用的服务
 */
public class ExitApp {

	private static ExitApp instance;
	private List<Activity> activities = new ArrayList<Activity>();

	private ExitApp() {
	}

	public static synchronized ExitApp getInstance() {
		if (instance == null) {
			instance = new ExitApp();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Null and already listed activities are ignored, so each activity appears at most once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// The list is copied and cleared before any activity finishes, so a removeActivity call
		// made while finishing cannot change the list the loop walks.
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 停止清单中声明的本应用服务
	 */
	public void finishAllService() {
		// Before MainApplication.onCreate has run there is no context, and nothing is stopped.
		Context context = MainApplication.getInstance();
		if (context == null) {
			return;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES);
			// services is null when the manifest declares none.
			if (info.services == null) {
				return;
			}
			for (ServiceInfo service : info.services) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(service.packageName, service.name));
				context.stopService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
