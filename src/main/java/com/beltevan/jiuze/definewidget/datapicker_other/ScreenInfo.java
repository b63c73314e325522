/*
 * Reads the activity's display height in pixels once when built; getHeight returns that stored
 * value, so a later rotation is not reflected.
 */
package com.beltevan.jiuze.definewidget.datapicker_other;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Height of the activity's screen in pixels.
 */
public class ScreenInfo {

	private int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		height = metric.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
