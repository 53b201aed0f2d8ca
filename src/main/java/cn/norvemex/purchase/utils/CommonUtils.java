/*
 * Holds static helpers, each a thin wrapper over one platform service: package info, intents,
 * resources, connectivity and external storage state. It also formats second-based timestamps as
 * text.
 */
package cn.norvemex.purchase.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	/** 版本名 versionName */
	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup returns an empty string rather than null.
			return "";
		}
	}

	/** 打开拨号界面，号码已填好 */
	public static void readyCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		// Starting an activity from a context that is not an Activity, such as the application,
		// needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** 设好边界的图片，供 setCompoundDrawables 使用 */
	public static Drawable GetDrawable(Context context, int res) {
		Drawable drawable = context.getResources().getDrawable(res);
		// setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's own
		// minimum size is set here.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// not connected.
		return info != null && info.isConnected();
	}

	/** 秒级时间戳转 yyyy-MM-dd HH:mm；不是数字时原样返回 */
	public static String stampToDate(String seconds) {
		try {
			// Surrounding spaces are trimmed before parsing, so " 60 " still parses. Seconds are
			// multiplied by 1000 because Date takes milliseconds.
			long time = Long.parseLong(seconds.trim()) * 1000L;
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}

	public static boolean isExitsSdcard() {
		// Only the fully mounted state counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
