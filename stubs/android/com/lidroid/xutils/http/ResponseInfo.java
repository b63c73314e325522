// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.http;

/** A successful answer: the body as decoded by HttpUtils. */
public final class ResponseInfo<T> {

	/**
	 * Only the decoded result is held here. xUtils' ResponseInfo also carries the status code, the
	 * content length and the headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
