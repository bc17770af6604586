/*
 * Gson target for the control-message log query. errcode, errmsg and the data list come from
 * ServerResult, and each list item is a ControlMessages holding plain strings taken straight from
 * the response.
 */
package com.landetro.myequipment.bean;

/**
 * 控制消息(操作日志)查询结果(Log)
 */
public class ControlResult extends ServerResult<ControlResult.ControlMessages> {

	/**
	 * 一条控制消息
	 */
	public static class ControlMessages {

		private String id;				//消息id

		/**
		 * Kept as the server's text; nothing here parses it into a date.
		 */
		private String create_date;		//操作时间 yyyy-MM-dd HH:mm:ss

		private String create_by;		//操作人

		private String description;		//操作内容

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getCreate_date() {
			return create_date;
		}

		public void setCreate_date(String create_date) {
			this.create_date = create_date;
		}

		public String getCreate_by() {
			return create_by;
		}

		public void setCreate_by(String create_by) {
			this.create_by = create_by;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
	}
}
