/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * global settings; only the video cache folder is kept, under external storage.
 */
package com.yixia.camera;

import android.os.Environment;

public class VCamera {

	/** Folder for recordings, ending in "/". */
	public static String getVideoCachePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ZBrCamera/video/";
	}
}
