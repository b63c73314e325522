/*
 * Runs the settings screen: it shows the app version and a hotline number, and sends each tap to
 * its action. Those actions are update check, message tips, a call to the hotline, help, feedback,
 * the about page and logout. Logout clears the cached user, posts EVENT_BUS_FINISH and starts
 * LoginActivity. The update check posts to api/other/update, compares the reply's version with the
 * installed versionName and offers the download URL only when the server's is higher. Entries from
 * getSystemDataBean fill both the phone text and the hotline dial.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UpdateBean;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil.DataCallBack;
import com.beltevan.jiuze.tools.SystemUtil;
import com.beltevan.jiuze.tools.viewtools.ViewUtil;
import com.beltevan.jiuze.view.AgreementActivity;
import com.beltevan.jiuze.view.LoginActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.EventBus;

/**
 * 我的设置
 */
public class MySetting extends BaseActivity {
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;// 标题条左边按钮
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;// 标题条右边按钮
	@ViewInject(R.id.bar_title)
	TextView bar_title;// 标题
	@ViewInject(R.id.tv_version)
	TextView tv_version;
	@ViewInject(R.id.tv_phone)
	TextView tv_phone;
	@ViewInject(R.id.tv_msgprompt)
	TextView tv_msgprompt;
	@ViewInject(R.id.btn_logout)
	Button btn_logout;
	@ViewInject(R.id.tv_checkapp)
	TextView tv_checkapp;
	@ViewInject(R.id.tv_hotline)
	TextView tv_hotline;
	@ViewInject(R.id.tv_help)
	TextView tv_help;
	@ViewInject(R.id.tv_feedback)
	TextView tv_feedback;
	@ViewInject(R.id.tv_msgprompt)
	TextView tv_aboutjiuze;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_set);
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		tv_version.setText(getString(R.string.current_verson,
				ViewUtil.getVersion(this)));
		// Takes the system data entry at index 1 as the hotline, so that list needs at least two
		// entries. The same entry is read again when dialing.
		tv_phone.setText(getSystemDataBean().data.get(1).value);
		bar_right_button.setVisibility(View.GONE);
		bar_title.setText(getString(R.string.set));
	}

	@OnClick({ R.id.tv_checkapp, R.id.bar_left_button, R.id.tv_msgprompt,
			R.id.tv_hotline, R.id.tv_help, R.id.tv_feedback,
			R.id.tv_aboutjiuze, R.id.btn_logout })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_checkapp:
			update();
			break;
		case R.id.btn_logout:
			// Removes the cached user entries, posts EVENT_BUS_FINISH to listeners and opens the
			// login screen. This screen itself is not finished here.
			mCache.remove("UserBaseInfo");
			mCache.remove("0");
			EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_FINISH");
			Intent loginIntent = new Intent(MySetting.this, LoginActivity.class);
			MySetting.this.startActivity(loginIntent);
			break;
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.tv_msgprompt:
			startActivity(new Intent(MySetting.this, TipsCenterActivity.class));
			break;
		case R.id.tv_hotline:
			// An empty hotline value shows no dialog, so nothing is dialed.
			final String data = getSystemDataBean().data.get(1).value;
			if (!data.equals("")) {
				new AlertDialog(MySetting.this).builder().setCancelable(true)
						.setMsg(getString(R.string.call))
						.setPositiveButton("确定", new OnClickListener() {

							@Override
							public void onClick(View v) {
								SystemUtil.callTel(MySetting.this, data);
							}
						}).setNegativeButton(getString(R.string.cancel), new OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						}).show();
			}
			break;
		case R.id.tv_help:
			startActivity(new Intent(MySetting.this, com.beltevan.jiuze.view.seting.MessageCenterActivity.class));

			break;
		case R.id.tv_feedback:
			startActivity(new Intent(MySetting.this, FankuiActivity.class));
			break;
		case R.id.tv_aboutjiuze:
			Intent intent = new Intent(this, AgreementActivity.class);
			// AgreementActivity reads the "myweburl" extra to choose the page; "aboutjiuze"
			// selects the about page.
			intent.putExtra("myweburl", "aboutjiuze");
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a feedback dialog limited to 200 characters. Confirming passes the trimmed text, even
	 * when it is empty, to feedback.
	 */
	private void showReport() {

		final EditText editText = new EditText(this);
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		editText.setBackgroundResource(R.drawable.shape_corner_whitebg_greyborder);
		editText.setMinLines(3);
		editText.setMaxLines(6);
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(200) });
		editText.setHint("请填写昵称(200个字符以内)");
		editText.setGravity(Gravity.TOP);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editText.setTextColor(0xff000000);
		new AlertDialog(this).builder().setTitle("意见反馈").setView(editText)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View view) {
						String string = editText.getText().toString().trim();
						if (string.length() > 200) {
							showToast("请填写200个字符以内的昵称");
						} else {
							feedback(string);
						}
					}

				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setCancelable(true).show();

	}

	/**
	 * Posts the text with the user's token. Only success gives feedback, a toast; failure is
	 * silent.
	 */
	private void feedback(String string) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		params.addBodyParameter("content", string);
		Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		new HttpMethodUtil(MySetting.this, "api/user/feedback", params, dialog,
				new DataCallBack() {

					@Override
					public void returnMessage(String msg) {
						showToast(R.string.succcess_feedback);
					}

					@Override
					public void fail(boolean fail) {

					}
				});

	}

	private void update() {
		Dialog dialog = DialogUtil.loadingDialog(this, null, false);
		// No parameters are sent; the reply is expected to hold data.version as dotted numbers
		// and data.url.
		new HttpMethodUtil(MySetting.this, "api/other/update", null, dialog,
				new DataCallBack() {
					@Override
					public void returnMessage(String msg) {
						// Gson maps the whole reply onto UpdateBean. An absent data or version
						// field makes the split below throw.
						final UpdateBean updateBean = new Gson().fromJson(msg, UpdateBean.class);
						// Versions are compared part by part as whole numbers, so "1.10" is newer
						// than "1.9" and "1.0.1" newer than "1.0"; a missing part counts as 0.
						String[] updata_id = updateBean.data.version.split("\\.");
						String[] version = getVersion().split("\\.");
						int newer = 0;
						// The loop stops at the first part that differs. For server "2.1" against
						// installed "2.0.3": i=0 gives 2-2=0, i=1 gives 1-0=1, so newer=1. Any
						// non-numeric part such as "0-beta" makes parseInt throw.
						for (int i = 0; newer == 0 && i < Math.max(updata_id.length, version.length); i++) {
							newer = Integer.parseInt(i < updata_id.length ? updata_id[i] : "0")
									- Integer.parseInt(i < version.length ? version[i] : "0");
						}
						// Equal versions (newer == 0) and older server versions (newer < 0) both
						// report the current build as up to date.
						if (newer > 0) {
							new AlertDialog(MySetting.this).builder()
									.setCancelable(true)
									.setMsg(getString(R.string.newversion))
									.setNegativeButton("否", new OnClickListener() {
										@Override
										public void onClick(View v) {
										}
									})
									.setPositiveButton("是", new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Opens the reply's URL with the browser helper
											// instead of downloading in the app.
											SystemUtil.loadbrowser(MySetting.this, updateBean.data.url);
										}
									}).setTitle("提示").show();
						} else {
							new AlertDialog(MySetting.this).builder().setCancelable(true).setMsg("亲，当前已经是最新版本")
									.setPositiveButton("知道了",new OnClickListener() {

										@Override
										public void onClick(View v) {
										}
									}).setTitle("提示").show();
						}
					}

					@Override
					public void fail(boolean fail) {
					}
				});
	}

	/**
	 * Reads the installed versionName. Any failure yields "0", so every server version above 0 is
	 * offered as an update.
	 */
	public String getVersion() {

		String version = "0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
