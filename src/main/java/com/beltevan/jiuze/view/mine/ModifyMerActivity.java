/*
 * Lets a merchant edit their store profile: it fills the form from the cached user record,
 * collects changes, posts them to api/store/editStore, then reloads the user detail and closes.
 * onCreate injects the views and calls intial, which fills the fields and loads the category list
 * from the cache through setData. Taps go through mOnclick. Image and map pickers report back
 * through onActivityResult, which sets shop_file, business_file and myLocation for modify to read.
 * The category dialog, ListAdapter and modify all share hashMap, the ticked categories keyed by
 * id.
 */
package com.beltevan.jiuze.view.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPopupWindow;
import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.ToastView;
import com.beltevan.jiuze.pojo.Category;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AlertDialog;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.BitmapUtil;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.FileUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.SystemUtil;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 商家资料
 *
 */
public class ModifyMerActivity extends BaseActivity {
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.tableRow1)
	TableRow tableRow1;
	@ViewInject(R.id.edit_pwd)
	EditText edit_pwd;
	@ViewInject(R.id.tableRow2)
	TableRow tableRow2;
	@ViewInject(R.id.edit_new_pwd_repeat)
	EditText edit_new_pwd_repeat;
	@ViewInject(R.id.tableRow3)
	TableRow tableRow3;
	@ViewInject(R.id.edit_usekey)
	EditText edit_usekey;
	@ViewInject(R.id.tableRow4)
	TableRow tableRow4;
	@ViewInject(R.id.edit_usekeyrepeat)
	EditText edit_usekeyrepeat;
	@ViewInject(R.id.view1)
	View view1;
	@ViewInject(R.id.view2)
	View view2;
	@ViewInject(R.id.view3)
	View view3;
	@ViewInject(R.id.view4)
	View view4;
	@ViewInject(R.id.edit_tel)
	EditText edit_tel;
	@ViewInject(R.id.edit_merchantname)
	EditText edit_merchantname;
	@ViewInject(R.id.text_category)
	TextView text_category;
	@ViewInject(R.id.edit_detailaddr)
	EditText edit_detailaddr;
	@ViewInject(R.id.edit_addr)
	TextView edit_addr;
	@ViewInject(R.id.edit_contacts)
	EditText edit_contacts;
	@ViewInject(R.id.image_businesspic)
	ImageView image_businesspic;
	@ViewInject(R.id.image_shoppic)
	ImageView image_shoppic;
	/**
	 * Request code for a gallery pick; CAMERA_REQUEST_CODE is for a photo, and the map picker uses
	 * the literal 16.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * Set just before the picture dialog opens, so onActivityResult knows which image was picked:
	 * "picture1.jpg" is the licence image and "picture2.jpg" is the logo. It is also the file name
	 * the compressed bitmap is written under.
	 */
	private String picname = "";
	private File tempFile;
	private ImageView curren_image;
	OptionsPopupWindow pwOptions;
	/**
	 * Ticked categories keyed by Category.id, at most three. It starts empty and is not seeded
	 * from the store's current typelist, so the dialog opens with nothing ticked.
	 */
	private HashMap<String, Category> hashMap = new HashMap<String, Category>();
	private LayoutInflater mInflater;
	private int type_ids_position = -1;
	private String merchantname = "";
	private String contacts = "";
	/**
	 * Stay null until an image is picked, and only non-null files are uploaded, so an untouched
	 * image keeps its server copy.
	 */
	private File shop_file;
	private File business_file;
	private MyLocation myLocation;
	private String city;
	private String province;
	private String area;
	private String categoryid;
	private String image1;
	private String image2;
	ArrayList<String> options1Items = new ArrayList<String>();
	List<Category> categories = new ArrayList<Category>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifymer_layout);
		ViewUtils.inject(this);
		intial();

	}

	private void intial() {
		mInflater = LayoutInflater.from(this);
		bar_title.setText("商家资料");
		view1.setVisibility(View.GONE);
		view2.setVisibility(View.GONE);
		view3.setVisibility(View.GONE);
		view4.setVisibility(View.GONE);
		tableRow1.setVisibility(View.GONE);
		tableRow2.setVisibility(View.GONE);
		tableRow3.setVisibility(View.GONE);
		tableRow4.setVisibility(View.GONE);
		edit_pwd.setVisibility(View.GONE);
		edit_new_pwd_repeat.setVisibility(View.GONE);
		edit_usekey.setVisibility(View.GONE);
		edit_usekeyrepeat.setVisibility(View.GONE);
		edit_tel.setEnabled(false);
		UserBaseInfo userBaseInfo = getUser_2();
		edit_tel.setText(userBaseInfo.phone);
		edit_merchantname.setText(userBaseInfo.store.name);
		// Joins the store's current category names with a trailing comma, e.g. typelist [Tea,
		// Wine] shows "Tea,Wine,".
		if (getUser_2().store.typelist.size() > 0) {
			String type = "";
			for (int i = 0; i < getUser_2().store.typelist.size(); i++) {
				type += getUser_2().store.typelist.get(i).name + ",";
			}
			text_category.setText(type);
		}
		// The listener is added after setText, so the prefilled name never reaches merchantname.
		// Only an edit does, and modify sends name only when it is non-empty.
		edit_merchantname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				merchantname = s.toString();

			}
		});
		edit_detailaddr.setText(userBaseInfo.store.address);
		edit_contacts.setText(userBaseInfo.store.contact);
		// Same pattern as the name field: contacts stays "" and is left out of the request unless
		// the user edits it.
		edit_contacts.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				contacts = s.toString();

			}
		});
		HttpMethodUtil.showImage(image_businesspic,
				userBaseInfo.store.store_license);
		HttpMethodUtil.showImage(image_shoppic, userBaseInfo.store.logo);
		setData();
	}

	@OnClick({ R.id.bar_left_button, R.id.bar_right_button, R.id.image_shoppic,
			R.id.image_businesspic, R.id.edit_addr, R.id.text_category })
	public void mOnclick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.bar_right_button:
			modify();

			break;
		case R.id.text_category:
			// 分类
			final ListView listView = new ListView(ModifyMerActivity.this);
			listView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 500));
			listView.setBackgroundColor(0xffc6c6c6);
			listView.setDividerHeight(1);
			final ListAdapter adapter = new ListAdapter();
			listView.setAdapter(adapter);
			// The ticks change hashMap at once; cancel puts back the categories held before.
			final HashMap<String, Category> before = new HashMap<String, Category>(hashMap);
			// Shows the dialog only when setData loaded a non-empty category list from the cache;
			// otherwise the tap does nothing.
			if (categories.size() > 0) {
				new AlertDialog(ModifyMerActivity.this)
						.builder()
						.setTitle("分类")
						.setView(listView)
						.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String content = "";
								// Rebuilds the label from hashMap in HashMap iteration order, so
								// the order can differ from the tick order; with nothing ticked
								// the label becomes empty.
								if (hashMap.size() > 0) {
									Iterator iter = hashMap.entrySet()
											.iterator();
									while (iter.hasNext()) {
										Map.Entry entry = (Map.Entry) iter
												.next();
										Object key = entry.getKey();
										Category val = (Category) entry
												.getValue();

										content += val.name + ",";
									}

								}
								text_category.setText(content);
							}
						})
						.setNegativeButton("取消", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								hashMap.clear();
								hashMap.putAll(before);
							}
						}).setCancelable(true).show();
			}
			break;
		case R.id.edit_addr:
			Intent mapintent = new Intent(this, MyLocationActivity.class);
			// Request code 16 here must match the case 16 branch in onActivityResult, which reads
			// the chosen MyLocation.
			AnimationUtil.startforResultAnimation(this, mapintent,
					R.anim.transalte_right_in, R.anim.keep, 16);
			break;
		case R.id.image_businesspic: {
			curren_image = (ImageView) v;
			picname = "picture1.jpg";
			DialogUtil.getpicDialog(this, picname);
		}
			break;
		case R.id.image_shoppic: {
			curren_image = (ImageView) v;
			picname = "picture2.jpg";
			DialogUtil.getpicDialog(this, picname);
		}
			break;
		default:
			break;
		}

	}

	class Holder {
		CheckBox checkbox_select;
		TextView tv_content;
	}

	/**
	 * Lists the cached categories, each row ticked when its id is in hashMap. Ticking or unticking
	 * a row writes to hashMap at once.
	 */
	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.item_merchant_categry_ayout, null);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.checkbox_select = (CheckBox) convertView
						.findViewById(R.id.checkbox_select);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final Holder holder1 = holder;
			// A recycled row gets a fresh listener bound to its new position before setChecked
			// below runs. The programmatic check therefore fires this listener and re-puts or
			// removes the same id, which keeps hashMap unchanged.
			holder.checkbox_select
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								hashMap.put(categories.get(position).id,
										categories.get(position));
								// Enforces the three-category limit after the put: with three
								// ticked, a fourth tick makes the size 4, so it is unticked and
								// removed again and an alert is shown. Unticking also fires this
								// listener's else branch, so the second remove does nothing.
								if (hashMap.size() > 3) {
									holder1.checkbox_select.setChecked(false);
									hashMap.remove(categories.get(position).id);
									new AlertDialog(ModifyMerActivity.this)
											.builder()
											.setCancelable(true)
											.setMsg("分类数目不能超过三个")
											.setPositiveButton(
													"确定",
													new View.OnClickListener() {

														@Override
														public void onClick(
																View v) {

														}
													}).show();
								}
							} else {
								hashMap.remove(categories.get(position).id);
							}
						}
					});
			if (hashMap.containsKey(categories.get(position).id)) {
				holder.checkbox_select.setChecked(true);
			} else {
				holder.checkbox_select.setChecked(false);
			}
			// Tapping anywhere on the row toggles the checkbox, which goes through the same
			// listener and limit check.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder1.checkbox_select.isChecked()) {
						holder1.checkbox_select.setChecked(false);

					} else {
						holder1.checkbox_select.setChecked(true);
					}

				}
			});
			holder.tv_content.setText(categories.get(position).name);

			return convertView;
		}

	}

	private void setData() {
		// Reads the category list as JSON from the cache key "categroy". If that key is missing or
		// empty, categories stays an empty list and the category dialog never opens.
		String data = mCache.getAsString("categroy");
		if (data != null && !data.equals("")) {
			Gson gson = new Gson();
			categories = gson.fromJson(data,
					new TypeToken<List<Category>>() {
					}.getType());
		}
	}

	/**
	 * Builds a request with only the changed fields: name, contact, logo, licence, categories and
	 * location are each added only when set. userToken is always sent.
	 */
	private void modify() {
		RequestParams requestParams = new RequestParams();
		if (!merchantname.equals("")) {
			requestParams.addBodyParameter("name", merchantname);
		}
		if (!contacts.equals("")) {
			requestParams.addBodyParameter("contact", contacts);
		}
		requestParams.addBodyParameter("userToken", getUser_2().token);
		if (shop_file != null) {
			requestParams.addBodyParameter("logo", shop_file);
		}
		if (business_file != null) {
			requestParams.addBodyParameter("store_license", business_file);
		}
		if (hashMap.size() > 0) {
			String type_ids = "";
			if (hashMap.size() > 0) {
				Iterator iter = hashMap.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					Object key = entry.getKey();
					Category val = (Category) entry.getValue();
					type_ids += key + ",";
				}
			}
			// Drops the trailing comma: ids 3 and 7 give "3,7," and then "3,7". This only runs
			// when hashMap is non-empty, so the string is never empty here.
			type_ids = type_ids.substring(0, type_ids.length() - 1);
			requestParams.addBodyParameter("type_ids", type_ids);
		}
		// Coordinates and address go only after a map pick. The address is the region text joined
		// to the detail text with no separator, so later edits to the detail field are sent only
		// when a location was picked.
		if (myLocation != null) {
			requestParams.addBodyParameter("lat", myLocation.getLat() + "");
			requestParams.addBodyParameter("lng", myLocation.getLng() + "");
			requestParams.addBodyParameter("address", edit_addr.getText()
					.toString() + edit_detailaddr.getText().toString());
		}
		Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", true);
		new HttpMethodUtil(this, "api/store/editStore", requestParams,
				progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String data) {
						// On success, reloads the user detail so the cached profile reflects the
						// edit before the screen closes.
						getUserData(getUser_2().token);

					}

					@Override
					public void fail(boolean fail) {

					}
				});

	}

	/**
	 * Takes the "data" object of the response and stores it under "UserBaseInfo" in ACache. It
	 * then posts an empty UserBaseInfo tagged "EVENT_BUS_PAYOK_RESERS", shows a success tip and
	 * finishes. On a JSONException nothing is shown and the screen stays open.
	 */
	private void getUserData(String userToken) {
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToken);
		Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", false);
		new HttpMethodUtil(this, "api/user/detail", requestParams,
				progressDialog, new HttpMethodUtil.DataCallBack() {

					@Override
					public void returnMessage(String data) {
						try {
							JSONObject json = new JSONObject(data);
							String d = json.getJSONObject("data").toString();
							ACache.get(ModifyMerActivity.this).put(
									"UserBaseInfo", d);
							EventBus.getDefault().post(new UserBaseInfo(),
									"EVENT_BUS_PAYOK_RESERS");
							showTips(R.drawable.tips_success, "修改成功");
							finish();
						} catch (JSONException e) {

						}

					}

					@Override
					public void fail(boolean fail) {

					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		Bitmap bitmap;
		// Handles three request codes: gallery (0) yields a media path, camera (1) yields the
		// photo file named picname under the take-pic folder, and 16 yields a MyLocation from the
		// "data" extra.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				Uri uri = data.getData();
				path = FileUtil.getMediaPath(this, uri);

				break;
			case CAMERA_REQUEST_CODE:
				if (SystemUtil.hasSdcard(this)) {
					tempFile = new File(FileUtil.getTakepicPath(), picname);
					path = tempFile.getPath();

				} else {
					new ToastView(this).initToast(R.string.nosdcartosavePic, Toast.LENGTH_SHORT);
				}

				break;
			case 16:
				// Fills the region label from the province, city and district names and the detail
				// field from getDetail. modify later joins these two texts back into one address.
				if (data.hasExtra("data")) {

					myLocation = (MyLocation) data.getSerializableExtra("data");

					edit_addr.setText(myLocation.getProvince_name()
							+ myLocation.getCity_name()
							+ myLocation.getDis_name());
					edit_detailaddr.setText(myLocation.getDetail());
				}
				break;
			}
			// An image was chosen: it is shrunk, shown in curren_image and written to storage as
			// picname. Any camera temp file is then deleted, and the new file goes to
			// business_file or shop_file according to picname.
			if (path != null) {

				bitmap = BitmapUtil.getSmallBitmap(path);
				curren_image.setImageBitmap(bitmap);
				FileUtil fileUtil = new FileUtil();
				File file = fileUtil.writeBitmapToSD(picname, bitmap);
				if (tempFile != null) {
					tempFile.delete();
				}
				switch (picname) {

				case "picture1.jpg":
					business_file = file;
					break;
				case "picture2.jpg":
					shop_file = file;
					break;

				default:
					break;
				}
			}
		}

	}

}
