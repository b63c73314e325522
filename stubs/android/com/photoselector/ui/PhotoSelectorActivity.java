/*
 * Stand-in for the photo selector library's com.photoselector.ui.PhotoSelectorActivity (not
 * served), written from PostCommentActivity: started for result with the int extra "key_max"
 * (how many photos may be picked), it answers RESULT_OK with the extra "photos", an
 * ArrayList<PhotoModel> of the picked images.
 *
 * It lists the image files in the device's Pictures folder (newest first) in a ListView of
 * checkable rows built in code; more than key_max ticks are refused; "确定" returns the ticked
 * ones, the back button returns nothing (RESULT_CANCELED).
 */
package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PhotoSelectorActivity extends Activity {

	/** Extra: the most photos that may be picked (int). */
	private static final String KEY_MAX = "key_max";
	/** Result extra: the picked photos (ArrayList<PhotoModel>). */
	private static final String KEY_PHOTOS = "photos";

	private final List<String> paths = new ArrayList<String>();
	private int max;
	private ListView lv_photos;
	private Button bar_right_button;
	private TextView tv_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(KEY_MAX, Integer.MAX_VALUE);
		if (max <= 0) {
			max = Integer.MAX_VALUE;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(Color.rgb(0xE8, 0x3E, 0x3E));
		Button bar_left_button = new Button(this);
		bar_left_button.setText("返回");
		TextView bar_title = new TextView(this);
		bar_title.setText("选择图片");
		bar_title.setTextColor(Color.WHITE);
		bar_title.setTextSize(18);
		bar_title.setGravity(Gravity.CENTER);
		bar_right_button = new Button(this);
		bar.addView(bar_left_button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(bar_title, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(bar_right_button, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		tv_empty = new TextView(this);
		tv_empty.setText("没有图片");
		tv_empty.setTextColor(Color.DKGRAY);
		tv_empty.setGravity(Gravity.CENTER);
		tv_empty.setPadding(0, 40, 0, 40);
		root.addView(tv_empty, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		lv_photos = new ListView(this);
		lv_photos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		root.addView(lv_photos, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		loadPhotos();
		List<String> names = new ArrayList<String>();
		for (String path : paths) {
			names.add(new File(path).getName());
		}
		lv_photos.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		lv_photos.setEmptyView(tv_empty);
		lv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lv_photos.isItemChecked(position) && checkedCount() > max) {
					lv_photos.setItemChecked(position, false);
					Toast.makeText(PhotoSelectorActivity.this, "最多选择" + max + "张图片",
							Toast.LENGTH_SHORT).show();
				}
				updateCount();
			}
		});
		updateCount();

		bar_left_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		bar_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
				SparseBooleanArray checked = lv_photos.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked != null && checked.get(i)) {
						photos.add(new PhotoModel(paths.get(i)));
					}
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable(KEY_PHOTOS, photos);
				Intent data = new Intent();
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** The image files in the Pictures folder, newest first. */
	private void loadPhotos() {
		paths.clear();
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
		if (files == null) {
			return;
		}
		List<File> images = new ArrayList<File>();
		for (File f : files) {
			String name = f.getName().toLowerCase(Locale.US);
			if (f.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
					|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp"))) {
				images.add(f);
			}
		}
		Collections.sort(images, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		for (File f : images) {
			paths.add(f.getAbsolutePath());
		}
	}

	private int checkedCount() {
		int n = 0;
		SparseBooleanArray checked = lv_photos.getCheckedItemPositions();
		for (int i = 0; checked != null && i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				n++;
			}
		}
		return n;
	}

	private void updateCount() {
		int n = checkedCount();
		bar_right_button.setText(max == Integer.MAX_VALUE ? "确定(" + n + ")"
				: "确定(" + n + "/" + max + ")");
		bar_right_button.setEnabled(n > 0);
	}
}
