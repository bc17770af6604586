package com.landetro.myequipment.bean;

import java.util.HashMap;
import java.util.List;

/**
 * GetDevLink 返回的设备联动信息，data 中每项的 param 为 val_tmp / val_hum / val_pm / val_voc
 */
public class EquipmentLinkInfo {

	private String errcode;		//"0" 成功

	private String errmsg;

	private List<HashMap<String, String>> data;	//联动列表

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

	public List<HashMap<String, String>> getData() {
		return data;
	}

	public void setData(List<HashMap<String, String>> data) {
		this.data = data;
	}
}
