/*
 * Stand-in for the outside location SDK, which no registry serves. It replaces the SDK's error
 * report: error code 0 means the fix is good, any other code that there is none.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

	public static final int ERROR_CODE_NONE = 0;
	public static final int ERROR_CODE_NO_LOCATION = 1;

	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
