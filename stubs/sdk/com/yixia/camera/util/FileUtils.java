/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * file helper with a plain existence check.
 */
package com.yixia.camera.util;

import java.io.File;

public class FileUtils {

	public static boolean checkFile(File f) {
		return f != null && f.exists();
	}
}
