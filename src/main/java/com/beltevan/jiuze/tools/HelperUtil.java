/*
 * Small UI helpers. A shared touch listener darkens a view's image or background while it is
 * pressed, one method colours a range of a TextView's text, and another opens MainActivity with a
 * slide transition and finishes the caller. The touch listener only tints and returns false, so
 * the view's own click handling still runs.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.view.MainActivity;

/**
 * 界面辅助：按下变暗、文字部分着色、进入主界面
 */
public class HelperUtil {

	/**
	 * 按下时变暗，抬起恢复；不消费事件，点击照常
	 */
	public static View.OnTouchListener TouchDark = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_CANCEL is handled like UP so the tint is cleared when a parent takes over the
			// gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setDark(v, true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setDark(v, false);
				break;
			}
			return false;
		}
	};

	private static void setDark(View v, boolean dark) {
		// An ImageView is tinted through its image drawable and any other view through its
		// background; a view with neither is left unchanged.
		Drawable drawable = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
		if (drawable == null) {
			return;
		}
		if (dark) {
			// MULTIPLY with grey scales down each colour channel; the filter stays on the drawable
			// until clearColorFilter is called.
			drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		} else {
			drawable.clearColorFilter();
		}
		v.invalidate();
	}

	/**
	 * 把 start 到 end 的文字设为 color
	 */
	public static void changeTextpartColor(TextView textView, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
		// start and end are character offsets, with end exclusive; offsets outside the text length
		// make setSpan throw.
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	/**
	 * 进入主界面并关闭当前界面
	 */
	public static void startMainActivity(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
		// This has to follow startActivity to apply to that transition; finish then takes the
		// caller off the back stack.
		activity.overridePendingTransition(R.anim.transalte_right_in, R.anim.transalte_out_left);
		activity.finish();
	}

}
