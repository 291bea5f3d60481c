/*
 * Wraps the private chezhu_pref preference file. A missing string reads as "", and each setter
 * commits synchronously before returning.
 */
package com.teldara.chezhushenghuo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreference {
	private SharedPreferences sp;

	public MySharedPreference(Context context) {
		sp = context.getSharedPreferences("chezhu_pref", Context.MODE_PRIVATE);
	}

	public String getKeyStr(String key) {
		return sp.getString(key, "");
	}

	public void setKeyStr(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void setKeyBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
