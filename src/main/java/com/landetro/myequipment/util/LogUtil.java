/*
 * Logs at error level, taking the tag from a String or from the simple class name of any other
 * object.
 */
package com.landetro.myequipment.util;

import android.util.Log;

public class LogUtil {

	/**
	 * @param tag 字符串或调用的对象（取其类名）
	 */
	public static void e(Object tag, String msg) {
		Log.e(tag instanceof String ? (String) tag : tag.getClass().getSimpleName(), String.valueOf(msg));
	}
}
