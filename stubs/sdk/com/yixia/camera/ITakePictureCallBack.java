/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * picture callback; the stand-in recorder calls it with the JPEG bytes of the image file its camera
 * "sees" (system property "camera.image") instead of a real camera frame.
 */
package com.yixia.camera;

import android.hardware.Camera;

public interface ITakePictureCallBack {
	/** Called on the main thread; data is null when the camera sees nothing. camera is always null. */
	void onPictureTaken(byte[] data, Camera camera);
}
