/*
 * Plain data holder for one gateway in which every field is a String. Instances either come from
 * parsing the TypeDevGroup response or are built by hand through the five-argument constructor.
 */
package com.landetro.myequipment.bean;

/**
 * 网关信息(TypeDevGroup返回的data里的一项,也由AllDevGroup里dtypes为0的设备转成)
 */
public class Gate {
	private String alias;// 网关别名
	private String devgroup;// 网关所在的房间ID
	private String devid;// 网关唯一码
	private String devtype;// 设备类型,网关为"0"
	private String name;// 网关所在的房间名

	public Gate() {
		super();
	}

	/**
	 * Arguments go in field order alias, devgroup, devid, devtype, name. Swapping two of the
	 * Strings still compiles but mislabels the gateway.
	 */
	public Gate(String alias, String devgroup, String devid, String devtype,
			String name) {
		this.alias = alias;
		this.devgroup = devgroup;
		this.devid = devid;
		this.devtype = devtype;
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDevgroup() {
		return devgroup;
	}

	public void setDevgroup(String devgroup) {
		this.devgroup = devgroup;
	}

	public String getDevid() {
		return devid;
	}

	public void setDevid(String devid) {
		this.devid = devid;
	}

	public String getDevtype() {
		return devtype;
	}

	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Used only for logging; it prints every field, and null ones appear as "null".
	 */
	@Override
	public String toString() {
		return "Gate [alias=" + alias + ", devgroup=" + devgroup + ", devid="
				+ devid + ", devtype=" + devtype + ", name=" + name + "]";
	}
}
