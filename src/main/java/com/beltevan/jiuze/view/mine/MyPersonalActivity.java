/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and birthday, with a
 * logout action. intial fills the views from the cached UserBaseInfo and records the shown
 * nickname and birthday. Each editor (the nickname dialog, the gender sheet, the date picker, the
 * image picker result) updates only a view and sets ischange. save then posts to api/user/edit
 * only the fields that differ from those records, or from the cached gender id. On success it
 * stores the returned data in mCache, posts EVENT_BUS_UPDATA_MINE and closes. Logout posts to
 * api/user/logout, clears the cached user and posts EVENT_BUS_ZHUXIAO.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePopupWindow.Type;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.ToastView;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.ActionSheetDialog;
import com.beltevan.jiuze.tools.ActionSheetDialog.OnSheetItemClickListener;
import com.beltevan.jiuze.tools.ActionSheetDialog.SheetItemColor;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.BitmapUtil;
import com.beltevan.jiuze.tools.CircleImageView;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.FileUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil.DataCallBack;
import com.beltevan.jiuze.tools.SystemUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 个人信息
 */
public class MyPersonalActivity extends BaseActivity {
	@ViewInject(R.id.ly_name)
	RelativeLayout ly_name;
	@ViewInject(R.id.ly_gender)
	RelativeLayout ly_gender;
	@ViewInject(R.id.ly_birthday)
	RelativeLayout ly_birthday;
	@ViewInject(R.id.profile_image)
	CircleImageView profile_image;
	@ViewInject(R.id.ed_name)
	TextView ed_name;
	@ViewInject(R.id.ed_gender)
	TextView ed_gender;
	@ViewInject(R.id.ed_birthday)
	TextView ed_birthday;
	/**
	 * onActivityResult tells the two picker results apart by these codes; a result with any other
	 * code leaves path null and changes nothing.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Set only for a camera result and deleted once the scaled copy has been written. It stays set
	 * as a field, so later results delete it again.
	 */
	private File tempFile;
	private String picname = "";
	private TimePopupWindow pwTime;
	/**
	 * Becomes true on any edit, including a nickname or gender choice equal to the old one. save
	 * sends nothing while it is false.
	 */
	private boolean ischange;
	/**
	 * name and birthday hold the texts shown when the screen opened, and save compares against
	 * them. gender is recorded too, but save checks gender against the cached user instead.
	 */
	private String name;
	private String birthday;
	private String gender;
	@ViewInject(R.id.ly_membercode)
	RelativeLayout ly_membercode;
	@ViewInject(R.id.ed_number)
	TextView ed_number;
	@ViewInject(R.id.tv_back)
	TextView tv_back;
	@ViewInject(R.id.tv_save)
	TextView tv_save;
	@ViewInject(R.id.ly_zhuxiao)
	LinearLayout ly_zhuxiao;
	private UserBaseInfo userBaseInfo;
	/**
	 * Intent extra key. Any non-null serializable value under it hides the logout row.
	 */
	public static final String ZHUXIAO_NO = "ZHUXIAO_NO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_introduce_layout);
		ViewUtils.inject(this);
		intial();

	}

	private void intial() {
		userBaseInfo = getUser_2();
		if (getIntent().getSerializableExtra(ZHUXIAO_NO) != null) {
			ly_zhuxiao.setVisibility(View.GONE);
		}
		// The picker allows years from 1949 to the current year, which getTime2 gives as a
		// four-digit string, e.g. "2024" parses to 2024.
		pwTime = new TimePopupWindow(this, Type.YEAR_MONTH_DAY);
		// 时间选择后回调
		pwTime.setCyclic(true);
		pwTime.setRange(1949, Integer.parseInt(getTime2()));
		pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// Dates later than now are refused with a dialog, and neither the text nor
				// ischange changes.
				if (date.getTime() > new Date().getTime()) {
					new AlertDialog(MyPersonalActivity.this).builder()
							.setCancelable(true)
							.setMsg(getString(R.string.error_time))
							.setPositiveButton("确定", new OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							}).show();
				} else {
					ischange = true;
					ed_birthday.setText(getTime(date));
				}
			}
		});
		// An empty head string skips loading, so the layout's default image stays.
		if (!userBaseInfo.head.equals("")) {
			ImageLoader.getInstance().displayImage(userBaseInfo.head,
					profile_image);

		}
		ed_number.setText(userBaseInfo.membernum);
		// Gender id "0" shows the boy string; any other value, empty included, shows the girl
		// string.
		if (userBaseInfo.gender.equals("0")) {
			ed_gender.setText(getString(R.string.boy));
		} else {
			ed_gender.setText(getString(R.string.girl));
		}
		// A birthday of "0" means none is set. Any other value is epoch seconds, formatted by
		// getTimeStrtoLon.
		if (userBaseInfo.birthday.equals("0")) {
			ed_birthday.setText(getString(R.string.weizhi));
		} else {
			ed_birthday.setText(getTimeStrtoLon(userBaseInfo.birthday));
		}

		if (userBaseInfo.nickname.equals("")) {
			ed_name.setText(getString(R.string.weizhi));
		} else {
			ed_name.setText(userBaseInfo.nickname);
		}

		// Read back from the views after they are filled, so a missing nickname or birthday is
		// recorded as the placeholder text.
		name = ed_name.getText().toString();
		birthday = ed_birthday.getText().toString();
		gender = ed_gender.getText().toString();
	}

	/**
	 * 把时间转化为string
	 * 
	 * @param date
	 */
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		return format.format(date);
	}

	/**
	 * Takes epoch seconds as a string and multiplies by 1000 for milliseconds, formatting in the
	 * device time zone. For example "86400" becomes 86400000 ms, shown as 1970年01月02日 in UTC.
	 * Non-numeric input throws NumberFormatException.
	 */
	public static String getTimeStrtoLon(String date) {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
		Long time = Long.parseLong(date) * 1000;
		return format.format(time);
	}

	/**
	 * 把时间转化为string
	 */
	public static String getTime2() {// 可根据需要自行截取数据显示
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		return format.format(System.currentTimeMillis());
	}

	/**
	 * Inverse of getTimeStrtoLon: parses a yyyy年MM月dd日 text at local midnight and returns whole
	 * seconds. Text that does not match the pattern returns null.
	 */
	public static Long getTimeStrtolong(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Date d;
		Long l;
		try {
			d = sdf.parse(time);
			l = d.getTime() / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
			l = null;
		}
		return l;
	}

	@OnClick({ R.id.tv_back, R.id.profile_image, R.id.ly_name, R.id.ly_gender, R.id.ly_birthday,
			R.id.bt_save, R.id.tv_save, R.id.bt_cancellation })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.profile_image:
			changeHead();
			break;
		case R.id.ly_name:
			showReport();
			break;
		case R.id.ly_gender:
			getGender();
			break;
		case R.id.ly_birthday:
			// The picker opens on today's date each time, not on the birthday already shown.
			pwTime.showAtLocation(ly_birthday, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		case R.id.bt_save:
			save();
			break;
		case R.id.bt_cancellation:
			new AlertDialog(this).builder().setCancelable(true).setMsg("确认注销?")
					.setNegativeButton("否", new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).setPositiveButton("是", new OnClickListener() {

						@Override
						public void onClick(View v) {
							logout();
						}

					}).setTitle("提示").show();

			break;

		default:
			break;
		}

	}

	/**
	 * On success the cached user is dropped and EVENT_BUS_ZHUXIAO is posted before the screen
	 * closes. A failure leaves everything as it was.
	 */
	private void logout() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userToken", getUser_2().token);
		Dialog dialog = DialogUtil.loadingDialog(this, "请稍候", true);
		new HttpMethodUtil(MyPersonalActivity.this, "api/user/logout", params,
				dialog, new DataCallBack() {

					@Override
					public void returnMessage(String msg) {
						showTips(R.drawable.tips_success, "注销成功");
						mCache.remove("UserBaseInfo");
						mCache.remove("0");
						mCache.remove("UserBaseInfo");
						EventBus.getDefault().post(new UserBaseInfo(),
								"EVENT_BUS_ZHUXIAO");
						finish();
					}

					@Override
					public void fail(boolean fail) {

					}
				});
	}

	private void save() {
		if (ischange) {

			RequestParams params = new RequestParams();
			// The head file is attached only after onActivityResult produced a bitmap and wrote it
			// out as head_file.
			if (isheadchange) {
				params.addBodyParameter("head", head_file);
			}
			// The displayed text is converted back to seconds only when it differs from the
			// opening text.
			if (!birthday.equals(ed_birthday.getText().toString())) {
				params.addBodyParameter("birthday", (getTimeStrtolong(ed_birthday
						.getText().toString()) + ""));
			}
			if (!name.equals(ed_name.getText().toString())) {
				params.addBodyParameter("nickname", ed_name.getText().toString());
			}
			String gender_id;
			// The server gender id is derived from the literal label: "先生" gives "0", and any
			// other text gives "1".
			if (ed_gender.getText().toString().equals("先生")) {
				gender_id = "0";
			} else {
				gender_id = "1";
			}
			// Compared with the cached user's id rather than the gender snapshot, so choosing the
			// original gender again sends nothing.
			if (!getUser_2().gender.equals(gender_id)) {
				params.addBodyParameter("gender", gender_id);
			}
			String userToken = userBaseInfo.token;
			params.addBodyParameter("userToken", userToken);
			Dialog dialog = DialogUtil.loadingDialog(this, "请稍候", true);
			new HttpMethodUtil(MyPersonalActivity.this, "api/user/edit", params,
					dialog, new DataCallBack() {

						@Override
						public void returnMessage(String msg) {
							showTips(R.drawable.tips_success, "修改成功");
							// The success tip is shown before parsing. If the reply lacks a data
							// object, the cache is left alone and the screen stays open.
							try {
								JSONObject jsonObject = new JSONObject(msg);
								String data = jsonObject.getJSONObject("data")
										.toString();
								mCache.remove("UserBaseInfo");
								mCache.put("UserBaseInfo", data);
								EventBus.getDefault().post(new UserBaseInfo(),
										"EVENT_BUS_UPDATA_MINE");
								finish();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void fail(boolean fail) {

						}
					});
		} else {
			// With no edits made, the screen just closes after a toast, without a request.
			showToast("你未修改任何资料");
			finish();
		}
	}

	private void getGender() {
		new ActionSheetDialog(MyPersonalActivity.this).builder()
				.setCancelable(true).setCanceledOnTouchOutside(false)
				.addSheetItem("先生", SheetItemColor.Red, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						ed_gender.setText("先生");
						ischange = true;
					}
				}).addSheetItem("女士", SheetItemColor.Red, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						ed_gender.setText("女士");
						ischange = true;
					}
				}).show();
	}

	private void changeHead() {
		// The same fixed name serves as the camera output name and as the name of the scaled
		// bitmap written for upload.
		picname = "picture1.jpg";
		DialogUtil.getpicDialog(this, picname);
	}

	private File head_file;
	private boolean isheadchange;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick does nothing. Every other result code goes on to read the image.
		if (resultCode != Activity.RESULT_CANCELED) {
			Uri uri;
			String path = null;
			switch (requestCode) {
			case CAMERA_REQUEST_CODE:
				// The camera case reads the photo back from the take-picture folder under picname.
				// Without external storage, a toast is shown and path stays null.
				if (SystemUtil.hasSdcard(this)) {
					tempFile = new File(FileUtil.getTakepicPath(), picname);
					path = tempFile.getPath();
				} else {
					new ToastView(this).initToast(R.string.nosdcartosavePic, Toast.LENGTH_SHORT);
				}
				break;
			case IMAGE_REQUEST_CODE:
				uri = data.getData();
				path = FileUtil.getMediaPath(MyPersonalActivity.this, uri);
				break;
			}

			if (path != null) {
				Bitmap bmp = BitmapUtil.getSmallBitmap(path);
				profile_image.setImageBitmap(bmp);
				ischange = true;
				isheadchange = true;
				// head_file is what save attaches as "head". It is the scaled bitmap, not the
				// original photo.
				head_file = new FileUtil().writeBitmapToSD(picname, bmp);
				if (tempFile != null) {
					tempFile.delete();
				}
			}

		}

	}

	private void showReport() {

		final EditText editText = new EditText(this);
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		editText.setBackgroundResource(R.drawable.shape_corner_whitebg_greyborder);
		editText.setMinLines(3);
		editText.setMaxLines(6);
		// The filter caps typing at 8 characters. The check below applies to the trimmed text, and
		// an empty result is accepted as a nickname.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		editText.setHint("请填写昵称(8个字符以内)");
		editText.setGravity(Gravity.TOP);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		editText.setTextColor(0xff000000);
		new AlertDialog(this).builder().setTitle("昵称").setView(editText)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View view) {
						String string = editText.getText().toString().trim();
						if (string.length() > 8) {
							showToast("请填写8个字符以内的昵称");
						} else {
							ed_name.setText(string);
							ischange = true;
						}
					}

				})
				.setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setCancelable(true).show();

	}

}
