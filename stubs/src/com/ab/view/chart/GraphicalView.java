// 代替未由任何Maven仓库提供的图表库（com.ab.view.chart，AbAndroid/AChartEngine 改版）的最小实现。
package com.ab.view.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示一张图表的视图。
 * <ul>
 * <li>单指拖动：按渲染器的 setPanEnabled 平移可见范围，不越过 setPanLimits 的界限。想越过左界
 * （minX）时回调 OutPanLimitListener.handleOutPanLimit(0, 越界量)，越过右界（maxX）时回调
 * handleOutPanLimit(1, 越界量)，每次按下手指每个方向最多回调一次。</li>
 * <li>双指捏合：不缩放，每次捏合回调一次 ScaleListener.onScaleListener(state)：两指靠拢为 0，
 * 两指张开为 1。</li>
 * </ul>
 * 回调都在主线程里发生。
 */
public class GraphicalView extends View {
	/** 两指距离变为开始时的这个倍数以下算靠拢 */
	private static final float PINCH_IN_RATIO = 0.75f;
	/** 两指距离变为开始时的这个倍数以上算张开 */
	private static final float PINCH_OUT_RATIO = 1.33f;
	/** 两指开始距离太小时不判断捏合 */
	private static final float MIN_PINCH_DISTANCE = 10f;

	public XYChart mChart;
	private XYMultipleSeriesRenderer mRenderer;
	private Paint mPaint = new Paint();
	private List<ScaleListener> mScaleListeners = new ArrayList<ScaleListener>();
	private List<OutPanLimitListener> mOutPanLimitListeners = new ArrayList<OutPanLimitListener>();

	private float mLastX;
	private float mLastY;
	private boolean mPinching = false;
	private float mPinchStartDistance;
	private boolean mScaleFired = false;
	private boolean mLeftLimitFired = false;
	private boolean mRightLimitFired = false;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		mChart = chart;
		mRenderer = chart.getRenderer();
	}

	public void addScaleListener(ScaleListener listener) {
		mScaleListeners.add(listener);
	}

	public void addOutPanLimitListener(OutPanLimitListener listener) {
		mOutPanLimitListeners.add(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		mChart.draw(canvas, left, top, width, height, mPaint);
	}

	/**
	 * Every touch is consumed and parent interception is blocked even with panning off;
	 * AChartEngine's view hands touches on to View unless pan or zoom is enabled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mPinching = false;
			mScaleFired = false;
			mLeftLimitFired = false;
			mRightLimitFired = false;
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// 第二根手指按下：这次按下剩下的时间只判断捏合，不再拖动
				mPinching = true;
				mPinchStartDistance = spacing(event);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPinching) {
				if (event.getPointerCount() >= 2 && !mScaleFired && mPinchStartDistance > MIN_PINCH_DISTANCE) {
					float distance = spacing(event);
					if (distance < mPinchStartDistance * PINCH_IN_RATIO) {
						fireScale(0);
					} else if (distance > mPinchStartDistance * PINCH_OUT_RATIO) {
						fireScale(1);
					}
				}
			} else {
				float x = event.getX();
				float y = event.getY();
				pan(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			return true;
		default:
			// 抬起手指：下一次按下时重新开始
			return true;
		}
	}

	private float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private void fireScale(int state) {
		mScaleFired = true;
		List<ScaleListener> listeners = new ArrayList<ScaleListener>(mScaleListeners);
		for (ScaleListener listener : listeners) {
			listener.onScaleListener(state);
		}
	}

	private void fireOutPanLimit(int orient, double distance) {
		List<OutPanLimitListener> listeners = new ArrayList<OutPanLimitListener>(mOutPanLimitListeners);
		for (OutPanLimitListener listener : listeners) {
			listener.handleOutPanLimit(orient, distance);
		}
	}

	/**
	 * 手指移动 dx、dy 像素：内容跟着手指走，手指向右移动时看到更小的 x。
	 */
	private void pan(float dx, float dy) {
		double[] limits = mRenderer.getPanLimits();
		boolean changed = false;
		int outOrient = -1;
		double outDistance = 0;
		if (mRenderer.isPanXEnabled() && dx != 0) {
			double upp = mChart.getUnitsPerPixelX();
			if (upp > 0) {
				double[] range = mChart.getRangeX();
				double min = range[0];
				double max = range[1];
				double delta = -dx * upp;
				if (limits != null && limits.length >= 2) {
					if (delta < 0 && min + delta < limits[0]) {
						// 已到左界（或这一下会越过左界）：停在左界
						outDistance = limits[0] - (min + delta);
						delta = Math.min(0, limits[0] - min);
						if (!mLeftLimitFired) {
							mLeftLimitFired = true;
							outOrient = 0;
						}
					} else if (delta > 0 && max + delta > limits[1]) {
						outDistance = max + delta - limits[1];
						delta = Math.max(0, limits[1] - max);
						if (!mRightLimitFired) {
							mRightLimitFired = true;
							outOrient = 1;
						}
					}
				}
				if (delta != 0) {
					mRenderer.setXAxisMin(min + delta);
					mRenderer.setXAxisMax(max + delta);
					changed = true;
				}
			}
		}
		if (mRenderer.isPanYEnabled() && dy != 0) {
			double upp = mChart.getUnitsPerPixelY();
			if (upp > 0) {
				double[] range = mChart.getRangeY();
				double min = range[0];
				double max = range[1];
				// 手指向下移动时看到更大的 y
				double delta = dy * upp;
				if (limits != null && limits.length >= 4) {
					if (delta < 0 && min + delta < limits[2]) {
						delta = Math.min(0, limits[2] - min);
					} else if (delta > 0 && max + delta > limits[3]) {
						delta = Math.max(0, limits[3] - max);
					}
				}
				if (delta != 0) {
					mRenderer.setYAxisMin(min + delta);
					mRenderer.setYAxisMax(max + delta);
					changed = true;
				}
			}
		}
		if (changed) {
			invalidate();
		}
		if (outOrient >= 0) {
			fireOutPanLimit(outOrient, outDistance);
		}
	}
}
