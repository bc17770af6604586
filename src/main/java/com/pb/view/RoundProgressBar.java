/*
 * Draws a grey ring with a coloured arc and a centred percentage, all following a progress value.
 * Every size derives from the smaller side of the view, so the ring fits any aspect ratio and
 * stays centred.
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
 * 圆形进度条：灰色底环 + 按进度画的彩色圆弧，中间显示百分比。
 * setProgress 可以在子线程调用（用 postInvalidate 重绘），超出 0~100 的值按边界显示。
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	/**
	 * volatile so a value written on another thread is seen by onDraw on the UI thread.
	 */
	private volatile int progress;

	private int roundColor = Color.parseColor("#DDDDDD");      //底环颜色
	private int progressColor = Color.parseColor("#2FB3E8");   //进度圆弧颜色
	private int textColor = Color.parseColor("#2FB3E8");       //中间百分比文字颜色

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置进度（0~100），线程安全
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > MAX) {
			progress = MAX;
		}
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height);
		// Nothing is drawn before layout gives the view a size.
		if (size <= 0) {
			return;
		}
		float roundWidth = size / 15f;
		// The stroke is centred on the radius: size 300 gives a stroke of 20 and a radius of 130,
		// so the ring's outer edge is at 140, 10 px inside the bounds.
		float radius = size / 2f - roundWidth;
		float cx = width / 2f;
		float cy = height / 2f;

		//底环
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);

		//进度圆弧，从正上方顺时针
		paint.setColor(progressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// The sweep is 3.6 degrees per percent, starting at 12 o'clock; 25 gives 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

		//百分比
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(size / 6f);
		String text = progress + "%";
		float textWidth = paint.measureText(text);
		// Moving left by half the text width centres it horizontally; a baseline a third of the
		// text size below centre roughly centres the digits vertically.
		canvas.drawText(text, cx - textWidth / 2, cy + paint.getTextSize() / 3, paint);
	}
}
