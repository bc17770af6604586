/*
 * Gson target for the UserUnderGw query. The inherited data list holds Gateway items, each
 * carrying only an alias and a unique devid.
 */
package com.landetro.myequipment.bean;

/**
 * 用户名下的网关查询结果(UserUnderGw)
 */
public class GatewayOnly extends ServerResult<GatewayOnly.Gateway> {

	/**
	 * 一个网关
	 */
	public static class Gateway {

		private String alias;		//网关别名

		private String devid;		//网关唯一码

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getDevid() {
			return devid;
		}

		public void setDevid(String devid) {
			this.devid = devid;
		}
	}
}
