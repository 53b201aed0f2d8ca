/*
 * Forwards dip2px to Util, so both give the same rounded pixel value.
 */
package com.example.camerajp.util;

import android.content.Context;

public class CommonUtils {

	public static int dip2px(Context context, float dpValue) {
		return Util.dip2px(context, dpValue);
	}
}
