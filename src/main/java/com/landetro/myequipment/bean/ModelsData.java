package com.landetro.myequipment.bean;

import java.util.List;

/**
 * GetModel 返回的数据：设备可用的模式列表及当前选中的模式
 */
public class ModelsData {

	private String errcode;		//"0" 成功

	private String errmsg;

	private String selected;	//当前选中模式的 model_id

	private List<Model> data;	//模式列表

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

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public List<Model> getData() {
		return data;
	}

	public void setData(List<Model> data) {
		this.data = data;
	}
}
