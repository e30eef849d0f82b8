/*
 * Stand-in for the AMap location SDK (com.amap.api.location), whose API of this age no registry
 * serves: only the members the screens call.
 */
package com.amap.api.location;

import android.location.LocationListener;

/** Hears of each location fix, with its address. */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
