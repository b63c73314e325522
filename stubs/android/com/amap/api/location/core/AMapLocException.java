/*
 * Stand-in for the old AMap location SDK's com.amap.api.location.core.AMapLocException
 * (no served AMap location version has it). The app reads
 * aMapLocation.getAMapException().getErrorCode() and treats 0 as a good fix.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	/** No error: the fix is good. */
	public static final int ERROR_CODE_NONE = 0;

	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
