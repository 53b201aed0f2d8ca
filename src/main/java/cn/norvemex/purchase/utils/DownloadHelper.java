/*
 * Downloads a URL over HTTP into the app's external downloads folder as update.apk. It streams the
 * body in 8 KB chunks and reports the byte count to a progress dialog. The network and file work
 * block the calling thread. The finally block closes the streams and disconnects on success, on
 * error and on a bad status.
 */
package cn.norvemex.purchase.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.norvemex.purchase.base.MyApplication;

/**
 * 下载新版本安装包
 */
public class DownloadHelper {

	/**
	 * 在当前 (后台) 线程下载 url 到应用的外部下载目录, 进度写进 progressDialog;
	 * 返回下载好的文件, 出错返回 null
	 */
	public File downloadNewVersion(String url, ProgressDialog progressDialog) {
		File dir = MyApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		// getExternalFilesDir returns null when shared storage is unavailable.
		if (dir == null) {
			return null;
		}
		dir.mkdirs();
		// The file name is fixed, so each download overwrites the previous file.
		File file = new File(dir, "update.apk");
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, and the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the length is unknown. In that case the dialog's
			// max and progress are left untouched.
			int total = conn.getContentLength();
			if (total > 0) {
				progressDialog.setMax(total);
			}
			is = conn.getInputStream();
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			int done = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
				// done counts the bytes written so far; for example, three full reads give 24576.
				done += len;
				if (total > 0) {
					progressDialog.setProgress(done);
				}
			}
			os.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// A partial file is removed, so a failed transfer leaves no half-written update.apk
			// behind.
			file.delete();
			return null;
		} finally {
			close(is);
			close(os);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * A null stream is skipped and a close failure is only printed. This lets the finally block
	 * close both streams and still disconnect.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
