/* Stand-in for Umeng update's UmengUpdateAgent: no update server, so update() answers status 1 (no update) on the main thread after it returns. */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setDialogListener(UmengDialogButtonListener dialogListener) {
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onUpdateReturned(1, null));
	}
}
