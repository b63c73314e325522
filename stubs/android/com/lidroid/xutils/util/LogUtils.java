// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.util;

import android.util.Log;

/** Logs to android.util.Log under a tag naming the calling class, method and line. */
public class LogUtils {

	public static void e(String content) {
		Log.e(callerTag(), content);
	}

	private static String callerTag() {
		// [0] callerTag, [1] e, [2] the caller
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return className + "." + caller.getMethodName() + "(L:" + caller.getLineNumber() + ")";
	}
}
