/*
 * Stand-in for the EasyLink (MXCHIP) SDK's Wi-Fi helper. Only getCurrentSSID is called: it reads
 * the SSID of the network the phone is on from the platform WifiManager.
 */
package com.belderix.wifiman;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EasyLinkWifiManager {

	private final WifiManager mWifiManager;

	public EasyLinkWifiManager(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 当前连接的 Wi-Fi 名称,不带引号;未连接或读不到时返回空串
	 */
	public String getCurrentSSID() {
		if (mWifiManager == null) {
			return "";
		}
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getSSID() == null) {
			return "";
		}
		String ssid = info.getSSID();
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		if ("<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
			return "";
		}
		return ssid;
	}
}
