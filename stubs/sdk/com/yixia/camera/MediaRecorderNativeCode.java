/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the native
 * recorder/encoder. With no camera there are no frames to encode: startEncoding writes a small file
 * made from the recorded parts (their start times and lengths) and the JPEG of what the camera sees
 * (system property "camera.image") to MediaObject.getOutputTempVideoPath(), on a background
 * thread, and reports start, progress and completion (or an error) on the main thread.
 */
package com.yixia.camera;

import android.content.Context;

import com.yixia.camera.model.MediaObject;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MediaRecorderNativeCode extends MediaRecorderBase {

	/** First bytes of the written file. */
	private static final byte[] MAGIC = { 'V', 'R', 'E', 'C' };
	/** What post() reports to the OnEncodeListener. */
	private static final int EVENT_START = 0;
	private static final int EVENT_PROGRESS = 1;
	private static final int EVENT_COMPLETE = 2;
	private static final int EVENT_ERROR = 3;

	public MediaRecorderNativeCode(Context context) {
		super(context);
	}

	public void startEncoding() {
		final MediaObject media = mMediaObject;
		final OnEncodeListener listener = mOnEncodeListener;
		final ArrayList<MediaObject.MediaPart> parts = new ArrayList<MediaObject.MediaPart>(media.getMediaParts());
		post(listener, EVENT_START, 0);
		new Thread("camera-encode") {
			@Override
			public void run() {
				try {
					DataOutputStream out = new DataOutputStream(new FileOutputStream(media.getOutputTempVideoPath()));
					try {
						// Layout: magic, part count, each part's start time and length (ms), the frame
						out.write(MAGIC);
						out.writeInt(parts.size());
						for (int i = 0; i < parts.size(); i++) {
							out.writeLong(parts.get(i).startTime);
							out.writeInt(parts.get(i).getDuration());
							post(listener, EVENT_PROGRESS, (i + 1) * 90 / parts.size());
						}
						byte[] frame = readCameraJpeg();
						out.writeInt(frame == null ? 0 : frame.length);
						if (frame != null) {
							out.write(frame);
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					post(listener, EVENT_ERROR, 0);
					return;
				}
				post(listener, EVENT_PROGRESS, 100);
				post(listener, EVENT_COMPLETE, 0);
			}
		}.start();
	}

	private void post(final OnEncodeListener listener, final int event, final int progress) {
		if (listener == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (event) {
				case EVENT_START:
					listener.onEncodeStart();
					break;
				case EVENT_PROGRESS:
					listener.onEncodeProgress(progress);
					break;
				case EVENT_COMPLETE:
					listener.onEncodeComplete();
					break;
				default:
					listener.onEncodeError();
					break;
				}
			}
		});
	}
}
