/*
 * Base for screens: each instance registers with ExitApp on create, unregisters on destroy, and
 * gets the application object and a progress dialog. onStart calls upUI only while isUpdataUI is
 * true, then clears the flag, so a subclass sets it true again to refresh on its next start.
 */
package com.beltevan.jiuze.common;

import android.app.Activity;
import android.os.Bundle;

import com.beltevan.jiuze.definewidget.dialog.ProgressDialogFragment;

public class BaseActivity extends Activity {

	public MainApplication mainApplication;

	public boolean isUpdataUI = true;
	public ProgressDialogFragment progressDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApp.getInstance().addActivity(this);
		mainApplication = MainApplication.getInstance();
		if (progressDialogFragment == null) {
			progressDialogFragment = new ProgressDialogFragment(this);
		}
	}

	protected void initUI() {
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (isUpdataUI) {
			upUI();
			isUpdataUI = false;
		}

	}

	/**
	 * 刷新页面
	 */

	protected void upUI() {

	}

	@Override
	protected void onDestroy() {
		ExitApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
