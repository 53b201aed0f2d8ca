/*
 * Stand-in for the outside location SDK, which no registry serves. It replaces the SDK's listener;
 * LocationManagerProxy delivers its one fix here, on the main thread.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
