/*
 * Returns the path of an images folder under the app's external files directory and creates the
 * folder when it is missing.
 */
package cn.norvemex.purchase.utils;

import java.io.File;

import cn.norvemex.purchase.base.MyApplication;

/**
 * 应用的文件夹
 */
public class FileUtils {

	/**
	 * 待上传图片的文件夹 (应用的外部存储目录下 images), 不存在时创建
	 */
	public static String getImageFolder() {
		File folder = new File(MyApplication.getInstance().getExternalFilesDir(null), "images");
		if (!folder.exists()) {
			// mkdirs also creates any missing parent folders.
			folder.mkdirs();
		}
		return folder.getAbsolutePath();
	}
}
