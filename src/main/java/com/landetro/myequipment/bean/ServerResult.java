/*
 * Shared envelope for server responses: errcode, errmsg and a list of T. Each subclass fixes T in
 * its extends clause, so the item type survives erasure and a reflective parser can read it.
 */
package com.landetro.myequipment.bean;

import java.util.List;

/**
 * 服务器返回的 errcode / errmsg / data 列表，各接口的结果类继承它并给出 data 里一项的类型(Gson 按子类解析 T)
 */
public abstract class ServerResult<T> {

	private String errcode;		//"0" 成功

	private String errmsg;

	private List<T> data;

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

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
