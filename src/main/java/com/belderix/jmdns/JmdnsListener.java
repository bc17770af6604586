package com.belderix.jmdns;

import org.json.JSONArray;

/**
 * mdns 搜索结果回调
 */
public interface JmdnsListener {

	/**
	 * 每轮搜索回报一次找到的设备
	 * 
	 * @param deviceArray
	 *            每项为 {deviceName, deviceMac, deviceIP, deviceMacbind, devicePort}
	 */
	void onJmdnsFind(JSONArray deviceArray);
}
