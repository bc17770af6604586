/*
 * Line chart fragment that reports scale distances with 2 as the second argument and labels points
 * by year and month.
 */
package com.pb.fragment;

public class LineChartFragmentWeek extends LineChartFragmentBase {
	
	@Override
	protected void handleScale(int distance) {
		
		if (scaleListener != null) {
			scaleListener.onScale(distance, 2);
		}
		super.handleScale(distance);
	}
	
	public LineChartFragmentWeek() {
		
	}
	
	@Override
	protected String getPointInsertTime(int timestamp) {
		// The timestamp digits are read as yyyymmdd, and the label is year.month with the month
		// unpadded.
		int year = timestamp / 10000;
		int month = timestamp / 100 % 100;
		int day = timestamp % 100;
		
		return year + "." + month;
	}
}
