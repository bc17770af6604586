/*
 * Positions live only as screen values. Every path from touch to callback goes through
 * setScreenLow or setScreenHigh, which clamp and order the values, and then through
 * reportProgress, which converts them with the subclass's toValue. Drawing maps screen values to x
 * along a track inset by one thumb radius, and touch maps x back with xToScreen. pressedThumb and
 * downX hold the gesture's state: they are set on down and cleared on up or cancel.
 */
package com.pb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * 模式设置页滑动条的公共部分（SeekBarPressureOne/Tow/Three/Four）。
 * 滑块位置以"屏幕值"0~100表示，子类负责把屏幕值换算成上报给监听的数值和显示的文字。
 * 双滑块时有低、高两个滑块（低不会超过高）；单滑块时只有高滑块，进度从0画到高滑块。
 * 触摸：按下时回调before并上报一次当前值，拖动时滑块跟随手指并上报，抬起时回调after。
 * T是子类自己，监听回调时把它传给监听者。
 */
abstract class RangeSeekBar<T extends RangeSeekBar<T>> extends View {

	/** 各子类的OnSeekBarChangeListenerN都继承这个接口 */
	interface Listener<T> {
		void onProgressChanged(T seekBar, double progressLow, double progressHigh);

		/** 手指按下 */
		void onProgressBefore(T seekBar);

		/** 手指抬起 */
		void onProgressAfter(T seekBar);
	}

	static final double MIN = 0;
	static final double MAX = 100;

	private static final int THUMB_NONE = 0;
	private static final int THUMB_LOW = 1;
	private static final int THUMB_HIGH = 2;
	/** 两个滑块重叠时，等第一次移动的方向再决定拖哪个 */
	private static final int THUMB_UNDECIDED = 3;

	private final boolean twoThumbs;
	private final int activeColor;

	private double screenLow = MIN;
	private double screenHigh = MAX;

	private Listener<T> listener;

	private int pressedThumb = THUMB_NONE;
	private float downX;
	/**
	 * The smallest drag, in pixels, that counts as a direction when overlapping thumbs have to be
	 * told apart.
	 */
	private int touchSlop;

	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float thumbRadius;
	private float trackHeight;

	RangeSeekBar(Context context, AttributeSet attrs, boolean twoThumbs, int activeColor) {
		super(context, attrs);
		this.twoThumbs = twoThumbs;
		this.activeColor = activeColor;
		float density = context.getResources().getDisplayMetrics().density;
		float scaled = context.getResources().getDisplayMetrics().scaledDensity;
		thumbRadius = 10 * density;
		trackHeight = 4 * density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextSize(12 * scaled);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		thumbPaint.setStyle(Paint.Style.FILL);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setStrokeCap(Paint.Cap.ROUND);
		trackPaint.setStrokeWidth(trackHeight);
	}

	// ---------------- 监听 ----------------

	public void setOnSeekBarChangeListener(Listener<T> listener) {
		this.listener = listener;
	}

	@SuppressWarnings("unchecked")
	private T self() {
		// The unchecked cast holds because every subclass names itself as T.
		return (T) this;
	}

	// ---------------- 子类实现 ----------------

	/** 屏幕值换算为上报值 */
	abstract double toValue(double screen, boolean high);

	/** 滑块上方显示的文字 */
	abstract String label(double screen, boolean high);

	/** 用户开始拖动滑块（子类可据此放弃初始值里的精确信息） */
	void onUserMove() {
	}

	// ---------------- 位置 ----------------

	double getScreenLow() {
		return screenLow;
	}

	double getScreenHigh() {
		return screenHigh;
	}

	void setScreenLow(double value) {
		screenLow = clamp(value);
		// This also applies with one thumb, where low is neither drawn nor reported.
		if (screenLow > screenHigh) {
			screenLow = screenHigh;
		}
		invalidate();
	}

	void setScreenHigh(double value) {
		screenHigh = clamp(value);
		// Low only holds high back when there are two thumbs; with one thumb high may move freely
		// down to 0.
		if (twoThumbs && screenHigh < screenLow) {
			screenHigh = screenLow;
		}
		invalidate();
	}

	private static double clamp(double value) {
		if (value < MIN) {
			return MIN;
		}
		if (value > MAX) {
			return MAX;
		}
		return value;
	}

	private void reportProgress() {
		// With one thumb the low value is always reported as 0.
		double low = twoThumbs ? toValue(screenLow, false) : 0;
		if (listener != null) {
			listener.onProgressChanged(self(), low, toValue(screenHigh, true));
		}
	}

	// ---------------- 尺寸和绘制 ----------------

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Room for a full thumb and two lines of text: a thumb radius of 20 and text of 24 px give
		// 88 px plus padding.
		int wantHeight = (int) (thumbRadius * 2 + textPaint.getTextSize() * 2)
				+ getPaddingTop() + getPaddingBottom();
		int wantWidth = (int) (thumbRadius * 20) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec),
				resolveSize(wantHeight, heightMeasureSpec));
	}

	private float trackLeft() {
		// The track is inset by a thumb radius on each side, so a thumb at 0 or 100 stays fully
		// inside the view.
		return getPaddingLeft() + thumbRadius;
	}

	private float trackRight() {
		return getWidth() - getPaddingRight() - thumbRadius;
	}

	private float screenToX(double screen) {
		// A linear map: width 440, no padding and radius 20 give a track from 20 to 420, and
		// screen 25 lands at x 120.
		return (float) (trackLeft() + (trackRight() - trackLeft()) * (screen - MIN) / (MAX - MIN));
	}

	private double xToScreen(float x) {
		float width = trackRight() - trackLeft();
		// A view narrower than two thumbs has a zero or negative track width; the minimum is
		// returned instead of dividing by it.
		if (width <= 0) {
			return MIN;
		}
		// A finger past either end is clamped, so dragging off the track pins the thumb at 0 or
		// 100.
		return clamp(MIN + (x - trackLeft()) / width * (MAX - MIN));
	}

	private float centerY() {
		// 文字在上，滑块在下
		return getHeight() - getPaddingBottom() - thumbRadius - 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = centerY();
		// With one thumb, the coloured range starts at the track's left end.
		float xLow = twoThumbs ? screenToX(screenLow) : trackLeft();
		float xHigh = screenToX(screenHigh);
		// 底线
		trackPaint.setColor(Color.LTGRAY);
		canvas.drawLine(trackLeft(), cy, trackRight(), cy, trackPaint);
		// 选中范围
		trackPaint.setColor(activeColor);
		canvas.drawLine(xLow, cy, xHigh, cy, trackPaint);
		// 滑块
		if (twoThumbs) {
			drawThumb(canvas, xLow, cy, pressedThumb == THUMB_LOW);
		}
		drawThumb(canvas, xHigh, cy, pressedThumb == THUMB_HIGH);
		// 数值
		float textY = cy - thumbRadius - textPaint.descent() - 2;
		if (twoThumbs) {
			String lowText = label(screenLow, false);
			String highText = label(screenHigh, true);
			float lowX = xLow;
			float highX = xHigh;
			// Each label is centred on its thumb, so half of each width plus 4 px keeps them
			// apart; two 30 px labels need 34 px, and thumbs 20 px apart push the labels out to
			// mid ± 17.
			float minGap = (textPaint.measureText(lowText) + textPaint.measureText(highText)) / 2 + 4;
			if (highX - lowX < minGap) {
				// 两个数值靠得太近时向两边错开
				float mid = (lowX + highX) / 2;
				lowX = mid - minGap / 2;
				highX = mid + minGap / 2;
			}
			canvas.drawText(lowText, lowX, textY, textPaint);
			canvas.drawText(highText, highX, textY, textPaint);
		} else {
			canvas.drawText(label(screenHigh, true), xHigh, textY, textPaint);
		}
	}

	private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
		thumbPaint.setColor(Color.WHITE);
		// A pressed thumb grows by 15%, and the coloured inner disc is 70% of the outer radius.
		canvas.drawCircle(x, y, pressed ? thumbRadius * 1.15f : thumbRadius, thumbPaint);
		thumbPaint.setColor(activeColor);
		canvas.drawCircle(x, y, (pressed ? thumbRadius * 1.15f : thumbRadius) * 0.7f, thumbPaint);
	}

	// ---------------- 触摸 ----------------

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Chosen once per gesture; later moves drag only this thumb.
			pressedThumb = chooseThumb(downX);
			setPressed(true);
			ViewParent parent = getParent();
			if (parent != null) {
				// 拖动时不让外层ScrollView抢走事件
				parent.requestDisallowInterceptTouchEvent(true);
			}
			if (listener != null) {
				listener.onProgressBefore(self());
			}
			// 只按下不拖动也能得到当前值
			reportProgress();
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// When the thumbs overlap, low cannot pass high and high cannot drop below low, so the
			// first drag beyond the touch slop decides: right drags high, left drags low.
			if (pressedThumb == THUMB_UNDECIDED) {
				float dx = event.getX() - downX;
				// Until the slop is exceeded, nothing moves and nothing is reported.
				if (Math.abs(dx) < touchSlop) {
					return true;
				}
				pressedThumb = dx > 0 ? THUMB_HIGH : THUMB_LOW;
			}
			moveThumb(event.getX());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressedThumb = THUMB_NONE;
			setPressed(false);
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			if (listener != null) {
				listener.onProgressAfter(self());
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private int chooseThumb(float x) {
		if (!twoThumbs) {
			return THUMB_HIGH;
		}
		float distLow = Math.abs(x - screenToX(screenLow));
		float distHigh = Math.abs(x - screenToX(screenHigh));
		// Equal positions leave the choice to the first drag direction.
		if (screenLow == screenHigh) {
			return THUMB_UNDECIDED;
		}
		// A tie in distance picks the high thumb.
		return distLow < distHigh ? THUMB_LOW : THUMB_HIGH;
	}

	private void moveThumb(float x) {
		double screen = xToScreen(x);
		if (pressedThumb == THUMB_LOW) {
			setScreenLow(screen);
		} else if (pressedThumb == THUMB_HIGH) {
			setScreenHigh(screen);
		} else {
			// With no thumb or an undecided one, nothing changes and nothing is reported.
			return;
		}
		// Runs before reportProgress, so a subclass can drop any state toValue relies on before
		// the new value is computed.
		onUserMove();
		reportProgress();
	}
}
