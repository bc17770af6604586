/*
 * A single-thumb bar that reports its screen position rounded to a whole number and labels it with
 * one of three grades, using the bands 0 to 33, 34 to 66 and 67 to 100.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * VOC滑动条：一个滑块，屏幕值0~100；上报的就是屏幕值。
 * 调用者松手后把滑块吸到0/50/100（优/良/差）。
 */
public class SeekBarPressureFour extends RangeSeekBar<SeekBarPressureFour> {

	public interface OnSeekBarChangeListener4 extends Listener<SeekBarPressureFour> {
	}

	public SeekBarPressureFour(Context context) {
		this(context, null);
	}

	public SeekBarPressureFour(Context context, AttributeSet attrs) {
		super(context, attrs, false, Color.rgb(0x96, 0x65, 0xFF));
		setScreenHigh(0);
	}

	/** 设置滑块初始位置（0~100） */
	public void setDefaultScreenHigh(double screen) {
		setScreenHigh(screen);
	}

	/** 移动滑块（0~100），不回调监听 */
	public void setProgressHigh(double screen) {
		// setScreenHigh never calls the listener, so this setter and setDefaultScreenHigh behave
		// the same.
		setScreenHigh(screen);
	}

	@Override
	double toValue(double screen, boolean high) {
		return Math.round(screen);
	}

	@Override
	String label(double screen, boolean high) {
		double value = toValue(screen, high);
		// The rounded value picks the grade: screen 33.4 rounds to 33 and gets the first grade,
		// while 33.6 rounds to 34 and gets the second.
		if (value <= 33) {
			return "优";
		} else if (value <= 66) {
			return "良";
		}
		return "差";
	}
}
