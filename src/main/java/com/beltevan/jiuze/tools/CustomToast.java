/*
 * Builds, but does not show, a centred toast whose view is white text on a rounded, mostly opaque
 * black background. The caller shows it by calling show() on the returned Toast.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 屏幕中间的深色圆角提示
 */
public class CustomToast {

	public static Toast makeText(Context context, String text, int duration) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(15);
		// The horizontal padding is twice the vertical padding: 24 dp on the sides and 12 dp at
		// the top and bottom.
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * density);
		tv.setBackgroundDrawable(bg);
		Toast toast = new Toast(context);
		toast.setView(tv);
		toast.setDuration(duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		return toast;
	}

}
