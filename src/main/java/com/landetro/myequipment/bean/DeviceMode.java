/*
 * One device with its mode, made Serializable so it can be passed whole. It has only getters, so
 * its fields are filled reflectively by deserialization.
 */
package com.landetro.myequipment.bean;

import java.io.Serializable;

/**
 * 用户设备及其模式(GetModelType 返回的 data 数组中的一项)
 */
public class DeviceMode implements Serializable {

	/**
	 * Fixed version id, so serialized copies stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String devid;		//设备id

	private String devtype;		//设备类型 0网关 2环境探测器 4智能插座 7湿度感应器

	private String devgroup;	//设备所在的组

	private String gname;		//房间名称

	private String mid;			//模式id

	private String flag;		//0 自己的组, 其它为被邀请的组

	public String getDevid() {
		return devid;
	}

	public String getDevtype() {
		return devtype;
	}

	public String getDevgroup() {
		return devgroup;
	}

	public String getGname() {
		return gname;
	}

	public String getMid() {
		return mid;
	}

	public String getFlag() {
		return flag;
	}
}
