/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * device checks; only the ZTE check is kept, read from android.os.Build.
 */
package com.yixia.camera.util;

import android.os.Build;

public class DeviceUtils {

	public static boolean isZte() {
		return contains(Build.MANUFACTURER, "ZTE") || contains(Build.MODEL, "ZTE");
	}

	private static boolean contains(String s, String part) {
		return s != null && s.toUpperCase().contains(part);
	}
}
