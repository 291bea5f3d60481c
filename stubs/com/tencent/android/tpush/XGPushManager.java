/* Stand-in for Tencent XG push's XGPushManager: calls accepted, nothing sent, no notification ever clicked. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}

	public static void registerPush(Context context, String account) {
	}
}
