// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 折线图：画坐标轴、刻度文字、折线、圆点、点上的数值，以及图顶部的日期文字。
 * 坐标范围取自渲染器；渲染器没设置的范围按数据算出。
 */
public class XYChart {
	/** 为 true 时在图的顶部画 dateMap 里的日期 */
	public boolean isDisplayTop = false;
	/**
	 * 顶部日期：键为点的序号（从"0"数起，对应 x=序号+1），值为该点开始的日期文字，
	 * 如 "0"→"2016.3"。
	 */
	public Map<String, String> dateMap = new HashMap<String, String>();
	/** PM2.5 图：画出空气质量分级的参考线（35/75/115/150/250） */
	public boolean isScalePoint = false;
	/** 湿度图：画出舒适湿度区间的参考线（40%/70%） */
	public boolean isHumScalePoint = false;

	private static final double[] PM_SCALE = new double[] { 35, 75, 115, 150, 250 };
	private static final String[] PM_SCALE_TEXT = new String[] { "优", "良", "轻度污染", "中度污染", "重度污染" };
	private static final double[] HUM_SCALE = new double[] { 40, 70 };
	private static final String[] HUM_SCALE_TEXT = new String[] { "干燥", "潮湿" };

	protected XYMultipleSeriesDataset mDataset;
	protected XYMultipleSeriesRenderer mRenderer;

	/** 最近一次绘制时 x 范围映射到的屏幕区间，以及绘图区上下边 */
	private float mScreenLeft;
	private float mScreenRight;
	private float mScreenTop;
	private float mScreenBottom;
	private boolean mDrawn = false;

	private DecimalFormat mValueFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

	public XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	public XYMultipleSeriesDataset getDataset() {
		return mDataset;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return mRenderer;
	}

	// ================= 范围 =================
	/** 当前可见的 x 范围 {min, max} */
	public double[] getRangeX() {
		return range(true, mRenderer.isMinXSet(), mRenderer.getXAxisMin(), mRenderer.isMaxXSet(), mRenderer.getXAxisMax());
	}

	/** 当前可见的 y 范围 {min, max} */
	public double[] getRangeY() {
		return range(false, mRenderer.isMinYSet(), mRenderer.getYAxisMin(), mRenderer.isMaxYSet(), mRenderer.getYAxisMax());
	}

	/** 没设置的一端按数据算出 */
	private double[] range(boolean forX, boolean minSet, double min, boolean maxSet, double max) {
		if (!minSet || !maxSet) {
			double[] data = dataRange(forX);
			if (!minSet) {
				min = data[0];
			}
			if (!maxSet) {
				max = data[1];
			}
		}
		if (max <= min) {
			max = min + 1;
		}
		return new double[] { min, max };
	}

	private double[] dataRange(boolean forX) {
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				double v = forX ? series.getX(i) : series.getY(i);
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
		}
		if (min > max) {
			min = 0;
			max = 1;
		}
		return new double[] { min, max };
	}

	/** 拖动用：一个像素合多少 x 单位；还没画过时返回 0 */
	public double getUnitsPerPixelX() {
		if (!mDrawn || mScreenRight <= mScreenLeft) {
			return 0;
		}
		double[] range = getRangeX();
		return (range[1] - range[0]) / (mScreenRight - mScreenLeft);
	}

	/** 拖动用：一个像素合多少 y 单位；还没画过时返回 0 */
	public double getUnitsPerPixelY() {
		if (!mDrawn || mScreenBottom <= mScreenTop) {
			return 0;
		}
		double[] range = getRangeY();
		return (range[1] - range[0]) / (mScreenBottom - mScreenTop);
	}

	// ================= 绘制 =================
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		// Unlike AChartEngine's XYChart, no chart title, legend or grid is drawn whatever the
		// renderer sets, and every series is drawn as a line.
		XYMultipleSeriesRenderer r = mRenderer;
		paint.reset();
		paint.setAntiAlias(true);
		paint.setTypeface(r.getTextTypeface());

		if (r.isApplyBackgroundColor()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getBackgroundColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}

		int[] margins = r.getMargins();
		if (margins == null || margins.length < 4) {
			margins = new int[] { 0, 0, 0, 0 };
		}
		float labelsSize = r.getLabelsTextSize();
		float valuesSize = r.getChartValuesTextSize();
		for (int i = 0; i < r.getSeriesRendererCount(); i++) {
			XYSeriesRenderer sr = r.getSeriesRendererAt(i);
			if (sr.getChartValuesTextSize() > 0) {
				valuesSize = Math.max(valuesSize, sr.getChartValuesTextSize());
			}
		}
		boolean hasXLabels = r.getXLabels() > 0 || !r.getXTextLabels().isEmpty();
		boolean hasTop = isDisplayTop && !dateMap.isEmpty();
		double[] rangeY = getRangeY();

		// ---- 绘图区 ----
		float top = y + margins[0];
		float topLabelsBaseline = top + labelsSize;
		if (hasTop) {
			top += labelsSize + 10;
		}
		// 点上方写数值的空间
		top += valuesSize + r.getPointSize() + 6;

		float bottom = y + height - margins[2];
		float xLabelsBaseline = bottom;
		if (hasXLabels) {
			bottom -= labelsSize + 10;
		}

		float left = x + margins[1];
		float yLabelsX = left;
		if (r.getYLabels() > 0) {
			paint.setTextSize(labelsSize);
			float maxW = Math.max(paint.measureText(format(rangeY[0])), paint.measureText(format(rangeY[1])));
			left += maxW + 8;
		}
		float right = x + width - margins[3];
		if (right - left < 10 || bottom - top < 10) {
			mDrawn = false;
			return;
		}
		// 两端留出半个刻度文字的宽度，使边上的点和文字不被截掉
		float padX = Math.max(r.getPointSize() * 2, labelsSize * 1.5f);
		if (padX * 2 > (right - left) / 2) {
			padX = (right - left) / 4;
		}
		mScreenLeft = left + padX;
		mScreenRight = right - padX;
		mScreenTop = top;
		mScreenBottom = bottom;
		mDrawn = true;

		double[] rangeX = getRangeX();

		// ---- 边距颜色 ----
		if (r.isMarginsColorSet()) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getMarginsColor());
			canvas.drawRect(x, y, x + width, top, paint);
			canvas.drawRect(x, bottom, x + width, y + height, paint);
			canvas.drawRect(x, top, left, bottom, paint);
			canvas.drawRect(right, top, x + width, bottom, paint);
		}

		// ---- 坐标轴 ----
		paint.setColor(r.getAxesColor());
		paint.setStrokeWidth(Math.max(1, r.getLineStrokeWidth()));
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setStrokeWidth(0);

		// ---- Y 刻度 ----
		if (r.getYLabels() > 0) {
			paint.setColor(r.getYLabelsColor());
			paint.setTextSize(labelsSize);
			paint.setTextAlign(Paint.Align.LEFT);
			int n = r.getYLabels();
			for (int i = 0; i <= n; i++) {
				// Labels split the range into n equal steps (0..100 with n=4 gives 0, 25, 50, 75,
				// 100); AChartEngine instead picks rounded label values for the range.
				double v = rangeY[0] + (rangeY[1] - rangeY[0]) * i / n;
				float sy = toScreenY(v, rangeY);
				canvas.drawText(format(v), yLabelsX, sy + labelsSize / 3f, paint);
			}
		}

		// ---- 参考线 ----
		if (isScalePoint) {
			drawScaleLines(canvas, paint, PM_SCALE, PM_SCALE_TEXT, rangeY, left, right, labelsSize);
		}
		if (isHumScalePoint) {
			drawScaleLines(canvas, paint, HUM_SCALE, HUM_SCALE_TEXT, rangeY, left, right, labelsSize);
		}

		// ---- X 刻度 ----
		if (hasXLabels) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(r.getXLabelsColor());
			paint.setTextSize(labelsSize);
			paint.setTextAlign(r.getXLabelsAlign());
			Map<Double, String> textLabels = r.getXTextLabels();
			// Text labels, when there are any, replace the numeric ones; AChartEngine draws both.
			if (!textLabels.isEmpty()) {
				for (Map.Entry<Double, String> e : textLabels.entrySet()) {
					double vx = e.getKey();
					if (!visibleX(vx, rangeX)) {
						continue;
					}
					canvas.drawText(e.getValue(), toScreenX(vx, rangeX), xLabelsBaseline, paint);
				}
			} else {
				// 没有文字刻度时按 setXLabels 的个数画数字刻度
				int n = r.getXLabels();
				for (int i = 0; i <= n; i++) {
					double vx = rangeX[0] + (rangeX[1] - rangeX[0]) * i / n;
					canvas.drawText(format(vx), toScreenX(vx, rangeX), xLabelsBaseline, paint);
				}
			}
		}

		// ---- 顶部日期 ----
		if (hasTop) {
			drawTopDates(canvas, paint, rangeX, labelsSize, topLabelsBaseline, top, bottom, left);
		}

		// ---- 折线、圆点、数值 ----
		canvas.save();
		canvas.clipRect(new RectF(left, y, right, bottom + r.getPointSize()));
		for (int s = 0; s < mDataset.getSeriesCount() && s < r.getSeriesRendererCount(); s++) {
			drawSeries(canvas, paint, mDataset.getSeriesAt(s), r.getSeriesRendererAt(s), rangeX, rangeY);
		}
		canvas.restore();
	}

	private void drawSeries(Canvas canvas, Paint paint, XYSeries series, XYSeriesRenderer sr,
			double[] rangeX, double[] rangeY) {
		int count = series.getItemCount();
		if (count == 0) {
			return;
		}
		float[] px = new float[count];
		float[] py = new float[count];
		for (int i = 0; i < count; i++) {
			px[i] = toScreenX(series.getX(i), rangeX);
			py[i] = toScreenY(series.getY(i), rangeY);
		}
		// 折线
		paint.setColor(sr.getColor());
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(sr.getLineWidth());
		paint.setStrokeJoin(Paint.Join.ROUND);
		if (count > 1) {
			Path path = new Path();
			path.moveTo(px[0], py[0]);
			for (int i = 1; i < count; i++) {
				path.lineTo(px[i], py[i]);
			}
			canvas.drawPath(path, paint);
		}
		// 圆点
		float radius = mRenderer.getPointSize();
		paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
		// Every point is drawn as a circle, even when no point style is set; AChartEngine draws
		// points only in the shape the series renderer's point style names.
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(px[i], py[i], radius, paint);
		}
		// 数值
		if (sr.isDisplayChartValues()) {
			float size = sr.getChartValuesTextSize() > 0 ? sr.getChartValuesTextSize() : mRenderer
					.getChartValuesTextSize();
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setTextSize(size);
			paint.setTextAlign(Paint.Align.CENTER);
			for (int i = 0; i < count; i++) {
				double v = series.getY(i);
				if (v == 0 && !mRenderer.isDisplayValue0()) {
					continue;
				}
				canvas.drawText(format(v), px[i], py[i] - radius - 6, paint);
			}
		}
	}

	private void drawTopDates(Canvas canvas, Paint paint, double[] rangeX, float labelsSize, float baseline,
			float top, float bottom, float plotLeft) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(mRenderer.getLabelsColor());
		paint.setTextSize(labelsSize);
		paint.setTextAlign(Paint.Align.CENTER);
		// 左边已滑出屏幕的那段日期，写在左上角，免得看不到当前的日期
		String stickyText = null;
		double stickyX = -Double.MAX_VALUE;
		float firstVisibleLeft = Float.MAX_VALUE;
		PathEffect dash = new DashPathEffect(new float[] { 6, 6 }, 0);
		for (Map.Entry<String, String> e : dateMap.entrySet()) {
			int index;
			try {
				index = Integer.parseInt(e.getKey().trim());
			} catch (NumberFormatException ex) {
				continue;
			}
			double vx = index + 1;
			String text = e.getValue() == null ? "" : e.getValue();
			if (visibleX(vx, rangeX)) {
				float sx = toScreenX(vx, rangeX);
				paint.setStyle(Paint.Style.FILL);
				paint.setPathEffect(null);
				canvas.drawText(text, sx, baseline, paint);
				firstVisibleLeft = Math.min(firstVisibleLeft, sx - paint.measureText(text) / 2f);
				if (index > 0) {
					// 新一段日期开始处画一条虚线分隔
					float lx = toScreenX(vx - 0.5, rangeX);
					paint.setStyle(Paint.Style.STROKE);
					paint.setPathEffect(dash);
					Path path = new Path();
					path.moveTo(lx, top);
					path.lineTo(lx, bottom);
					canvas.drawPath(path, paint);
					paint.setPathEffect(null);
					paint.setStyle(Paint.Style.FILL);
				}
			} else if (vx < rangeX[0] && vx > stickyX) {
				stickyX = vx;
				stickyText = text;
			}
		}
		if (stickyText != null) {
			paint.setTextAlign(Paint.Align.LEFT);
			float w = paint.measureText(stickyText);
			if (plotLeft + 4 + w + 8 < firstVisibleLeft) {
				canvas.drawText(stickyText, plotLeft + 4, baseline, paint);
			}
			paint.setTextAlign(Paint.Align.CENTER);
		}
	}

	private void drawScaleLines(Canvas canvas, Paint paint, double[] values, String[] texts, double[] rangeY,
			float left, float right, float labelsSize) {
		paint.setColor(mRenderer.getAxesColor());
		paint.setTextSize(labelsSize * 0.7f);
		paint.setTextAlign(Paint.Align.RIGHT);
		PathEffect dash = new DashPathEffect(new float[] { 4, 8 }, 0);
		for (int i = 0; i < values.length; i++) {
			if (values[i] < rangeY[0] || values[i] > rangeY[1]) {
				continue;
			}
			float sy = toScreenY(values[i], rangeY);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dash);
			Path path = new Path();
			path.moveTo(left, sy);
			path.lineTo(right, sy);
			canvas.drawPath(path, paint);
			paint.setPathEffect(null);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(texts[i], right - 2, sy - 4, paint);
		}
	}

	// ================= 坐标换算 =================
	private boolean visibleX(double vx, double[] rangeX) {
		double tolerance = (rangeX[1] - rangeX[0]) * 0.001;
		return vx >= rangeX[0] - tolerance && vx <= rangeX[1] + tolerance;
	}

	private float toScreenX(double vx, double[] rangeX) {
		return (float) (mScreenLeft + (vx - rangeX[0]) * (mScreenRight - mScreenLeft) / (rangeX[1] - rangeX[0]));
	}

	private float toScreenY(double vy, double[] rangeY) {
		return (float) (mScreenBottom - (vy - rangeY[0]) * (mScreenBottom - mScreenTop) / (rangeY[1] - rangeY[0]));
	}

	private String format(double v) {
		return mValueFormat.format(v);
	}

}
