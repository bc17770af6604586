// Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer), which no Maven registry serves.
// Only the member the app calls; initialising does nothing here.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private SDKInitializer() {
	}

	/**
	 * 初始化地图SDK(替身中不做任何事)
	 */
	public static void initialize(Context context) {
	}
}
