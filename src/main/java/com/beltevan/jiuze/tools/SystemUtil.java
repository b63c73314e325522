/*
 * Wraps device queries and outgoing intents: dp-to-pixel conversion, screen size, storage mount
 * state, placing a call, and opening a URL.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

/**
 * 设备相关：尺寸、存储卡、打电话、浏览器
 */
public class SystemUtil {

	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5
		// gives 5 rather than 4.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getPhoneWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getPhoneHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean hasSdcard(Context context) {
		// The context is not used; only MEDIA_MOUNTED counts, so read-only storage reports false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static void callTel(Context context, String tel) {
		// ACTION_CALL dials at once instead of opening the dialer, and it needs the call-phone
		// permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void loadbrowser(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

}
