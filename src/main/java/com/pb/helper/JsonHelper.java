/*
 * Turns a server JSON string into maps whose values are all strings: one map from the root or from
 * a nested object, or a list of maps from an array. Both public methods fill their maps through
 * putValues, so every requested key is always present. A parse error is printed and swallowed, and
 * the caller gets whatever was built before it.
 */
package com.pb.helper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从服务器返回的json中按键取值，值一律为字符串
 */
public class JsonHelper {

	/**
	 * @param json 服务器返回的json
	 * @param keys 要取的键
	 * @param objectKey null取最外层，否则取该键下的对象
	 */
	public static Map<String, Object> jsonStringToMap(String json, String[] keys, String objectKey) {
		// An error before putValues runs, such as bad JSON or a missing objectKey, leaves this map
		// empty.
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject object = new JSONObject(json);
			if (objectKey != null) {
				object = object.getJSONObject(objectKey);
			}
			putValues(object, keys, map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * @param arrayKey 数组所在的键
	 */
	public static List<Map<String, Object>> jsonStringToList(String json, String[] keys, String arrayKey) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// If element i is not an object, the maps built for elements 0 to i-1 are still
			// returned.
			JSONArray array = new JSONObject(json).getJSONArray(arrayKey);
			for (int i = 0; i < array.length(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				putValues(array.getJSONObject(i), keys, map);
				list.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void putValues(JSONObject object, String[] keys, Map<String, Object> map) {
		for (String key : keys) {
			// isNull is true both for a missing key and for JSON null, and either case is stored
			// as an empty string; optString turns numbers into text, so 5 becomes "5".
			map.put(key, object.isNull(key) ? "" : object.optString(key));
		}
	}
}
