/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 */
package com.amap.api.location;

/** Why a fix has no address: 0 none, 1 the address lookup failed. */
public class AMapLocException {

	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
