package com.beltevan.jiuze.definewidget.datapicker_other;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Size of the activity's screen in pixels.
 */
public class ScreenInfo {

	private int width;
	private int height;
	private float density;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
		height = metric.heightPixels;
		density = metric.density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getDensity() {
		return density;
	}
}
