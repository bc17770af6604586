// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 整张折线图的设置。画图、拖动用到的设置按调用时的值保存（其余的 set 方法只为调用者保留）；坐标范围（xAxisMin/Max、yAxisMin/Max）
 * 在拖动时由 GraphicalView 直接改写，没设置的范围按数据自动算出。
 */
public class XYMultipleSeriesRenderer {
	/** 表示"未设置"的坐标值 */
	static final double NOT_SET = Double.MAX_VALUE;

	private List<XYSeriesRenderer> mRenderers = new ArrayList<XYSeriesRenderer>();

	// ---------------- 文字（标题调用方都设为空，不画） ----------------
	private float mLabelsTextSize = 10;
	private float mChartValuesTextSize = 10;
	private String mTextTypefaceName = null;
	private int mTextTypefaceStyle = Typeface.NORMAL;

	// ---------------- 颜色 ----------------
	private int mAxesColor = Color.LTGRAY;
	private int mLabelsColor = Color.LTGRAY;
	private int mXLabelsColor = Color.LTGRAY;
	private int mYLabelsColor = Color.LTGRAY;
	private boolean mApplyBackgroundColor = false;
	private int mBackgroundColor = Color.BLACK;
	private boolean mMarginsColorSet = false;
	private int mMarginsColor = 0;

	// ---------------- 刻度 ----------------
	private int mXLabels = 5;
	private int mYLabels = 5;
	private Paint.Align mXLabelsAlign = Paint.Align.CENTER;
	private Map<Double, String> mXTextLabels = new LinkedHashMap<Double, String>();

	// ---------------- 线与点 ----------------
	private float mPointSize = 3;
	private float mLineStrokeWidth = 1;
	private boolean mDisplayValue0 = true;

	// ---------------- 范围、拖动、缩放 ----------------
	private double mXAxisMin = NOT_SET;
	private double mXAxisMax = -NOT_SET;
	private double mYAxisMin = NOT_SET;
	private double mYAxisMax = -NOT_SET;
	/** {minX, maxX, minY, maxY}，null 表示不限 */
	private double[] mPanLimits = null;
	private boolean mPanXEnabled = true;
	private boolean mPanYEnabled = true;

	// ---------------- 边距 ----------------
	/** {上, 左, 下, 右}，像素 */
	private int[] mMargins = new int[] { 20, 30, 10, 20 };

	// ================= 折线渲染器 =================
	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	// ================= 文字 =================
	public void setChartTitle(String title) {
	}

	/**
	 * Ignored in this stub, as are the other empty text setters: AChartEngine stores axis titles
	 * and text sizes and draws the titles along the axes.
	 */
	public void setXTitle(String title) {
	}

	public void setYTitle(String title) {
	}

	public void setChartTitleTextSize(float textSize) {
	}

	public void setAxisTitleTextSize(float textSize) {
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLegendTextSize(float textSize) {
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setExplainTextSize1(int textSize) {
	}

	public void setExplainTextSize2(int textSize) {
	}

	public void setTextTypeface(String typefaceName, int style) {
		mTextTypefaceName = typefaceName;
		mTextTypefaceStyle = style;
	}

	public Typeface getTextTypeface() {
		return Typeface.create(mTextTypefaceName, mTextTypefaceStyle);
	}

	// ================= 颜色 =================
	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	/** scale 为Y轴序号；只有一条Y轴（0） */
	public void setYLabelsColor(int scale, int color) {
		// The scale argument is ignored, so one colour serves all Y labels; AChartEngine keeps a
		// separate Y label colour for each scale.
		mYLabelsColor = color;
	}

	public int getYLabelsColor() {
		return mYLabelsColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
		mMarginsColorSet = true;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public boolean isMarginsColorSet() {
		return mMarginsColorSet;
	}

	// ================= 刻度 =================
	/** X轴数字刻度的个数，0 表示只画 addXTextLabel 加入的文字刻度 */
	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getXLabels() {
		return mXLabels;
	}

	/** Y轴数字刻度的个数，0 表示不画 */
	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public Paint.Align getXLabelsAlign() {
		return mXLabelsAlign;
	}

	/** Y轴刻度文字总是靠左写（调用方都设 LEFT） */
	public void setYLabelsAlign(Paint.Align align) {
	}

	/** 在X轴 x 处写一段文字；同一个 x 再加一次会替换原来的文字 */
	public synchronized void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public synchronized Map<Double, String> getXTextLabels() {
		return new LinkedHashMap<Double, String>(mXTextLabels);
	}

	// ================= 线与点 =================
	/** 圆点半径，像素 */
	public void setPointSize(float size) {
		mPointSize = size;
	}

	public float getPointSize() {
		return mPointSize;
	}

	/** 坐标轴线的粗细，像素（折线本身的粗细由 XYSeriesRenderer.setLineWidth 定） */
	public void setLineStrokeWidth(float width) {
		mLineStrokeWidth = width;
	}

	public float getLineStrokeWidth() {
		return mLineStrokeWidth;
	}

	/**
	 * Ignored here because only lines are drawn; AChartEngine uses this spacing between bars in
	 * bar charts.
	 */
	public void setBarSpacing(double spacing) {
	}

	/** false 时数值为0的点不写出数值 */
	public void setDisplayValue0(boolean display) {
		mDisplayValue0 = display;
	}

	public boolean isDisplayValue0() {
		return mDisplayValue0;
	}

	// ================= 范围 =================
	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public boolean isMinXSet() {
		return mXAxisMin != NOT_SET;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public boolean isMaxXSet() {
		return mXAxisMax != -NOT_SET;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public boolean isMinYSet() {
		return mYAxisMin != NOT_SET;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public boolean isMaxYSet() {
		return mYAxisMax != -NOT_SET;
	}

	// ================= 拖动、缩放 =================
	/** {minX, maxX, minY, maxY}：拖动时可见范围不能越过这些值 */
	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	public boolean isPanYEnabled() {
		return mPanYEnabled;
	}

	/**
	 * The zoom setters do nothing in this stub; in AChartEngine they turn zooming on or off for
	 * each axis, show zoom buttons and set the zoom step.
	 */
	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
	}

	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setZoomRate(float rate) {
	}

	// ================= 边距 =================
	/** {上, 左, 下, 右}，像素 */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	/**
	 * Ignored here; AChartEngine reserves this height for the legend.
	 */
	public void setLegendHeight(int height) {
	}
}
