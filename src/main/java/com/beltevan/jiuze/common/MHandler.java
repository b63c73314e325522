/*
 * Sends a POST to FinalVarible.URL plus a relative path and hands the outcome to a DataCallBack as
 * a Message, optionally delivering a cached copy first. Each instance only starts its request in
 * the constructor, and all requests share one static client. On success, the answer is written
 * back through DataUtil under the same cache name, so the next cached read returns it.
 */
package com.beltevan.jiuze.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.beltevan.jiuze.pojo.ResultInfo;
import com.beltevan.jiuze.pojo.ResultSate;
import com.beltevan.jiuze.tools.DataUtil;
import com.beltevan.jiuze.tools.SharedUtil;
import com.beltevan.jiuze.tools.http.BaseAsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * POST 到 FinalVarible.URL + relUrl，结果以 Message 交给 DataCallBack：
 * what 0 成功，Bundle "data" 为返回的 data 文本；失败时 what 非 0
 */
public class MHandler {

	/** 网络失败或无返回 */
	public static final int WHAT_FAIL = -1;

	/**
	 * One client is shared by every request made through this class.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	public interface DataCallBack {
		public void returnMessage(Message message);
	}

	/**
	 * @param context        上下文
	 * @param relUrl         相对地址
	 * @param params         参数，可为 null
	 * @param isReadCache    先返回 sp 中 cacheName 的缓存（有则立即回调一次），再请求
	 * @param sp             缓存所在的 SharedPreferences，可为 null
	 * @param cacheName      缓存名，可为 null；成功时 data 存到这里
	 * @param isShowFailToast 网络失败时提示
	 * @param ifReturnAllData Message.obj 另带整个 ResultInfo
	 * @param dataCallBack   回调
	 */
	public MHandler(Context context, String relUrl, RequestParams params, boolean isReadCache,
			final SharedPreferences sp, final String cacheName, final boolean isShowFailToast,
			final boolean ifReturnAllData, final DataCallBack dataCallBack) {
		if (isReadCache && sp != null && cacheName != null) {
			String cache;
			// Cache names starting with "user" are read through SharedUtil.getAESInfo; all other
			// names are read as plain strings.
			if (cacheName.startsWith("user")) {
				cache = SharedUtil.getAESInfo(sp, cacheName);
			} else {
				cache = sp.getString(cacheName, null);
			}
			// An empty cached string counts as no cache.
			if (cache != null && !cache.equals("")) {
				final Message message = Message.obtain();
				message.what = 0;
				Bundle bundle = new Bundle();
				bundle.putString("data", cache);
				message.setData(bundle);
				// The cached message is posted to the main looper, so it reaches the callback
				// later on the main thread rather than inside this constructor. The network answer
				// may then call back a second time.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (dataCallBack != null) {
							dataCallBack.returnMessage(message);
						}
					}
				});
			}
		}

		final BaseAsyncHttpResponseHandler handler = new BaseAsyncHttpResponseHandler();
		handler.setIfReturnAllData(true);
		handler.setCallback(handler.new Callback() {

			@Override
			public boolean onCallbackSuccess(ResultInfo resultInfo) {
				Message message = Message.obtain();
				Bundle bundle = new Bundle();
				// A missing result or status is reported like a network failure.
				ResultSate state = resultInfo == null ? null : resultInfo.getStatus();
				if (state == null) {
					message.what = WHAT_FAIL;
				} else if (state.getCode() == 0) {
					// 缓存 data
					DataUtil.getInstance().getBean(resultInfo, null, null, sp, cacheName);
					message.what = 0;
					if (resultInfo.getData() != null) {
						bundle.putString("data", resultInfo.getData().toString());
					}
					if (ifReturnAllData) {
						message.obj = resultInfo;
					}
				} else {
					// A non-zero server code becomes message.what, e.g. code 3 gives what 3, with
					// the server's text under "msg".
					message.what = state.getCode();
					bundle.putString("msg", state.getMsg());
				}
				message.setData(bundle);
				if (dataCallBack != null) {
					dataCallBack.returnMessage(message);
				}
				return true;
			}

			@Override
			public boolean onCallbackFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message message = Message.obtain();
				message.what = WHAT_FAIL;
				if (dataCallBack != null) {
					dataCallBack.returnMessage(message);
				}
				// false 时由 BaseAsyncHttpResponseHandler 提示网络异常
				return !isShowFailToast;
			}
		});
		client.post(context, FinalVarible.URL + relUrl, params, handler);
	}

}
