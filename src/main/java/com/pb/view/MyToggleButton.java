/*
 * A switch drawn as a rounded track with a white round knob. A tap reaches performClick, which
 * flips isOpen, redraws and tells the listener. setCurrentState changes the state with no
 * callback, so code can show a state it received without echoing it back.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义开关按钮。点击切换开关并通知监听者;setCurrentState 只改变显示,不通知监听者。
 */
public class MyToggleButton extends View {

	/**
	 * 开关监听:用户点击切换后回调,isOpen 为切换后的状态
	 */
	public interface MyToggleButtonListener {
		void onToggle(boolean isOpen);
	}

	private boolean isOpen = false;
	private MyToggleButtonListener listener;
	private Paint paint;
	private RectF rect;
	private int openColor = Color.parseColor("#FF4CD964");
	private int closeColor = Color.parseColor("#FFCCCCCC");

	public MyToggleButton(Context context) {
		super(context);
		init();
	}

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rect = new RectF();
		// Makes the view handle taps, so View's own touch handling ends in performClick.
		setClickable(true);
	}

	/**
	 * 设置当前状态(只刷新显示,不回调监听)
	 */
	public void setCurrentState(boolean open) {
		isOpen = open;
		invalidate();
	}

	public void setMyToggleButtonListener(MyToggleButtonListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// 用户点击:切换状态,再通知监听者
		isOpen = !isOpen;
		invalidate();
		if (listener != null) {
			listener.onToggle(isOpen);
		}
		// The toggle listener runs before super.performClick, so it is told before any ordinary
		// click listener.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp unless the parent's spec says otherwise, for example 104 by 56 px
		// at density 2.
		int w = resolveSize((int) (52 * density), widthMeasureSpec);
		int h = resolveSize((int) (28 * density), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		// 底部滑道
		paint.setColor(isOpen ? openColor : closeColor);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块:开在右边,关在左边
		paint.setColor(Color.WHITE);
		// The knob's centre sits one radius in from the chosen end, and the knob is drawn 2 px
		// smaller so a rim of the track shows around it.
		float cx = isOpen ? w - radius : radius;
		canvas.drawCircle(cx, radius, radius - 2, paint);
	}
}
