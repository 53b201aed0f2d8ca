/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the SDK's
 * recording model: one output folder named by a key, holding the recorded parts (start and end
 * times) and the encoded file <folder>/<key>.mp4. Plain fields, so Gson can save it.
 */
package com.yixia.camera.model;

import java.io.File;
import java.util.ArrayList;

public class MediaObject {

	private String key;
	private String outputDirectory;
	private ArrayList<MediaPart> mediaList = new ArrayList<MediaPart>();

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	public String getOutputDirectory() {
		return outputDirectory;
	}

	/** The file startEncoding writes. */
	public String getOutputTempVideoPath() {
		return outputDirectory + File.separator + key + ".mp4";
	}

	/** Recorded time of all parts, in milliseconds. */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mediaList) {
			duration += part.getDuration();
		}
		return duration;
	}

	/** Starts a new part now and adds it to the recording. */
	public MediaPart buildMediaPart() {
		MediaPart part = new MediaPart();
		part.index = mediaList.size();
		part.startTime = System.currentTimeMillis();
		mediaList.add(part);
		return part;
	}

	public ArrayList<MediaPart> getMediaParts() {
		return mediaList;
	}

	public static class MediaPart {
		public int index;
		public long startTime;
		/** 0 while the part is still recording. */
		public long endTime;

		public void stop() {
			endTime = System.currentTimeMillis();
		}

		public int getDuration() {
			long end = endTime > 0 ? endTime : System.currentTimeMillis();
			return (int) (end - startTime);
		}
	}
}
