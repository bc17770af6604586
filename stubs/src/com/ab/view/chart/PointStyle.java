// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

/**
 * 折线上点的样式。调用方只用到圆点。
 */
public enum PointStyle {
	/**
	 * AChartEngine also has other styles; only CIRCLE here.
	 */
	CIRCLE
}
