/*
 * Hosts the app's four bottom tabs (home, nearby, orders, mine) and switches between them by
 * hiding every created fragment and then adding or showing one in a single transaction. Fragments
 * are created lazily the first time their tab is chosen, except the nearby fragment, which
 * onCreate adds up front. The static value holds the current tab index and is shared by the click
 * listener, the login dialog, onActivityResult and processMessage. The orders and mine tabs open
 * only when the cache holds a string under key "0"; otherwise a dialog offers login. An event-bus
 * subscriber re-runs the start-up setup when user data changes.
 */
package com.beltevan.jiuze.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseFragmentActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.OnFunctionListener;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.fragment.BuyFormFragment;
import com.beltevan.jiuze.view.fragment.HomeFragment;
import com.beltevan.jiuze.view.fragment.MyFragment;
import com.beltevan.jiuze.view.fragment.NearByFragment;

import org.afinal.simplecache.ACache;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseFragmentActivity implements
		OnFunctionListener {
	private RadioButton tab_home;
	private RadioButton tab_nearby;
	private RadioButton tab_pay;
	private RadioButton tab_my;
	private int status; // 记录上一个fragment
	/**
	 * Static, so the last chosen tab index outlives this instance; processMessage reselects from
	 * it.
	 */
	public static int value = 0;
	private static final String TAG = "MainActivity";
	private Fragment homefragment; // 首页的fragment
	private Fragment myfragment; // 个人中心的fragment
	private Fragment nearfragment; // 附近的fragment
	private Fragment payfragment; // 我的订单的fragment
	private DialogUtil dc;
	private FragmentManager fragmentManager;
	private FragmentTransaction transaction;
	// 缓存
	private ACache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab1);
		tab_home = (RadioButton) findViewById(R.id.radio1);
		tab_nearby = (RadioButton) findViewById(R.id.radio2);
		tab_pay = (RadioButton) findViewById(R.id.radio3);
		tab_my = (RadioButton) findViewById(R.id.radio4);
		tab_home.setOnClickListener(new TabClickListener());
		tab_nearby.setOnClickListener(new TabClickListener());
		tab_pay.setOnClickListener(new TabClickListener());
		tab_my.setOnClickListener(new TabClickListener());
		dc = new DialogUtil(this);
		// 在Activity 拿到实例化一个FragmetnManager
		fragmentManager = getSupportFragmentManager();
		setTabSelection(0);
		nearfragment = new NearByFragment();
		// Its own transaction: the one setTabSelection(0) began is already committed.
		fragmentManager.beginTransaction().add(android.R.id.tabcontent, nearfragment).commitAllowingStateLoss();
		setIntialDatat();

	}

	/**
	 * Returns to tab 0 and labels the mine tab as login or mine, depending on whether the cache
	 * has a string under "0". It also assigns mCache, which cases 2 and 3 of setTabSelection read,
	 * so no tab switch to 2 or 3 may happen before this runs.
	 */
	private void setIntialDatat() {

		setTabSelection(0);
		mCache = ACache.get(this);
		if (mCache.getAsString("0") == null) {
			tab_my.setText(R.string.logion);
		} else {
			tab_my.setText(R.string.mine);
		}

	}

	/**
	 * Every call opens and commits its own transaction. Hiding all existing fragments first means
	 * only the chosen one ends up visible. An index outside 0 to 3 commits with everything hidden.
	 */
	private void setTabSelection(int index) {
		Logger.i(TAG, "setTabSelection");
		// 开启一个Fragment事务
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction); // 隐藏
		switch (index) {
		case 0:
			tab_home.setChecked(true);
			if (homefragment == null) {
				homefragment = new HomeFragment();
				transaction.add(android.R.id.tabcontent, homefragment);
			} else {
				transaction.show(homefragment);
			}
			break;
		case 1:
			tab_nearby.setChecked(true);
			if (nearfragment == null) {
				nearfragment = new NearByFragment();
				transaction.add(android.R.id.tabcontent, nearfragment);
			} else {
				transaction.show(nearfragment);
			}

			break;
		// Without a cached string under "0", the transaction still commits with all fragments
		// hidden. The dialog's buttons then bring back tab 0.
		case 2:
			if (mCache.getAsString("0") == null) {
				loginNow();

			} else {
				tab_pay.setChecked(true);
				if (payfragment == null) {
					payfragment = new BuyFormFragment();
					transaction.add(android.R.id.tabcontent, payfragment);
				} else {
					transaction.show(payfragment);
				}
			}

			break;
		case 3:
			if (mCache.getAsString("0") == null) {
				loginNow();

			} else {
				tab_my.setChecked(true);
				if (myfragment == null) {
					myfragment = new MyFragment();
					transaction.add(android.R.id.tabcontent, myfragment);
				} else {
					transaction.show(myfragment);
				}
			}

			break;
		}
		transaction.commitAllowingStateLoss();
	}

	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps radio1 to radio4 onto indexes 0 to 3. Any other id leaves value as it was and
			// reselects that tab.
			switch (v.getId()) {
			case R.id.radio1:
				value = 0;
				break;
			case R.id.radio2:
				value = 1;
				break;
			case R.id.radio3:
				value = 2;
				break;
			case R.id.radio4:
				value = 3;
				break;
			}
			setTabSelection(value);
		}

	}

	/**
	 * Both answers reset to tab 0. "Yes" also posts an empty UserBaseInfo under EVENT_BUS_FINISH
	 * and opens LoginActivity with request code 20, which onActivityResult handles.
	 */
	private void loginNow() {
		new AlertDialog(this).builder().setCancelable(true)
				.setMsg(getString(R.string.logion_now))
				.setNegativeButton("否", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						value = 0;
						setTabSelection(0);
					}
				}).setPositiveButton("是", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						value = 0;
						setTabSelection(0);
						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_FINISH");
						Intent intent = new Intent(MainActivity.this,
								LoginActivity.class);
						AnimationUtil.startforResultAnimation(MainActivity.this,
								intent, R.anim.transalte_bottom_in, R.anim.keep,
								20);

					}
				}).show();

	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homefragment != null) {
			transaction.hide(homefragment);
		}
		if (nearfragment != null) {
			transaction.hide(nearfragment);
		}
		if (payfragment != null) {
			transaction.hide(payfragment);
		}
		if (myfragment != null) {
			transaction.hide(myfragment);
		}

	}

	@Override
	protected void onResume() {
		Logger.i("BottomMenu", "onResume");
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A Back key-down is consumed and shows the exit dialog instead of closing the activity.
		// All other keys go to the default handling.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			dc.showInfoExit();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.i(TAG, "onDestory");
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		// Any result other than cancel from the login screen (request 20) returns to the home tab.
		if (resultcode != RESULT_CANCELED) {
			switch (requestcode) {
			case 20:
				value=0;
				setTabSelection(value);
				break;
			}
		}
		super.onActivityResult(requestcode, resultcode, data);
	}

	@Override
	public void processMessage(Message messae) {
		// Message 16 reapplies the tab held in the static value, e.g. after another screen sets
		// it.
		switch (messae.what) {
		case 16:
			 setTabSelection(value);
			break;
		}
	}

	
	
	/**
	 * Runs on EVENT_BUS_ZHUXIAO, so after a login-state change the mine tab label is refreshed and
	 * the home tab is shown again.
	 */
	@Override
	@Subscriber(tag = "EVENT_BUS_ZHUXIAO") // 更新数据
	public void updateUser(UserBaseInfo user) {
		setIntialDatat();
	}
}
