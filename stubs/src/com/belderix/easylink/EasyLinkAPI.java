/*
 * Stand-in for the EasyLink (MXCHIP) Wi-Fi provisioning SDK. The real library broadcasts the
 * SSID and password to a device in provisioning mode; no device can be reached here, so this only
 * keeps what is being sent, where a run or test playing the device reads it (null while nothing is
 * sent). The app learns of success by polling the server (AppNet).
 */
package com.belderix.easylink;

import android.content.Context;
import android.util.Log;

public class EasyLinkAPI {

	private static final String TAG = "EasyLinkAPI";

	public static volatile String sendingSsid;
	public static volatile String sendingKey;

	public EasyLinkAPI(Context context) {
	}

	/**
	 * 开始向设备发送 Wi-Fi 名称和密码
	 */
	public synchronized void startFTC(String ssid, String key, FTCListener listener) {
		// The listener is never called here; the SDK calls onFTCfinished when the device reports
		// back.
		sendingSsid = ssid;
		sendingKey = key;
		Log.i(TAG, "startFTC ssid=" + ssid);
	}

	/** 停止 FTC 服务,可重复调用 */
	public synchronized void stopFTC() {
	}

	/** 停止发送配网信息,可重复调用 */
	public synchronized void stopEasyLink() {
		sendingSsid = null;
		sendingKey = null;
	}
}
