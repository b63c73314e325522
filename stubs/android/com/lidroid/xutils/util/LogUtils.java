// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs to android.util.Log under one tag. */
public class LogUtils {

	public static void e(String content) {
		// The tag is fixed here. xUtils' LogUtils builds the tag from the calling class and
		// method.
		Log.e("LogUtils", content);
	}
}
