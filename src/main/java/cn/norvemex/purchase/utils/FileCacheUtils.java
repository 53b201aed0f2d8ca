/*
 * Measures and empties the app's internal and external cache folders. FileSizeUtil.getSize
 * supplies each folder's size in bytes, the two sizes are added, and the total is shown with at
 * most one decimal.
 */
package cn.norvemex.purchase.utils;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小与清除: 内部缓存目录 (网络请求缓存) 和外部缓存目录 (图片缓存)
 */
public class FileCacheUtils {

	/**
	 * 两个缓存目录的总大小, 格式如 "0kb"、"12.5kb"、"1.2MB"
	 */
	public static String getCacheSize(Context context) {
		// getExternalCacheDir can return null when external storage is missing, and getFolderSize
		// counts that as 0.
		long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
		return formatSize(size);
	}

	/**
	 * 删除两个缓存目录里的文件; 目录本身保留, 图片和请求缓存可以继续写入
	 */
	public static void cleanExternalCache(Context context) {
		deleteFiles(context.getCacheDir());
		deleteFiles(context.getExternalCacheDir());
	}

	private static long getFolderSize(File file) {
		return file == null ? 0 : FileSizeUtil.getSize(file);
	}

	private static void deleteFiles(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		// The method recurses into subfolders but deletes only files, so the subfolders stay
		// behind, now empty.
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFiles(child);
			} else {
				child.delete();
			}
		}
	}

	private static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("0.#");
		// Example: 1300000 bytes is about 1269.5 kb, which is at least 1024, so it becomes 1.2MB.
		// The 0.# pattern drops a zero fraction, so an empty cache shows 0kb.
		double kb = size / 1024.0;
		if (kb < 1024) {
			return df.format(kb) + "kb";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return df.format(mb) + "MB";
		}
		return df.format(mb / 1024) + "GB";
	}
}
