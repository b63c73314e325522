/*
 * Wraps the starting and finishing of activities with overridePendingTransition, which takes
 * effect only when it is called right after the start or finish call.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.content.Intent;

/**
 * 带切换动画地打开、关闭界面
 */
public class AnimationUtil {

	public static void startAnimation(Activity activity, Intent intent, int enterAnim, int exitAnim) {
		activity.startActivity(intent);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	public static void startforResultAnimation(Activity activity, Intent intent, int enterAnim, int exitAnim,
			int requestCode) {
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 关闭时的切换动画；调用者在自己的 finish() 里 super.finish() 之后调用
	 */
	public static void finishAnimation(Activity activity, int enterAnim, int exitAnim) {
		// Only applies the animation, so the caller must already have called finish() for this
		// transition to belong to that finish.
		activity.overridePendingTransition(enterAnim, exitAnim);
	}

}
