/*
 * Hour granularity: ana_time carries two more digits, labels group by year.month.day, and scale
 * events carry timeType 0.
 */
package com.pb.fragment;

import android.os.Bundle;

public class LineChartFragmentTime extends LineChartFragmentBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected String getPointInsertTime(int ana_time) {
		int year=ana_time/1000000;
		int month=ana_time/10000%100;
		int day=ana_time/100%100;
		int second=ana_time%100;
		return year+"."+month+"."+day;
	}
	@Override
	protected void handleScale(int state) {
		if (scaleListener != null) {
			scaleListener.onScale(state,0);
		}
		super.handleScale(state);
	}
}
