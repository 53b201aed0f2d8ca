/*
 * Loads an image file in two passes, shrunk by a power of two so it fits 1280 by 720 in either
 * orientation.
 */
package cn.norvemex.purchase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片缩放
 */
public class BitmapUtils {
	/** 上传用图片长边/短边的上限 */
	private static final int MAX_LONG_SIDE = 1280;
	private static final int MAX_SHORT_SIDE = 720;

	/**
	 * 按 2 的幂缩小读取图片, 使长边不超过 1280、短边不超过 720; 无法解码时返回 null
	 */
	public static Bitmap getImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// The first pass reads only the dimensions: with inJustDecodeBounds set, decodeFile fills
		// outWidth and outHeight and returns no bitmap.
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int sampleSize = 1;
		// Example: for a 4000x3000 photo, 2 gives 2000/1500 and 4 gives 1000/750 (750 > 720), so
		// the loop stops at 8 with 500/375.
		while (longSide / sampleSize > MAX_LONG_SIDE || shortSide / sampleSize > MAX_SHORT_SIDE) {
			sampleSize *= 2;
		}
		// This flag must be reset, or the second decode would again return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
