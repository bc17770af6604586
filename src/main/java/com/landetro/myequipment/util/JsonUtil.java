/*
 * Small JSON helpers over org.json and Gson; parseErrcode builds on parseJsonToMap.
 */
package com.landetro.myequipment.util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class JsonUtil {

	/**
	 * 把json最外层的键值放进map，字符串值保持为String
	 */
	@SuppressWarnings("unchecked")
	public static <V> HashMap<String, V> parseJsonToMap(String json) {
		HashMap<String, V> map = new HashMap<String, V>();
		try {
			JSONObject object = new JSONObject(json);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The cast to V is unchecked, so values keep whatever type JSONObject.get
				// returned, such as Integer, String or JSONObject.
				map.put(key, (V) object.get(key));
			}
		} catch (JSONException e) {
			LogUtil.e("JsonUtil", "json解析失败:" + json);
		}
		return map;
	}

	/**
	 * 服务器返回的errcode；请求失败(空结果)或没有数字errcode时按系统繁忙(-1)处理
	 */
	public static int parseErrcode(String json) {
		try {
			// Empty input makes parseJsonToMap return an empty map, so get yields null,
			// String.valueOf gives "null", parseInt throws, and the result is -1. A numeric
			// errcode 0 and a string "0" both give 0.
			return Integer.parseInt(String.valueOf(parseJsonToMap(json).get("errcode")));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static <T> T parseJsonToBean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
