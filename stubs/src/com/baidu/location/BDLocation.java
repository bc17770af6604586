// Stand-in for the Baidu Location SDK (com.baidu.location.BDLocation), which no Maven registry
// serves. Only the member the app calls (getCity).
package com.baidu.location;

public class BDLocation {

	private String city;

	public BDLocation() {
	}

	BDLocation(String city) {
		this.city = city;
	}

	/**
	 * 定位所在城市,如"深圳市";没有地址信息时为 null
	 */
	public String getCity() {
		return city;
	}
}
