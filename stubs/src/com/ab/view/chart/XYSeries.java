// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 一条折线的数据：按加入顺序保存的 (x, y) 点。
 */
public class XYSeries {
	private List<Double> mX = new ArrayList<Double>();
	private List<Double> mY = new ArrayList<Double>();

	public synchronized void add(double x, double y) {
		mX.add(x);
		mY.add(y);
	}

	public synchronized int getItemCount() {
		return mX.size();
	}

	public synchronized double getX(int index) {
		return mX.get(index);
	}

	public synchronized double getY(int index) {
		return mY.get(index);
	}
}
