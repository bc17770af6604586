// Stand-in for net.simonvt.numberpicker.NumberPicker (SimonVT's backport of the Android NumberPicker,
// plus the two switches this app's copy added: addNumberPickerMove and setDuplicateNum).
// Built on the platform android.widget.NumberPicker; only the members the app calls are added.
package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NumberPicker extends android.widget.NumberPicker {

	/** 值改变监听，回调参数是本类（同 simonvt 库的接口） */
	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	/** 一屏显示的条目数（平台 NumberPicker 固定显示 3 条） */
	private static final int SELECTOR_WHEEL_ITEM_COUNT = 3;

	private boolean canMove = true;        //是否允许手指滑动选择

	public NumberPicker(Context context) {
		super(context);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnValueChangedListener(final OnValueChangeListener listener) {
		super.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onValueChange(NumberPicker.this, oldVal, newVal);
			}
		});
	}

	/**
	 * 是否允许滑动选择；false 时吞掉触摸事件，数值不能被拨动
	 */
	public void addNumberPickerMove(boolean move) {
		canMove = move;
	}

	/**
	 * true：不循环滚动（首尾数字不重复出现）；false：按平台默认循环。平台 NumberPicker 之后改范围时仍记着这个选择
	 */
	public void setDuplicateNum(boolean noDuplicate) {
		setWrapSelectorWheel(!noDuplicate);
	}

	/**
	 * 一个条目的高度（像素），未测量时为 0
	 */
	public int getItemHeight() {
		return getMeasuredHeight() / SELECTOR_WHEEL_ITEM_COUNT;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canMove) {
			return true;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canMove) {
			return true;
		}
		return super.onTouchEvent(event);
	}
}
