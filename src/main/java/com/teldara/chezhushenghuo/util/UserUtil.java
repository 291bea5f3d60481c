/*
 * Keeps the logged-in customer as JSON under one preference key. setMyUserProfile stores the
 * tcustomer member of a login reply and saveMyUserProfile stores a TCustomer; getMyUserProfile
 * parses that string back, and getCustomerId and isLogined build on it.
 */
package com.teldara.chezhushenghuo.util;

import android.content.Context;

import com.google.gson.JsonObject;
import com.teldara.chezhushenghuo.bean.TCustomer;

/** The logged-in customer: the "tcustomer" of the login reply, kept in the preferences. */
public class UserUtil {
	private static final String KEY = "tcustomer";

	public static void setMyUserProfile(Context context, String json) {
		JsonObject reply = JsonUtil.json2Obj(json, JsonObject.class);
		// toString re-serialises only the tcustomer member, so the stored text parses straight
		// into TCustomer. A reply without that member makes get return null and this line throw.
		new MySharedPreference(context).setKeyStr(KEY, reply.get(KEY).toString());
	}

	public static TCustomer getMyUserProfile(Context context) {
		String json = new MySharedPreference(context).getKeyStr(KEY);
		// Only an empty stored string counts as no profile; any other value is parsed.
		return "".equals(json) ? null : JsonUtil.json2Obj(json, TCustomer.class);
	}

	public static void saveMyUserProfile(Context context, TCustomer customer) {
		new MySharedPreference(context).setKeyStr(KEY, JsonUtil.toJson(customer));
	}

	public static String getCustomerId(Context context) {
		TCustomer customer = getMyUserProfile(context);
		return customer == null ? null : customer.getCustomerId();
	}

	public static boolean isLogined(Context context) {
		// A stored profile whose customerId is null counts as logged out.
		return getCustomerId(context) != null;
	}
}
