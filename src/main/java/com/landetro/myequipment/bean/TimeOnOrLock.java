/*
 * Parses the socket configuration reply. intervals sits at the top level beside errcode, while the
 * data list holds one TimeResult per timer group.
 */
package com.landetro.myequipment.bean;

/**
 * 智能插座的配置参数查询结果(QryConfigParameter, t=4):上报间隔和 4 组定时开关
 */
public class TimeOnOrLock extends ServerResult<TimeOnOrLock.TimeResult> {

	private String intervals;		//上报间隔,秒

	public String getIntervals() {
		return intervals;
	}

	public void setIntervals(String intervals) {
		this.intervals = intervals;
	}

	/**
	 * 一组定时
	 */
	public static class TimeResult {

		private String no;			//组号 "1".."4"

		private String weekday;		//7 位,下标 0 为周日 ... 6 为周一,"1" 表示生效

		/**
		 * Both times are four-digit strings, so 0730 stays "0730" with its leading zero kept.
		 */
		private String on_time;		//开启时间 HHMM

		private String off_time;	//关闭时间 HHMM

		public String getNo() {
			return no;
		}

		public void setNo(String no) {
			this.no = no;
		}

		public String getWeekday() {
			return weekday;
		}

		public void setWeekday(String weekday) {
			this.weekday = weekday;
		}

		public String getOn_time() {
			return on_time;
		}

		public void setOn_time(String on_time) {
			this.on_time = on_time;
		}

		public String getOff_time() {
			return off_time;
		}

		public void setOff_time(String off_time) {
			this.off_time = off_time;
		}
	}
}
