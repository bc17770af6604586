/*
 * Holds the WiatUpgrade reply. The data list carries UpdateEquipment items whose six fields are
 * all strings copied from the response; the version numbers are never parsed here.
 */
package com.landetro.myequipment.bean;

import java.io.Serializable;

/**
 * 服务器返回来的待升级设备(WiatUpgrade)
 */
public class UpdateEquipmentsInfo extends ServerResult<UpdateEquipmentsInfo.UpdateEquipment> {

	/**
	 * 一个待升级的设备,列表要放进Intent传给升级界面,所以要能序列化
	 */
	public static class UpdateEquipment implements Serializable {
		/**
		 * Fixed version id, so an instance written into an Intent and read back by the upgrade
		 * screen matches as long as the fields stay the same.
		 */
		private static final long serialVersionUID = 1L;
		private String dev_id;// 设备ID
		private String dev_type;// 设备类型
		private String update_flag;// 升级标志
		private String soft_ver;// 软件版本
		private String hard_ver;// 硬件版本
		private String zigbber_ver;// zigbee版本

		/**
		 * The no-arg constructor lets reflective parsers create the object before filling its
		 * fields.
		 */
		public UpdateEquipment() {
			super();
		}

		public String getDev_id() {
			return dev_id;
		}

		public void setDev_id(String dev_id) {
			this.dev_id = dev_id;
		}

		public String getDev_type() {
			return dev_type;
		}

		public void setDev_type(String dev_type) {
			this.dev_type = dev_type;
		}

		public String getUpdate_flag() {
			return update_flag;
		}

		public void setUpdate_flag(String update_flag) {
			this.update_flag = update_flag;
		}

		public String getSoft_ver() {
			return soft_ver;
		}

		public void setSoft_ver(String soft_ver) {
			this.soft_ver = soft_ver;
		}

		public String getHard_ver() {
			return hard_ver;
		}

		public void setHard_ver(String hard_ver) {
			this.hard_ver = hard_ver;
		}

		public String getZigbber_ver() {
			return zigbber_ver;
		}

		public void setZigbber_ver(String zigbber_ver) {
			this.zigbber_ver = zigbber_ver;
		}
	}
}
