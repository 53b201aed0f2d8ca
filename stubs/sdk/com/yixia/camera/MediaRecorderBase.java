/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the camera
 * device and its live code scanner. There is no camera: the stand-in camera "sees" the image file
 * named by the system property "camera.image". takePicture hands that image's JPEG bytes to the
 * ITakePictureCallBack, the capture handler decodes codes in it with ZXing, and startRecord /
 * stopRecord keep the recorded parts in the MediaObject (MediaRecorderNativeCode encodes them).
 * Every callback arrives on the main thread.
 */
package com.yixia.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yixia.camera.model.MediaObject;
import com.yixia.zxing.decoding.IDecodeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Hashtable;

public abstract class MediaRecorderBase {

	/** System property naming the image file the stand-in camera sees. */
	public static final String CAMERA_IMAGE_PROPERTY = "camera.image";
	/** How often the live scan looks at the camera image again (it may change). */
	private static final long SCAN_INTERVAL_MS = 500;
	/** Longest side of the picture handed to the decoder. */
	private static final int SCAN_MAX_SIDE = 1024;

	public interface OnErrorListener {
		void onVideoError(int what, int extra);

		void onAudioError(int what, String message);
	}

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnEncodeListener {
		void onEncodeStart();

		/** progress 0..100 */
		void onEncodeProgress(int progress);

		void onEncodeComplete();

		void onEncodeError();
	}

	protected final Handler mHandler;
	protected OnErrorListener mOnErrorListener;
	protected OnEncodeListener mOnEncodeListener;
	protected ITakePictureCallBack mTakePictureCallBack;
	protected SurfaceHolder mSurfaceHolder;
	protected MediaObject mMediaObject;
	/** The part being recorded, null when not recording. */
	protected MediaObject.MediaPart mRecordingPart;
	/** Between prepare() and release(): the camera "previews" and the live scan may run. */
	protected boolean mPrepared;
	/** Who gets the next decoded code; null when nobody waits for one. */
	private IDecodeView mDecodeView;
	/** Raised to stop the running scan and to drop its pending result. */
	private volatile int mScanId;

	public MediaRecorderBase(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnEncodeListener(OnEncodeListener l) {
		mOnEncodeListener = l;
	}

	public void setITakePictureCallBack(ITakePictureCallBack callBack) {
		mTakePictureCallBack = callBack;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
	}

	/** Creates the folder and returns the recording that goes into it. */
	public MediaObject setOutputDirectory(String key, String path) {
		new File(path).mkdirs();
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	/** "Opens" the camera: starts the live scan when a view waits for a code. */
	public void prepare() {
		mPrepared = true;
		if (mDecodeView != null) {
			startScan();
		}
	}

	/** Stops recording and the live scan; prepare() starts them again. */
	public void release() {
		stopRecord();
		mPrepared = false;
		mScanId++;
	}

	public Handler getCaptureActivityHandler() {
		return mHandler;
	}

	/**
	 * With a view: decode what the camera sees until a code is found, then call
	 * view.handleDecode once. With null: stop delivering.
	 */
	public void initCaptureActivityHandler(IDecodeView view) {
		mScanId++;
		mDecodeView = view;
		if (view != null && mPrepared) {
			startScan();
		}
	}

	private void startScan() {
		final int id = ++mScanId;
		final IDecodeView view = mDecodeView;
		Thread scan = new Thread("camera-scan") {
			@Override
			public void run() {
				String lastSeen = null;
				while (id == mScanId) {
					File image = getCameraImage();
					// The same unchanged file is decoded only once
					String seen = image == null ? null : image.getPath() + "@" + image.lastModified();
					if (seen != null && !seen.equals(lastSeen)) {
						lastSeen = seen;
						final Bitmap bitmap = loadScaled(image, SCAN_MAX_SIDE);
						final Result result = bitmap == null ? null : decode(bitmap);
						if (result != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (id == mScanId) {
										mScanId++;
										mDecodeView = null;
										view.handleDecode(result, bitmap);
									}
								}
							});
							return;
						}
					}
					try {
						Thread.sleep(SCAN_INTERVAL_MS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		scan.setDaemon(true);
		scan.start();
	}

	/** Hands the JPEG bytes of what the camera sees (null when it sees nothing) to onPictureTaken. */
	public void takePicture() {
		final ITakePictureCallBack callBack = mTakePictureCallBack;
		new Thread("camera-picture") {
			@Override
			public void run() {
				final byte[] data = readCameraJpeg();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callBack != null) {
							callBack.onPictureTaken(data, null);
						}
					}
				});
			}
		}.start();
	}

	/** Starts a new part; null when there is no output folder or a part is already recording. */
	public MediaObject.MediaPart startRecord() {
		if (mMediaObject == null || mRecordingPart != null) {
			return null;
		}
		mRecordingPart = mMediaObject.buildMediaPart();
		return mRecordingPart;
	}

	/** Ends the part being recorded; does nothing when not recording. */
	public void stopRecord() {
		if (mRecordingPart != null) {
			mRecordingPart.stop();
			mRecordingPart = null;
		}
	}

	/** The image file the camera sees, or null. */
	protected static File getCameraImage() {
		String path = System.getProperty(CAMERA_IMAGE_PROPERTY);
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		File f = new File(path);
		return f.isFile() ? f : null;
	}

	/** What the camera sees as JPEG bytes: the file itself when it is a JPEG, else re-encoded. */
	protected static byte[] readCameraJpeg() {
		File image = getCameraImage();
		if (image == null) {
			return null;
		}
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(image.toPath());
		} catch (IOException e) {
			return null;
		}
		if (bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8) {
			return bytes;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	private static Bitmap loadScaled(File f, int maxSide) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(f.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(f.getPath(), options);
	}

	private static Result decode(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
		} catch (NotFoundException e) {
			return null;
		}
	}
}
