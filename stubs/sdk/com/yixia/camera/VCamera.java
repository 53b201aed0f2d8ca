/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * global settings; only the video cache folder is kept: DCIM/ZBrCamera/, the folder the app also saves
 * its pictures in (the camera screen creates it as the cache folder).
 */
package com.yixia.camera;

import android.os.Environment;

public class VCamera {

	/** Folder for recordings, ending in "/". */
	public static String getVideoCachePath() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/ZBrCamera/";
	}
}
