/*
 * Day granularity: date groups read year.month, and scale events are forwarded with timeType 1.
 */
package com.pb.fragment;

import android.os.Bundle;

public class LineChartFragmentDay extends LineChartFragmentBase {
	
	@Override
	protected String getPointInsertTime(int ana_time) {
		int year=ana_time/10000;
		int month=ana_time/100%100;
		int day=ana_time%100;
		return year+"."+month;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void handleScale(int state) {
		if (scaleListener != null) {
			scaleListener.onScale(state,1);
		}
		super.handleScale(state);
	}
}
