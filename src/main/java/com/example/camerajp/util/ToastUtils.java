/*
 * Shows a short toast using the application instance, so callers need no Context of their own.
 */
package com.example.camerajp.util;

import android.widget.Toast;

import cn.norvemex.purchase.base.MyApplication;

public class ToastUtils {

	public static void showToast(String msg) {
		Toast.makeText(MyApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
