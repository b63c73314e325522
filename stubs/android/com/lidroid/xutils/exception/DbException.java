// Stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
package com.lidroid.xutils.exception;

/** A failed database statement or entity mapping. */
public class DbException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbException(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
