// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类数据：每项一个数值、一个颜色和一段说明文字。toXYSeries() 把第 k 项（从0数）放到 x=k+1。
 */
public class CategorySeries {
	private String mTitle;
	private List<Double> mValues = new ArrayList<Double>();
	private List<Integer> mColors = new ArrayList<Integer>();
	private List<String> mExplains = new ArrayList<String>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public synchronized void add(double value, int color, String explain) {
		mValues.add(value);
		mColors.add(color);
		mExplains.add(explain);
	}

	public String getTitle() {
		return mTitle;
	}

	public synchronized int getItemCount() {
		return mValues.size();
	}

	public synchronized XYSeries toXYSeries() {
		XYSeries xySeries = new XYSeries(mTitle);
		for (int k = 0; k < mValues.size(); k++) {
			xySeries.add(k + 1, mValues.get(k));
		}
		return xySeries;
	}
}
