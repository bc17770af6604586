// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocationListener), which no Maven
// registry serves. Only the member the app implements.
package com.baidu.location;

public interface BDLocationListener {

	/**
	 * 收到定位结果(在主线程回调)
	 */
	void onReceiveLocation(BDLocation location);
}
