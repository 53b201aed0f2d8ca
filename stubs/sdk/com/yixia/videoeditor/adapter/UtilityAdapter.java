/*
 * Stand-in for the outside camera/recorder SDK, which no registry serves. It replaces the native
 * filter parser; the stand-in recorder applies no filters, so only a flag is kept.
 */
package com.yixia.videoeditor.adapter;

public class UtilityAdapter {

	private static boolean sFilterParserReady;

	public static void initFilterParser() {
		sFilterParserReady = true;
	}

	public static void freeFilterParser() {
		sFilterParserReady = false;
	}
}
