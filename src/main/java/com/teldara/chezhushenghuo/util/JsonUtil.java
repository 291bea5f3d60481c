/*
 * Parses JSON into a given Type or class and writes objects to JSON, using one shared Gson
 * instance for every call.
 */
package com.teldara.chezhushenghuo.util;

import java.lang.reflect.Type;

import com.google.gson.Gson;

public class JsonUtil {
	private static final Gson gson = new Gson();

	public static Object json2Any(String json, Type type) {
		return gson.fromJson(json, type);
	}

	public static <T> T json2Obj(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}

	public static String toJson(Object obj) {
		return gson.toJson(obj);
	}
}
