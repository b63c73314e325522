// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

/**
 * Sends through loopj's AsyncHttpClient: a form POST, or multipart when files were added.
 * The answer is decoded as UTF-8 and handed to the callback on the main thread.
 */
public class HttpUtils {

	private static final AsyncHttpClient CLIENT = new AsyncHttpClient();

	public HttpUtils() {
	}

	/** Only GET answers are cached; every request here is a POST, so there is nothing to keep. */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		return this;
	}

	/**
	 * The method argument is never read here, so every request goes out as a POST, whereas xUtils
	 * sends with the method given.
	 */
	public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
			final RequestCallBack<String> callBack) {
		com.loopj.android.http.RequestParams body = null;
		if (params != null) {
			try {
				body = params.toAsyncParams();
			} catch (final FileNotFoundException e) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(e.getMessage(), e), e.getMessage());
					}
				});
				return;
			}
		}
		// POST is the only method
		CLIENT.post(null, url, body, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String text = responseBody == null ? "" : new String(responseBody, StandardCharsets.UTF_8);
				callBack.onSuccess(new ResponseInfo<String>(text));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				String msg = error != null && error.getMessage() != null ? error.getMessage() : "HTTP " + statusCode;
				callBack.onFailure(new HttpException(msg, error), msg);
			}
		});
	}
}
