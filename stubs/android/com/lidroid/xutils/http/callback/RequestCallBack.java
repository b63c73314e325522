// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Answer of HttpUtils.send, called on the main thread. */
public abstract class RequestCallBack<T> {

	/**
	 * Only the two abstract callbacks exist here. xUtils' RequestCallBack also has overridable
	 * onStart, onLoading and onCancelled hooks.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
