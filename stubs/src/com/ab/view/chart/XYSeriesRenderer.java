// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import android.graphics.Color;

/**
 * 一条折线的画法：颜色、线宽、是否填充圆点，以及是否在点上方写出数值。点总是圆点。
 */
public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mFillPoints = false;
	private float mLineWidth = 1;
	/** 0 表示沿用 XYMultipleSeriesRenderer 的数值字号 */
	private float mChartValuesTextSize = 0;
	private boolean mDisplayChartValues = false;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	/**
	 * AChartEngine draws the given PointStyle, such as squares or triangles; this stub ignores it.
	 */
	public void setPointStyle(PointStyle style) {
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}
}
