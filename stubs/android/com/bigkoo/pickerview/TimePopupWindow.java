/*
 * Stand-in for bigkoo Android-PickerView's com.bigkoo.pickerview.TimePopupWindow (old API; not
 * served), written from MyPersonalActivity (birthday: Type.YEAR_MONTH_DAY, setCyclic,
 * setRange(startYear, endYear)) and MyReserveActivity (booking time: Type.MONTH_DAY_HOUR_MIN):
 * new TimePopupWindow(Context, Type), setOnTimeSelectListener(OnTimeSelectListener),
 * showAtLocation(View, gravity, x, y, Date shown first).
 *
 * A PopupWindow of NumberPickers built in code; "确定" hands the chosen date to
 * onTimeSelect(Date) and closes, "取消" closes. With MONTH_DAY_HOUR_MIN the year is that of the
 * date shown.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

	/**
	 * Only two picker types exist in this stub, while the library's Type also has ALL, HOURS_MINS
	 * and YEAR_MONTH.
	 */
	public enum Type {
		YEAR_MONTH_DAY, MONTH_DAY_HOUR_MIN
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Type type;
	private final NumberPicker np_year;
	private final NumberPicker np_month;
	private final NumberPicker np_day;
	private final NumberPicker np_hour;
	private final NumberPicker np_min;
	private int startYear = 1900;
	private int endYear = 2100;
	private int shownYear;
	private boolean cyclic;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		this.type = type;

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
		Button btnCancel = new Button(context);
		btnCancel.setText("取消");
		TextView title = new TextView(context);
		title.setGravity(Gravity.CENTER);
		title.setTextColor(Color.BLACK);
		title.setText(type == Type.YEAR_MONTH_DAY ? "选择日期" : "选择时间");
		Button btnSubmit = new Button(context);
		btnSubmit.setText("确定");
		bar.addView(btnCancel, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bar.addView(title, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		bar.addView(btnSubmit, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		wheels.setGravity(Gravity.CENTER);
		np_year = picker(context, wheels, type == Type.YEAR_MONTH_DAY, "年");
		np_month = picker(context, wheels, true, "月");
		np_day = picker(context, wheels, true, "日");
		np_hour = picker(context, wheels, type == Type.MONTH_DAY_HOUR_MIN, "时");
		np_min = picker(context, wheels, type == Type.MONTH_DAY_HOUR_MIN, "分");
		root.addView(wheels, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		np_year.setMinValue(startYear);
		np_year.setMaxValue(endYear);
		np_month.setMinValue(1);
		np_month.setMaxValue(12);
		np_day.setMinValue(1);
		np_day.setMaxValue(31);
		np_hour.setMinValue(0);
		np_hour.setMaxValue(23);
		np_min.setMinValue(0);
		np_min.setMaxValue(59);
		NumberPicker.OnValueChangeListener dayBound = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				fitDays();
			}
		};
		np_year.setOnValueChangedListener(dayBound);
		np_month.setOnValueChangedListener(dayBound);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = getTime();
				dismiss();
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(date);
				}
			}
		});

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setTime(new Date());
	}

	private static NumberPicker picker(Context context, LinearLayout parent,
			boolean shown, String unit) {
		NumberPicker np = new NumberPicker(context);
		np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		if (shown) {
			parent.addView(np, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			TextView tv = new TextView(context);
			tv.setText(unit);
			tv.setTextColor(Color.BLACK);
			parent.addView(tv, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return np;
	}

	/** Whether the wheels wrap around. */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		applyCyclic();
	}

	/** The years the year wheel offers. */
	public void setRange(int startYear, int endYear) {
		this.startYear = Math.min(startYear, endYear);
		this.endYear = Math.max(startYear, endYear);
		np_year.setMinValue(this.startYear);
		np_year.setMaxValue(this.endYear);
		applyCyclic();
		fitDays();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		this.timeSelectListener = listener;
	}

	/** Shows the wheels set to the date. */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setTime(date == null ? new Date() : date);
		super.showAtLocation(parent, gravity, x, y);
	}

	private void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		shownYear = c.get(Calendar.YEAR);
		np_year.setValue(Math.max(startYear, Math.min(endYear, shownYear)));
		np_month.setValue(c.get(Calendar.MONTH) + 1);
		fitDays();
		np_day.setValue(Math.min(c.get(Calendar.DAY_OF_MONTH), np_day.getMaxValue()));
		np_hour.setValue(c.get(Calendar.HOUR_OF_DAY));
		np_min.setValue(c.get(Calendar.MINUTE));
	}

	private Date getTime() {
		Calendar c = Calendar.getInstance();
		c.clear();
		int year = type == Type.YEAR_MONTH_DAY ? np_year.getValue() : shownYear;
		if (type == Type.YEAR_MONTH_DAY) {
			c.set(year, np_month.getValue() - 1, np_day.getValue());
		} else {
			c.set(year, np_month.getValue() - 1, np_day.getValue(),
					np_hour.getValue(), np_min.getValue());
		}
		return c.getTime();
	}

	/** Keeps the day wheel within the chosen month. */
	private void fitDays() {
		int year = type == Type.YEAR_MONTH_DAY ? np_year.getValue() : shownYear;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, np_month.getValue() - 1, 1);
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (np_day.getValue() > max) {
			np_day.setValue(max);
		}
		np_day.setMaxValue(max);
		np_day.setWrapSelectorWheel(cyclic);
	}

	private void applyCyclic() {
		np_year.setWrapSelectorWheel(cyclic);
		np_month.setWrapSelectorWheel(cyclic);
		np_day.setWrapSelectorWheel(cyclic);
		np_hour.setWrapSelectorWheel(cyclic);
		np_min.setWrapSelectorWheel(cyclic);
	}
}
