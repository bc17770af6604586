/* Stand-in for the EasyLink (MXCHIP) Wi-Fi provisioning SDK's FTC callback interface. */
package com.belderix.easylink;

/**
 * FTC(首次配置)结果回调
 */
public interface FTCListener {

	/** 设备配网完成后回报自己的 IP 和配置信息 */
	void onFTCfinished(String ip, String jsonString);

	/** 路由器 MTU 过小 */
	void isSmallMTU(int MTU);
}
