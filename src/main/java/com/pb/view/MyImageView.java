/*
 * An ImageView that paints a white text caption over the lower part of its image, centred
 * horizontally. setText stores the caption and asks for a redraw. onDraw draws the image first and
 * then the caption on top, and skips the caption when it is null or empty.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * 首页房间图片:在图片下方居中画出房间名称
 */
public class MyImageView extends ImageView {

	private String text;
	private Paint textPaint;

	public MyImageView(Context context) {
		super(context);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// 18sp is converted to pixels, so the caption follows the user's font scale.
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		// 加一点阴影,浅色图片上也能看清文字
		textPaint.setShadowLayer(2, 1, 1, Color.DKGRAY);
	}

	/**
	 * 设置房间名称,null 时不画文字
	 */
	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public String getText() {
		return text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (text == null || text.length() == 0) {
			return;
		}
		float x = getWidth() / 2f;
		// 文字基线放在离底部 1/5 高度处
		float y = getHeight() - getHeight() / 5f;
		canvas.drawText(text, x, y, textPaint);
	}
}
