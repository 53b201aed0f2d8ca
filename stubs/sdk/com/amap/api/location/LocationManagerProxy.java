/*
 * Stand-in for the outside location SDK, which no registry serves. It replaces the SDK's network
 * positioning: a request gets one fix, made on a background thread from the newest last known
 * location of the device's LocationManager (network or GPS), with the requested provider name
 * ("lbs") and its address from android.location.Geocoder when it has one (else the coordinates
 * as "latitude,longitude"). With no location the fix carries a non-zero error code. The fix is
 * delivered on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** Listeners still waiting for their fix; touched on the main thread only. */
	private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
	}

	/** A new proxy each time: each screen destroys its own. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** One fix, whatever minTime and minDistance say. */
	public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
		new Thread("location") {
			@Override
			public void run() {
				final AMapLocation fix = locate(provider);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListeners.remove(listener)) {
							listener.onLocationChanged(fix);
						}
					}
				});
			}
		}.start();
	}

	/** The fix comes from whichever provider last had one, so there is no GPS to switch; kept for callers. */
	public void setGpsEnable(boolean enable) {
	}

	public void removeUpdates(AMapLocationListener listener) {
		mListeners.remove(listener);
	}

	public void destroy() {
		mListeners.clear();
	}

	private AMapLocation locate(String provider) {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			last = newer(lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER),
					lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		} catch (SecurityException e) {
			// no location permission: same as no location
		}
		if (last == null) {
			AMapLocation fix = new AMapLocation(provider);
			fix.setAMapException(new AMapLocException(AMapLocException.ERROR_CODE_NO_LOCATION, "no location"));
			return fix;
		}
		AMapLocation fix = new AMapLocation(last);
		fix.setProvider(provider);
		String address = findAddress(last);
		if (address == null) {
			address = String.format(Locale.US, "%.6f,%.6f", last.getLatitude(), last.getLongitude());
		}
		fix.setAddress(address);
		return fix;
	}

	private static Location newer(Location a, Location b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return b.getTime() > a.getTime() ? b : a;
	}

	/** Geocoder's address lines joined, or its parts when it gives no lines; null when it has none. */
	private String findAddress(Location l) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		List<Address> list;
		try {
			list = new Geocoder(mContext).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
		} catch (IOException e) {
			return null;
		}
		if (list == null || list.isEmpty()) {
			return null;
		}
		Address a = list.get(0);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
			append(sb, a.getAddressLine(i));
		}
		if (sb.length() == 0) {
			append(sb, a.getAdminArea());
			append(sb, a.getLocality());
			append(sb, a.getSubLocality());
			append(sb, a.getThoroughfare());
			append(sb, a.getFeatureName());
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	private static void append(StringBuilder sb, String part) {
		if (part != null) {
			sb.append(part);
		}
	}
}
