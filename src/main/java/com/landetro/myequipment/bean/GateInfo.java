package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 服务器返回来的用户所有网关(TypeDevGroup)
 */
public class GateInfo {
	private String errcode;
	private String errmsg;
	private List<Gate> data;

	public GateInfo() {
		super();
	}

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

	public List<Gate> getData() {
		return data;
	}

	public void setData(List<Gate> data) {
		this.data = data;
	}
}
