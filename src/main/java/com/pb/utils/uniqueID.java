/*
 * Returns a random UUID with its hyphens removed, kept in private preferences and committed on the
 * first call, so later calls and restarts get the same value.
 */
package com.pb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机的唯一标识，登录时作为t参数发给服务器
 */
public class uniqueID {

	public static String id(Context context) {
		SharedPreferences pre = context.getSharedPreferences("uniqueID", Context.MODE_PRIVATE);
		String id = pre.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			pre.edit().putString("id", id).commit();
		}
		return id;
	}
}
