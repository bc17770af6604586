// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import android.content.Context;

/**
 * 生成图表视图。
 */
public class ChartFactory {

	private ChartFactory() {
	}

	/**
	 * 折线图：dataset 的第 i 条数据用 renderer 的第 i 个 XYSeriesRenderer 画。
	 */
	public static final GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer) {
		// AChartEngine also rejects mismatched series counts; here only nulls.
		if (dataset == null || renderer == null) {
			throw new IllegalArgumentException("Dataset and renderer should be not null");
		}
		return new GraphicalView(context, new XYChart(dataset, renderer));
	}
}
