/*
 * Month granularity: date groups show only the year, and scale events carry timeType 3.
 */
package com.pb.fragment;

public class LineChartFragmentMonth extends LineChartFragmentBase {

	@Override
	protected String getPointInsertTime(int ana_time) {
		int year=ana_time/100;
		int month=ana_time%100;
		return year+"";
	}
	@Override
	protected void handleScale(int state) {
		if (scaleListener != null) {
			scaleListener.onScale(state,3);
		}
		super.handleScale(state);
	}
}
