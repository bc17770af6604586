package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 用户名下的网关查询结果(UserUnderGw)
 */
public class GatewayOnly {

	private String errcode;

	private String errmsg;

	private List<Gateway> data;

	public String getErrcode() {
		return errcode;
	}

	public void setErrcode(String errcode) {
		this.errcode = errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public List<Gateway> getData() {
		return data;
	}

	public void setData(List<Gateway> data) {
		this.data = data;
	}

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
