/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 */
package com.amap.api.location;

import android.location.Location;

/** A location fix with the address found for it ("" when none was found). */
public class AMapLocation extends Location {

	private final String mAddress;
	private final AMapLocException mException;

	public AMapLocation(Location location, String address, int errorCode) {
		super(location);
		mAddress = address;
		mException = new AMapLocException(errorCode);
	}

	public String getAddress() {
		return mAddress;
	}

	public AMapLocException getAMapException() {
		return mException;
	}
}
