package com.teldara.chezhushenghuo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class Common {
	/** A dialog needs an activity window; with any other context the message goes to a toast. */
	public static void showAlert(Context context, String message) {
		if (!(context instanceof Activity)) {
			showToast(context, message);
			return;
		}
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showMiddleToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** A mainland mobile number: 11 digits, 1 then 3-9. */
	public static boolean isMobileNumber(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}

	/** The typed plate tail after the province and letter: 5 letters or digits, 6 on new-energy plates. */
	public static boolean isCarCard(String card) {
		return card.matches("[A-Za-z0-9]{5,6}");
	}
}
