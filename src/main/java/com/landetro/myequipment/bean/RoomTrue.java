package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 服务器返回来的一个房间里的设备(DevGroup)
 */
public class RoomTrue {
	private String errcode;
	private String errmsg;
	private List<Equipment> data;

	public RoomTrue() {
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

	public List<Equipment> getData() {
		return data;
	}

	public void setData(List<Equipment> data) {
		this.data = data;
	}
}
