/*
 * A two-thumb bar whose reported values are the screen positions rounded to whole numbers, with
 * labels that add a percent sign; the thumbs start at the two ends.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 湿度范围滑动条：两个滑块，屏幕值0~100就是湿度百分比。
 */
public class SeekBarPressureTow extends RangeSeekBar<SeekBarPressureTow> {

	public interface OnSeekBarChangeListener2 extends Listener<SeekBarPressureTow> {
	}

	public SeekBarPressureTow(Context context) {
		this(context, null);
	}

	public SeekBarPressureTow(Context context, AttributeSet attrs) {
		super(context, attrs, true, Color.rgb(0x3F, 0x83, 0xFF));
		setScreenLow(0);
		setScreenHigh(100);
	}

	/** 设置湿度上限滑块位置（0~100） */
	public void setDefaultScreenHigh(double screen) {
		setScreenHigh(screen);
	}

	/** 设置湿度下限滑块位置（0~100） */
	public void setDefaultScreenLow(double screen) {
		setScreenLow(screen);
	}

	@Override
	double toValue(double screen, boolean high) {
		// 42.5 rounds up to 43, for both the callback and the label.
		return Math.round(screen);
	}

	@Override
	String label(double screen, boolean high) {
		// The cast drops the ".0" that printing a double would add.
		return (long) toValue(screen, high) + "%";
	}
}
