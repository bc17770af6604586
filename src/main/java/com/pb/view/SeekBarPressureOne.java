/*
 * A two-thumb bar whose reported values and labels are whole degrees from TEMP_MIN to TEMP_MIN +
 * TEMP_SPAN, mapped linearly from the 0 to 100 screen range.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 温度范围滑动条：两个滑块，屏幕值0~100对应16~30℃。
 * 上报的progressLow/progressHigh是取整后的温度（℃）。
 */
public class SeekBarPressureOne extends RangeSeekBar<SeekBarPressureOne> {

	/** 最低温度 */
	private static final int TEMP_MIN = 16;
	/** 温度范围跨度（16~30） */
	private static final int TEMP_SPAN = 14;

	public interface OnSeekBarChangeListener1 extends Listener<SeekBarPressureOne> {
	}

	public SeekBarPressureOne(Context context) {
		this(context, null);
	}

	public SeekBarPressureOne(Context context, AttributeSet attrs) {
		super(context, attrs, true, Color.rgb(0xFF, 0x7D, 0x00));
		setScreenLow(0);
		setScreenHigh(100);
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
		// Maps linearly and then rounds: screen 50 gives 23, and screen 25 gives 19.5, which
		// rounds up to 20.
		return Math.round(TEMP_MIN + screen * TEMP_SPAN / MAX);
	}

	@Override
	String label(double screen, boolean high) {
		// The cast drops the ".0" that printing a double would add.
		return (long) toValue(screen, high) + "℃";
	}
}
