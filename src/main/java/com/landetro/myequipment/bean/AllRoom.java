package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 服务器返回来的用户所有房间(SelectGroup)
 */
public class AllRoom {
	private String errcode;
	private String errmsg;
	private List<Room> data;

	public AllRoom() {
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

	public List<Room> getData() {
		return data;
	}

	public void setData(List<Room> data) {
		this.data = data;
	}
}
