/*
 * Screen and package helpers; dip2px scales by the display density.
 */
package com.teldara.chezhushenghuo.util;

import android.content.Context;

public class AppUtil {
	public static int getSreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, double dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
