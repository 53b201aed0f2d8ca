/*
 * Computes the size in bytes of a file or of a whole folder tree. It formats the result with two
 * decimals as B, KB, MB or GB.
 */
package cn.norvemex.purchase.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	/**
	 * 文件或文件夹 (含子目录) 的大小, 格式如 "512B"、"1.25KB"、"3.40MB"
	 */
	public static String getAutoFileOrFilesSize(String path) {
		return formatFileSize(getSize(new File(path)));
	}

	/**
	 * This method is package-private, and FileCacheUtils calls it for the raw byte count.
	 */
	static long getSize(File file) {
		if (!file.isDirectory()) {
			// A missing path is not a directory, and File.length returns 0 for it.
			return file.length();
		}
		long size = 0;
		// listFiles returns null when a folder cannot be read, and that folder then adds 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Example: 1536 bytes is under 1048576, so it prints as 1.50KB.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1048576.0) + "MB";
		}
		return df.format(size / 1073741824.0) + "GB";
	}
}
