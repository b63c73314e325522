/*
 * Forwards info and error messages to Log; a null message is logged as "null".
 */
package com.beltevan.jiuze.tools.log;

import android.util.Log;

/**
 * 日志输出到 android.util.Log
 */
public class Logger {

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

}
