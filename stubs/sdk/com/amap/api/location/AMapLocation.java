/*
 * Stand-in for the outside location SDK, which no registry serves. It replaces the SDK's fix: an
 * android.location.Location copied from the device's last known location, with the address
 * android.location.Geocoder gave for it (or its coordinates) and an error report (code 0 when the
 * fix is good).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private AMapLocException exception = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");
	private String address;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocException getAMapException() {
		return exception;
	}

	public void setAMapException(AMapLocException exception) {
		this.exception = exception;
	}

	/** The address; null only on a fix without location. */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
