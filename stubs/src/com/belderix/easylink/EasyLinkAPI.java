/*
 * Stand-in for the EasyLink (MXCHIP) Wi-Fi provisioning SDK. The real library broadcasts the
 * SSID and password to a device in provisioning mode; no device can be reached here, so this only
 * keeps the state the app sets, and what is being sent, where a run or test playing the device reads
 * it (null while nothing is sent). The app learns of success by polling the server (AppNet).
 */
package com.belderix.easylink;

import android.content.Context;
import android.util.Log;

public class EasyLinkAPI {

	private static final String TAG = "EasyLinkAPI";

	private final Context mContext;
	private boolean ftcRunning = false;
	private boolean easyLinkRunning = false;
	public static volatile String sendingSsid;
	public static volatile String sendingKey;

	public EasyLinkAPI(Context context) {
		this.mContext = context;
	}

	/**
	 * 开始向设备发送 Wi-Fi 名称和密码
	 */
	public synchronized void startFTC(String ssid, String key, FTCListener listener) {
		ftcRunning = true;
		easyLinkRunning = true;
		sendingSsid = ssid;
		sendingKey = key;
		Log.i(TAG, "startFTC ssid=" + ssid);
	}

	/** 停止 FTC 服务,可重复调用 */
	public synchronized void stopFTC() {
		ftcRunning = false;
	}

	/** 停止发送配网信息,可重复调用 */
	public synchronized void stopEasyLink() {
		easyLinkRunning = false;
		sendingSsid = null;
		sendingKey = null;
	}
}
