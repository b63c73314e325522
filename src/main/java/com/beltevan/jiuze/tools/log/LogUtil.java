/*
 * Logs debug and error messages under one fixed tag and puts the instance's prefix before each
 * message; getLogUtil creates a new instance on each call.
 */
package com.beltevan.jiuze.tools.log;

import android.util.Log;

/**
 * 带前缀的日志，输出到 android.util.Log
 */
public class LogUtil {

	private static final String TAG = "jiuze";
	private String prefix;

	private LogUtil(String prefix) {
		// A null prefix becomes "" so messages do not begin with the word null.
		this.prefix = prefix == null ? "" : prefix;
	}

	public static LogUtil getLogUtil(String prefix) {
		return new LogUtil(prefix);
	}

	public void d(String msg) {
		Log.d(TAG, prefix + msg);
	}

	public void e(String msg) {
		Log.e(TAG, prefix + msg);
	}

}
