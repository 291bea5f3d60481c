/* Stand-in for Baidu push's CustomPushNotificationBuilder: no notification is ever built. */
package com.baidu.android.pushservice;

import android.content.Context;

public class CustomPushNotificationBuilder {
	public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
	}

	public void setNotificationDefaults(int defaults) {
	}
}
