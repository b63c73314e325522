/*
 * Base activity that gives subclasses their lifecycle bookkeeping. On create it opens the disk
 * cache, adds itself to the ExitApp list and registers with EventBus; on destroy it undoes these
 * in reverse order and closes any loading dialog. Posting the EVENT_BUS_FINISH tag finishes every
 * registered instance. Its helpers read the cached user JSON, the location object and the system
 * data, show toasts, and manage one loading dialog per activity.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.SystemDataBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.google.gson.Gson;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 界面基类：注册 EventBus，收到 EVENT_BUS_FINISH 时关闭；提供缓存、用户、定位、提示
 */
public class BaseActivity extends Activity {

	protected ACache mCache;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		ExitApp.getInstance().addActivity(this);
		// Registering lets onEventFinish and any @Subscriber methods in subclasses receive posts,
		// and it is paired with the unregister call in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		ExitApp.getInstance().removeActivity(this);
		// Dismisses a loading dialog that is still showing before the activity goes away.
		cancelLoading(this);
		super.onDestroy();
	}

	/**
	 * 打开登录界面之前关闭已打开的界面
	 */
	@Subscriber(tag = "EVENT_BUS_FINISH")
	public void onEventFinish(UserBaseInfo user) {
		// The argument is not used; only the tag decides whether this method runs.
		finish();
	}

	/**
	 * 用户数据变化时刷新界面；子类覆盖并加上自己的 @Subscriber tag
	 */
	public void updateUser(UserBaseInfo user) {
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showTips(int drawable, int string) {
		showTips(drawable, getString(string));
	}

	/**
	 * 带图标的短提示
	 */
	protected void showTips(int drawable, String string) {
		View view = LayoutInflater.from(this).inflate(R.layout.view_tips, null);
		((ImageView) view.findViewById(R.id.tips_icon)).setImageResource(drawable);
		((TextView) view.findViewById(R.id.tips_text)).setText(string);
		Toast toast = new Toast(this);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 登录用户，未登录为 null
	 */
	protected UserBaseInfo getUser_2() {
		// Parses the JSON stored under the key UserBaseInfo, and Gson returns null when the stored
		// string is null.
		return new Gson().fromJson(ACache.get(this).getAsString("UserBaseInfo"), UserBaseInfo.class);
	}

	protected MyLocation getMyLocation() {
		// Casts the cached object to MyLocation, so the object must have been stored as that type
		// under the key myLocation.
		return (MyLocation) ACache.get(this).getAsObject("myLocation");
	}

	/**
	 * 欢迎页缓存的系统数据（api/other/systemData），没有为 null
	 */
	protected SystemDataBean getSystemDataBean() {
		return new Gson().fromJson(ACache.get(this).getAsString("SystemDataBean"), SystemDataBean.class);
	}

	protected void showLoading(Activity activity) {
		// A new dialog is created only when none is showing, so repeated calls don't stack
		// dialogs. The dialog shows at once and cannot be cancelled with the back key.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = DialogUtil.loadingDialog(activity, null, false);
		}
	}

	protected void cancelLoading(Activity activity) {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// Cleared so that the next showLoading call builds a fresh dialog.
			loadingDialog = null;
		}
	}

}
