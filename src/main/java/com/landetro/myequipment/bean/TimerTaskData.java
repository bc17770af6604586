package com.landetro.myequipment.bean;

/**
 * 定时任务列表中的一条定时（TimerTaskAdapter 以 time 作为标示来删除）
 */
public class TimerTaskData {
	/** 定时的时间，同一组内唯一 */
	public String time;
}
