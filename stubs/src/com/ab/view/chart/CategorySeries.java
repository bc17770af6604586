// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类数据：按加入顺序保存的数值（标题、颜色和说明文字图上不用，不保存）。toXYSeries() 把第 k 项（从0数）放到 x=k+1。
 */
public class CategorySeries {
	private List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
	}

	public synchronized void add(double value, int color, String explain) {
		mValues.add(value);
	}

	public synchronized XYSeries toXYSeries() {
		XYSeries xySeries = new XYSeries();
		for (int k = 0; k < mValues.size(); k++) {
			xySeries.add(k + 1, mValues.get(k));
		}
		return xySeries;
	}
}
