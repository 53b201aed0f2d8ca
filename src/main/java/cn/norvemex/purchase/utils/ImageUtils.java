package cn.norvemex.purchase.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Holds shared Universal Image Loader display presets. Each one caches on disk, applies EXIF
 * orientation and decodes to RGB_565; they differ in memory caching, placeholders and scaling.
 */
public class ImageUtils {

	/** 大图：不放内存缓存 */
	public static DisplayImageOptions imgOptionsBig = new DisplayImageOptions.Builder()
			.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * This preset keeps decoded bitmaps in memory and scales each image down to exactly the target
	 * view size.
	 */
	public static DisplayImageOptions imgOptionsMiddle = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * This preset shrinks only by powers of two, which is coarser but cheaper. ShowNativePics uses
	 * it for grid thumbnails.
	 */
	public static DisplayImageOptions imgOptionsSmall = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();

	/** 加载中、地址为空、加载失败都显示 defaultImageRes */
	public static DisplayImageOptions getImageOptions(int defaultImageRes) {
		// Each call builds a new options object. The same resource serves as all three
		// placeholders, and the scale type is left at the builder default.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageRes)
				.showImageForEmptyUri(defaultImageRes)
				.showImageOnFail(defaultImageRes)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
