// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.exception;

/** A request that failed: no connection, an error status or a missing upload file. */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * This is the only constructor here. xUtils' HttpException also carries an int exception code,
	 * read with getExceptionCode().
	 */
	public HttpException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
