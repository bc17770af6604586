/*
 * Adds the top-level selected mode id beside the inherited list of Model items.
 */
package com.landetro.myequipment.bean;

/**
 * GetModel 返回的数据：设备可用的模式列表及当前选中的模式
 */
public class ModelsData extends ServerResult<Model> {

	private String selected;	//当前选中模式的 model_id

	public String getSelected() {
		return selected;
	}

	public void setSelected(String selected) {
		this.selected = selected;
	}
}
