/*
 * Stand-in for bigkoo Android-PickerView's com.bigkoo.pickerview.OptionsPopupWindow (old API;
 * not served), written from StoreBiddingListCateFragment: new OptionsPopupWindow(Context),
 * setPicker(ArrayList<String>), setSelectOptions(int), setOnoptionsSelectListener(
 * OnOptionsSelectListener{onOptionsSelect(int, int, int)}) and PopupWindow's
 * showAtLocation(View, gravity, x, y).
 *
 * A PopupWindow with one NumberPicker built in code; "确定" hands the chosen index to
 * onOptionsSelect(index, 0, 0) (one level only, so the other two are 0) and closes, "取消"
 * closes. With no options "确定" only closes.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * setPicker here takes a single list only, while the library's OptionsPopupWindow also offers
 * overloads for second and third linked levels, so this stub always passes 0 for option2 and
 * options3.
 */
public class OptionsPopupWindow extends PopupWindow {

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final NumberPicker np_options;
	private int count;
	private OnOptionsSelectListener optionsSelectListener;

	public OptionsPopupWindow(Context context) {
		super(context);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		View space = new View(context);
		Button btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		bar.addView(btnCancel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
		bar.addView(btnSubmit, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		np_options = new NumberPicker(context);
		np_options.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np_options.setWrapSelectorWheel(false);
		root.addView(np_options, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (count > 0 && optionsSelectListener != null) {
					optionsSelectListener.onOptionsSelect(np_options.getValue(), 0, 0);
				}
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/** The options to choose from, in order. */
	public void setPicker(ArrayList<String> options1Items) {
		String[] values = options1Items == null ? new String[0] : options1Items
				.toArray(new String[options1Items.size()]);
		count = values.length;
		np_options.setDisplayedValues(null);
		np_options.setMinValue(0);
		np_options.setMaxValue(Math.max(0, count - 1));
		np_options.setDisplayedValues(count > 0 ? values : null);
		np_options.setWrapSelectorWheel(false);
	}

	/** The option shown first. */
	public void setSelectOptions(int option1) {
		if (option1 >= 0 && option1 < count) {
			np_options.setValue(option1);
		}
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
		this.optionsSelectListener = listener;
	}
}
