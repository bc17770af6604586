package com.pb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 温度范围滑动条：两个滑块，屏幕值0~100对应16~30℃。
 * 上报的progressLow/progressHigh是取整后的温度（℃）。
 */
public class SeekBarPressureOne extends RangeSeekBar {

	/** 最低温度 */
	private static final int TEMP_MIN = 16;
	/** 温度范围跨度（16~30） */
	private static final int TEMP_SPAN = 14;

	public interface OnSeekBarChangeListener1 {
		void onProgressChanged(SeekBarPressureOne seekBar, double progressLow, double progressHigh);

		/** 手指按下 */
		void onProgressBefore(SeekBarPressureOne seekBar);

		/** 手指抬起 */
		void onProgressAfter(SeekBarPressureOne seekBar);
	}

	private OnSeekBarChangeListener1 listener;

	public SeekBarPressureOne(Context context) {
		this(context, null);
	}

	public SeekBarPressureOne(Context context, AttributeSet attrs) {
		super(context, attrs, true, Color.rgb(0xFF, 0x7D, 0x00));
		setScreenLow(0);
		setScreenHigh(100);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener1 listener) {
		this.listener = listener;
	}

	/** 设置高温滑块位置，screen为0~100 */
	public void setDefaultScreenHigh(double screen) {
		setScreenHigh(screen);
	}

	/** 设置低温滑块位置，screen为0~100 */
	public void setDefaultScreenLow(double screen) {
		setScreenLow(screen);
	}

	@Override
	double toValue(double screen, boolean high) {
		return Math.round(TEMP_MIN + screen * TEMP_SPAN / MAX);
	}

	@Override
	String label(double screen, boolean high) {
		return (long) toValue(screen, high) + "℃";
	}

	@Override
	void notifyChanged(double valueLow, double valueHigh) {
		if (listener != null) {
			listener.onProgressChanged(this, valueLow, valueHigh);
		}
	}

	@Override
	void notifyBefore() {
		if (listener != null) {
			listener.onProgressBefore(this);
		}
	}

	@Override
	void notifyAfter() {
		if (listener != null) {
			listener.onProgressAfter(this);
		}
	}
}
