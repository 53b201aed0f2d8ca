/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * live-scan target; the stand-in recorder decodes the image its camera "sees" with ZXing and hands
 * the result here instead of decoding real preview frames.
 */
package com.yixia.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

public interface IDecodeView {
	Handler getHandler();

	/** Called once on the main thread with the decoded code and the picture it was read from. */
	void handleDecode(Result result, Bitmap barcode);
}
