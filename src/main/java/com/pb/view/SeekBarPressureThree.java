/*
 * A single-thumb bar that reports PM2.5 values. atDefault is set by setDefaultScreenHigh and
 * cleared by onUserMove once the user drags, and it decides whether toValue may use the Integer
 * tag to recover the exact value.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * PM2.5滑动条：一个滑块，屏幕值0~100对应PM2.5值0~150（屏幕值 = PM × 2 / 3）。
 * 调用者用setTag(PM % 3)记下整除丢掉的余数；滑块没被拖动前，上报值按这个余数还原为原来的PM值，
 * 例如屏幕值33、tag 2 还原为50。拖动后上报 屏幕值 × 1.5 取整。
 */
public class SeekBarPressureThree extends RangeSeekBar<SeekBarPressureThree> {

	/** PM2.5最大值 */
	private static final double PM_MAX = 150;

	public interface OnSeekBarChangeListener3 extends Listener<SeekBarPressureThree> {
	}

	/** 滑块还在setDefaultScreenHigh设置的位置上（未被拖动） */
	private boolean atDefault = false;

	public SeekBarPressureThree(Context context) {
		this(context, null);
	}

	public SeekBarPressureThree(Context context, AttributeSet attrs) {
		super(context, attrs, false, Color.rgb(0x5A, 0xC1, 0x01));
		setScreenHigh(0);
	}

	/** 设置滑块位置（0~100） */
	public void setDefaultScreenHigh(double screen) {
		setScreenHigh(screen);
		atDefault = true;
	}

	@Override
	public void setTag(Object tag) {
		// The label depends on the tag, so a new tag forces a redraw.
		super.setTag(tag);
		invalidate();
	}

	@Override
	void onUserMove() {
		atDefault = false;
	}

	@Override
	double toValue(double screen, boolean high) {
		Object tag = getTag();
		if (atDefault && tag instanceof Integer && screen == Math.floor(screen)) {
			// 找出 pm*2/3 == screen 且 pm%3 == tag 的PM值
			int pos = (int) screen;
			int rest = (Integer) tag;
			// Candidates with the same remainder differ by 3, so at most one of these three
			// matches; pos 34 with tag 1 rejects 51 and returns 52.
			for (int pm = pos * 3 / 2; pm <= pos * 3 / 2 + 2; pm++) {
				if (pm * 2 / 3 == pos && pm % 3 == rest) {
					return pm;
				}
			}
		}
		// With no match, a tag that is not an Integer, or after a drag, the value is screen × 1.5
		// rounded; 34 gives 51.
		return Math.round(screen * PM_MAX / MAX);
	}

	@Override
	String label(double screen, boolean high) {
		return String.valueOf((long) toValue(screen, high));
	}
}
