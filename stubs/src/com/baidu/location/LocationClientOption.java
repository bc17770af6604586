// Stand-in for the Baidu Location SDK (com.baidu.location.LocationClientOption), which no Maven
// registry serves. Only the members the app calls.
package com.baidu.location;

public class LocationClientOption {

	/**
	 * 定位模式(只保留应用用到的高精度模式,拼写同SDK)
	 */
	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;		//毫秒;小于1000时只定位一次
	boolean isNeedAddress;

	public LocationClientOption() {
	}

	/**
	 * Ignored, like the mode, coordinate type and direction setters; the SDK applies them when
	 * locating.
	 */
	public void setOpenGps(boolean openGps) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
	}
}
