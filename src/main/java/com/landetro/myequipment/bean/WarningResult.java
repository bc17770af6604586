/*
 * Gson target for the DevAlert query. Each WarningMessages item carries its id, alarm time, room
 * name, device alias, alarm text, handled flag and group id, all as strings.
 */
package com.landetro.myequipment.bean;

/**
 * 告警消息查询结果(DevAlert)
 */
public class WarningResult extends ServerResult<WarningResult.WarningMessages> {

	/**
	 * 一条告警消息
	 */
	public static class WarningMessages {

		private String id;			//消息id

		private String mtime;		//告警时间 yyyy-MM-dd HH:mm:ss

		private String name;		//房间名称

		private String alias;		//设备别名

		private String item_name;	//告警内容

		/**
		 * Held as a String, so compare it with "0" using equals rather than ==.
		 */
		private String flag;		//0 为已处理(黑色显示)

		/**
		 * Holds the group id as text, like devgroup in DeviceMode and Gate.
		 */
		private String groupid;		//设备所在的组

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getMtime() {
			return mtime;
		}

		public void setMtime(String mtime) {
			this.mtime = mtime;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}

		public String getItem_name() {
			return item_name;
		}

		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getGroupid() {
			return groupid;
		}

		public void setGroupid(String groupid) {
			this.groupid = groupid;
		}
	}
}
