package com.beltevan.jiuze.view.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.GridView_inScrollView;
import com.beltevan.jiuze.pojo.Merchant;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.ActionSheetDialog;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.FileUtils;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.tools.ViewTool;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class PostCommentActivity extends BaseActivity {
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_right_button2)
	ImageButton bar_right_button2;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
	@ViewInject(R.id.ratingBar)
	RatingBar ratingBar;
	// 数量限制
	@ViewInject(R.id.tv_max)
	TextView tv_max;
	@ViewInject(R.id.ed_input)
	EditText ed_input;

	@ViewInject(R.id.btn_sure)
	Button btn_sure;

	@ViewInject(R.id.gridview)
	GridView_inScrollView gridview;

	public LayoutInflater inflater;
	private GridAdapter adapter;
	/**
	 * Holds at most three entries, and "" appears only as the last one: [""] has no photos, [a,
	 * ""] holds one, and [a, b, c] is full with no add tile.
	 */
	List<String> list;

	BitmapUtils bitmapUtils;
	private Merchant merchantDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postcomment_layout);
		ViewUtils.inject(this);
		intial();
	}

	private void intial() {
		inflater = LayoutInflater.from(this);
		bar_right_button.setVisibility(View.GONE);
		bar_right_button2.setVisibility(View.GONE);
		bar_title.setText("评价");
		list = new ArrayList<String>();
		bitmapUtils = new BitmapUtils(this);
		// Seeds the add tile so the grid starts with one cell.
		list.add("");
		adapter = new GridAdapter();
		gridview.setAdapter(adapter);
		// 获取商户详情
		merchantDetail = (Merchant) getIntent().getSerializableExtra("data");
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		ed_input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is 100 minus the length, so 30 characters show 70 and 105 show -5;
				// above 100 only a toast appears and the text is kept.
				if (s.length() > 100) {
					showToast(R.string.comment_max);
				}
				tv_max.setText("还能输入" + (100 - s.length()) + "个字");
			}
		});
	}

	@OnClick({ R.id.bar_left_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		default:
			break;
		}
	}

	private void send() {
		// The user is read from the cache key "UserBaseInfo", the same key PayAccountActivity
		// writes after a top-up.
		String result = mCache.getAsString("UserBaseInfo");
		UserBaseInfo userBaseInfo = new Gson().fromJson(result, UserBaseInfo.class);
		String userToken = userBaseInfo.token;
		String id = merchantDetail.id;
		// The rating is truncated, so 3.5 stars is sent as 3.
		int star = (int) ratingBar.getRating();
		String content = ed_input.getText().toString();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("userToken", userToken);
		requestParams.addBodyParameter("star", "" + star);
		// Only a completely empty text is refused; text made of whitespace passes.
		if (content.equals("")) {
			showToast(R.string.comment_empty);
		} else {
			requestParams.addBodyParameter("content", content);
			requestParams.addBodyParameter("id", id);
			if (list.size() > 1) {
				for (int i = 0; i < list.size(); i++) {
					String images = list.get(i);
					if (images.equals("")) {
						break;
					} else {
						images = images.replace("file://", "");
						if (i == 0) {
							requestParams.addBodyParameter("images", new File(images));
						} else {
							requestParams.addBodyParameter("images" + i, new File(images));
						}
					}
				}
			}
			Dialog progressDialog = DialogUtil.loadingDialog(this, "请稍候", true);
			HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/store/storeComment", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
				@Override
				public void returnMessage(String jsondata) {
					showTips(R.drawable.tips_success, R.string.comment_success);
					// On success a tip shows, listeners tagged EVENT_BUS_COMMENT_RESH get an empty
					// UserBaseInfo, and the screen closes.
					EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_COMMENT_RESH");
					finish();
				}

				@Override
				public void fail(boolean failed) {
				}
			});
		}
	}

	// 九宫格适配器
	class GridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count includes the add tile, and the free-slot calculation in the album picker
			// relies on that.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_reserve_gride_layout, null);
				holder.press = convertView.findViewById(R.id.press);
				holder.gride_img = (ImageView) convertView.findViewById(R.id.gride_img);
				holder.gride_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Each thumbnail is a 70dp square, converted to pixels for the screen density.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewTool.dip2px(PostCommentActivity.this, 70.0F), ViewTool.dip2px(PostCommentActivity.this, 70.0F));
				holder.gride_img.setLayoutParams(layoutParams);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.press.setVisibility(View.GONE);
			if (list.get(position).equals("")) {
				holder.gride_img.setImageResource(R.drawable.img_add_grey);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showToast(getString(R.string.take_photo_tips));
						new ActionSheetDialog(PostCommentActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(false)
								.addSheetItem("相册", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// Free slots: getCount() includes the add tile, hence the
										// +1, so with one photo this is 3 - 2 + 1 = 2.
										int size = 3 - getCount() + 1;
										Intent intent = new Intent(PostCommentActivity.this, PhotoSelectorActivity.class);
										intent.putExtra("key_max", size);
										intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
										startActivityForResult(intent, ACTION_CHOOSE_PHOTO);
									}
								}).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
									@Override
									public void onClick(int which) {
										// The camera writes to temp.jpg in external storage, the
										// same path onActivityResult reads back.
										File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
										Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
										startActivityForResult(intent, ACTION_TAKE_PHOTO);
									}
								}).show();
					}
				});
				// A recycled view may come from a photo cell, so its long-click is cleared.
				convertView.setOnLongClickListener(null);
			} else {
				bitmapUtils.display(holder.gride_img, list.get(position));
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new ActionSheetDialog(PostCommentActivity.this).builder().setTitle("删除这张图片？").addSheetItem("是的", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								// position is the one captured when this cell was bound. Deleting
								// from a full list restores the add tile, so [a, b, c] becomes [a,
								// b, ""].
								list.remove(position);
								if (list.size() < 3 && !list.contains("")) {
									list.add("");
								}
								adapter.notifyDataSetChanged();
							}
						}).show();
						return true;
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			View press;
			ImageView gride_img;
		}
	}

	final int ACTION_CHOOSE_PHOTO = 12;// 选择图片
	final int HTTP_FILEUPLOAD_IMAGE = 0xFF0002;
	/**
	 * Used as a handler message code for a finished save, not as a request code.
	 */
	final int ACTION_SAVE_PHOTO = 13;// 保存图片
	final int ACTION_TAKE_PHOTO = 11;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks change nothing.
		if (resultCode == Activity.RESULT_OK) {
			List<String> photoList = new ArrayList<String>();
			// 拍照
			if (requestCode == ACTION_TAKE_PHOTO) {
				// Reads back the file the camera intent was told to write.
				File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
				String resultPath = file.getPath();
				savePhoto(resultPath);
			}
			// 选择图片
			else if (requestCode == ACTION_CHOOSE_PHOTO) {
				if (data == null || data.getExtras() == null)
					return;
				@SuppressWarnings("unchecked")
				ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getExtras().getSerializable("photos");
				if (photos != null && !photos.isEmpty()) {
					// Several photos take the batch path and one photo takes the single path; both
					// remove the add tile and add it back.
					if (photos.size() > 1) {
						for (PhotoModel photoModel : photos) {
							photoList.add(photoModel.getOriginalPath());
						}
						savePhotoList(photoList);
					} else {
						String resultPath = photos.get(0).getOriginalPath();
						savePhoto(resultPath);
					}
				}
			}
		}
	}

	private void savePhotoList(final List<String> photoList) {
		// The loading indicator shown here is dismissed when handler receives the save message.
		showLoading(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The photos are compressed here; the grid's list changes on the main thread only.
				final List<String> files = new ArrayList<String>();
				for (String path : photoList) {
					files.add(checkLength(path));
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Drops the add tile, which is always last when a picker is opened from
						// it.
						list.remove(list.size() - 1);
						for (int i = 0; i < photoList.size(); i++) {
							// Photos beyond three are ignored: with [a, ""] and x, y, z picked, a,
							// x and y are kept, z is skipped, and no add tile is left.
							if (list.size() < 3) {
								String file = files.get(i);
								if (null == file) {
									// One failed file stops the batch; photos already added stay,
									// and the add tile comes back.
									list.add("");
									handler.sendMessage(handler.obtainMessage(ACTION_SAVE_PHOTO, false));
									return;
								} else {
									list.add("file://" + file);
								}
							} else {
								break;
							}
						}

						if (list.size() < 3)
							list.add("");

						handler.sendMessage(handler.obtainMessage(ACTION_SAVE_PHOTO, true));
					}
				});
			}
		}).start();
	}

	/**
	 * 保存拍摄或者选择的图片到list，为了不堵塞主进程。将图片的压缩处理放到子线程执行
	 * 
	 * @param resultPath
	 *            图片地址
	 */
	private void savePhoto(final String resultPath) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String file = checkLength(resultPath);
				// The grid's list changes on the main thread only.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Removes the add tile; on failure it is put back.
						list.remove(list.size() - 1);

						if (null == file) {
							list.add("");
							handler.sendMessage(handler.obtainMessage(ACTION_SAVE_PHOTO, false));
						} else {
							list.add("file://" + file);

							// Three photos leave no add tile.
							if (list.size() < 3)
								list.add("");

							handler.sendMessage(handler.obtainMessage(ACTION_SAVE_PHOTO, true));
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 对比图片的大小，超过500k进行压缩。
	 * 
	 * @param filePath
	 *            图片地址
	 * @return 压缩后图片地址
	 */
	private String checkLength(String filePath) {
		try {
			File file = new File(filePath);
			// A missing path, or a file of at most 500 * 1024 = 512000 bytes, is returned
			// unchanged; a larger file is replaced by the path FileUtils.convert2Save returns
			// under the JIUZE root.
			if (file != null && file.exists() && file.isFile()) {
				System.out.println(file.length());
				if (file.length() > 500 * 1024) {
					String root = FileUtils.getRootFilePath("JIUZE");
					filePath = FileUtils.convert2Save(filePath, root);
				}
			}
		} catch (Exception e) {
			// Null is the failure signal that both save methods check for.
			filePath = null;
			e.printStackTrace();
		}

		return filePath;
	}

	/**
	 * Built on the main thread, so messages from the save methods are handled there. Because
	 * dispatchMessage is overridden, every message first cancels the loading indicator, even after
	 * savePhoto, which never showed one.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			cancelLoading(PostCommentActivity.this);
			switch (msg.what) {
			case ACTION_SAVE_PHOTO:
				// The photo list was changed on the main thread just before; the grid is refreshed
				// here, after a failure too (photos added before it, the add tile put back).
				if (msg.obj != null && (Boolean) msg.obj) {
					adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
					showTips(R.drawable.tips_error, "保存图片失败啦~~");
				}
				break;
			case HTTP_FILEUPLOAD_IMAGE:
				break;
			}
		}
	};
}
