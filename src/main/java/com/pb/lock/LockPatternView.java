/*
 * Custom view that turns touches on a 3x3 grid into an ordered list of Cell objects and draws
 * circles and connecting lines for it. Touch handling fills mPattern and the mPatternDrawLookup
 * grid together, and it reports to an OnPatternListener at the start, for each added cell, on
 * clear and on finger-up, always passing a copy of the list. The owner sets DisplayMode to change
 * the color and calls clearPattern to reset; while the view is disabled, touches are ignored.
 * Measurement keeps the view square unless a dimension is fixed.
 */
package com.pb.lock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码控件：手指按下、滑过格子、抬起后回调选中的格子
 */
public class LockPatternView extends View
{
	private static final int COLOR_NORMAL = Color.parseColor("#BBBBBB");
	private static final int COLOR_CORRECT = Color.parseColor("#3FB838");
	private static final int COLOR_WRONG = Color.parseColor("#E53935");

	/**
	 * 九宫格中的一个格子，row和column都在0~2之间
	 */
	public static class Cell
	{
		/**
		 * The static block creates all nine cells once, so Cell.of returns shared instances and
		 * cells can be compared by identity.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static
		{
			for (int i = 0; i < 3; i++)
			{
				for (int j = 0; j < 3; j++)
				{
					sCells[i][j] = new Cell(i, j);
				}
			}
		}
		private final int row;
		private final int column;

		private Cell(int row, int column)
		{
			this.row = row;
			this.column = column;
		}

		public int getRow()
		{
			return row;
		}

		public int getColumn()
		{
			return column;
		}

		/**
		 * row and column must be between 0 and 2; other values throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column)
		{
			return sCells[row][column];
		}
	}

	/**
	 * 显示模式：Correct为绿色，Wrong为红色
	 */
	public enum DisplayMode
	{
		Correct, Wrong
	}

	/**
	 * 绘制过程的回调
	 */
	public interface OnPatternListener
	{
		/**
		 * Called when the first cell of a new drawing is hit, whether on the down or on a later
		 * move.
		 */
		void onPatternStart();

		/**
		 * Called on ACTION_CANCEL during a drawing, or on a down that misses every cell while a
		 * drawing is still marked in progress.
		 */
		void onPatternCleared();

		/**
		 * Called for every cell added, filled-in middle cells included, with a copy of the pattern
		 * so far.
		 */
		void onPatternCellAdded(List<Cell> pattern);

		/**
		 * Called on finger-up with a copy of the pattern, and only if at least one cell was hit.
		 */
		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Capacity is 9 because each cell can be used at most once.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors mPattern as a [row][column] grid for fast already-used checks and for choosing which
	 * circles are filled.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	/**
	 * Last touch point, the end of the line drawn from the last cell to the finger.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = true;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context)
	{
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener)
	{
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled)
	{
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode)
	{
		// Changes only the color; the next down or clearPattern sets it back to Correct.
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * 清除已绘制的图案
	 */
	public void clearPattern()
	{
		mPattern.clear();
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				mPatternDrawLookup[i][j] = false;
			}
		}
		// Does not notify the listener and leaves mPatternInProgress as it is.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		// The default size when unconstrained is 300dp, for example 600 px at density 2.
		int def = (int) (300 * getResources().getDisplayMetrics().density);
		int w = wMode == MeasureSpec.UNSPECIFIED ? def : MeasureSpec.getSize(widthMeasureSpec);
		int h = hMode == MeasureSpec.UNSPECIFIED ? def : MeasureSpec.getSize(heightMeasureSpec);
		// 非固定尺寸时保持正方形
		if (wMode != MeasureSpec.EXACTLY && hMode != MeasureSpec.EXACTLY)
		{
			// With neither side fixed both take the smaller size, so AT_MOST 1080x1500 gives
			// 1080x1080.
			int s = Math.min(w, h);
			w = s;
			h = s;
		}
		else if (hMode != MeasureSpec.EXACTLY)
		{
			// With only the width fixed, the height shrinks to at most the width.
			h = Math.min(h, w);
		}
		else if (wMode != MeasureSpec.EXACTLY)
		{
			// With only the height fixed, the width shrinks to at most the height.
			w = Math.min(w, h);
		}
		setMeasuredDimension(w, h);
	}

	private float cellWidth()
	{
		// Cells split the padded area into thirds, so the cells are not square when the view is
		// not.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight()
	{
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerXForColumn(int column)
	{
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerYForRow(int row)
	{
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	// 命中范围：格子中心上下左右各约三分之一格；start为内边距，size为格子宽或高
	private static int getHit(float pos, float start, float size)
	{
		for (int i = 0; i < 3; i++)
		{
			// A hit must lie within size/3 of a center. With start 0 and size 300 the centers are
			// 150, 450 and 750: pos 200 returns 0, and pos 300 is 150 from both neighbours and
			// returns -1.
			if (Math.abs(pos - (start + size * (i + 0.5f))) <= size / 3f)
			{
				return i;
			}
		}
		return -1;
	}

	private Cell checkForNewHit(float x, float y)
	{
		int row = getHit(y, getPaddingTop(), cellHeight());
		int column = getHit(x, getPaddingLeft(), cellWidth());
		// Returns null for the gaps between cells and for cells already in the pattern, so each
		// cell is added at most once.
		if (row < 0 || column < 0 || mPatternDrawLookup[row][column])
		{
			return null;
		}
		return Cell.of(row, column);
	}

	/**
	 * 把新命中的格子加入图案；跨过中间未选中的格子时把中间格子也加入
	 */
	private void addHit(Cell cell)
	{
		// From (0,0) to (0,2), fillInColumn becomes 1 and (0,1) is added first; (0,0) to (2,2)
		// fills in (1,1); (0,0) to (2,1) has |dColumn| 1, so nothing is filled in.
		if (!mPattern.isEmpty())
		{
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			int fillInRow = last.row;
			int fillInColumn = last.column;
			if (Math.abs(dRow) == 2 && Math.abs(dColumn) != 1)
			{
				fillInRow = last.row + (dRow > 0 ? 1 : -1);
			}
			if (Math.abs(dColumn) == 2 && Math.abs(dRow) != 1)
			{
				fillInColumn = last.column + (dColumn > 0 ? 1 : -1);
			}
			// A middle cell that is already used is skipped, so no cell appears twice.
			if ((fillInRow != last.row || fillInColumn != last.column)
					&& !mPatternDrawLookup[fillInRow][fillInColumn])
			{
				addCellToPattern(Cell.of(fillInRow, fillInColumn));
			}
		}
		addCellToPattern(cell);
		if (mEnableHapticFeedback)
		{
			// The flags make the feedback ignore the view's and the system's haptic settings, and
			// it depends only on mEnableHapticFeedback.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	private void addCellToPattern(Cell cell)
	{
		// The lookup and the list are updated together, and onDraw and checkForNewHit depend on
		// them matching.
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null)
		{
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled view consumes no touches; CreateGesturePasswordActivity disables it while its
		// request runs.
		if (!isEnabled())
		{
			return false;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				handleActionDown(event);
				return true;
			case MotionEvent.ACTION_MOVE:
				handleActionMove(event);
				return true;
			case MotionEvent.ACTION_UP:
				handleActionUp();
				return true;
			case MotionEvent.ACTION_CANCEL:
				// A cancel during a drawing clears the grid and reports onPatternCleared;
				// otherwise it is consumed with no other effect.
				if (mPatternInProgress)
				{
					mPatternInProgress = false;
					clearPattern();
					if (mOnPatternListener != null)
					{
						mOnPatternListener.onPatternCleared();
					}
				}
				return true;
		}
		return false;
	}

	private void handleActionDown(MotionEvent event)
	{
		// Every down starts from an empty grid, so a previous pattern and its Wrong color are
		// dropped before the hit test.
		clearPattern();
		float x = event.getX();
		float y = event.getY();
		Cell hit = checkForNewHit(x, y);
		if (hit != null)
		{
			mPatternInProgress = true;
			mPatternDisplayMode = DisplayMode.Correct;
			if (mOnPatternListener != null)
			{
				mOnPatternListener.onPatternStart();
			}
			addHit(hit);
		}
		else if (mPatternInProgress)
		{
			// A down outside every cell ends a drawing that was still marked in progress.
			mPatternInProgress = false;
			if (mOnPatternListener != null)
			{
				mOnPatternListener.onPatternCleared();
			}
		}
		// The touch point is kept even without a hit, so the trailing line starts right once a
		// cell is reached.
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
	}

	private void handleActionMove(MotionEvent event)
	{
		int historySize = event.getHistorySize();
		// Historical samples batched into this event are checked in order before the current
		// point, so a fast swipe still hits every cell it crosses.
		for (int i = 0; i < historySize + 1; i++)
		{
			float x = i < historySize ? event.getHistoricalX(i) : event.getX();
			float y = i < historySize ? event.getHistoricalY(i) : event.getY();
			Cell hit = checkForNewHit(x, y);
			if (hit != null)
			{
				// A drawing can also begin on a move when the down missed every cell.
				if (!mPatternInProgress)
				{
					mPatternInProgress = true;
					mPatternDisplayMode = DisplayMode.Correct;
					if (mOnPatternListener != null)
					{
						mOnPatternListener.onPatternStart();
					}
				}
				addHit(hit);
			}
			mInProgressX = x;
			mInProgressY = y;
		}
		invalidate();
	}

	private void handleActionUp()
	{
		// A tap or swipe that hit no cell sends no callback.
		if (!mPattern.isEmpty())
		{
			mPatternInProgress = false;
			if (mOnPatternListener != null)
			{
				mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float w = cellWidth();
		float h = cellHeight();
		// The radius is a third of the smaller cell side; 200x200 cells give a radius of about
		// 66.7 and a stroke of 6.67, and the 2 px floor applies only below radius 20.
		float radius = Math.min(w, h) / 3f;
		int color = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		float stroke = Math.max(2f, radius / 10f);

		// 选中格子之间的连线
		if (!mPattern.isEmpty())
		{
			mPathPaint.setColor(color);
			// Lines are twice the circle stroke and partly transparent.
			mPathPaint.setStrokeWidth(stroke * 2);
			mPathPaint.setAlpha(160);
			for (int i = 1; i < mPattern.size(); i++)
			{
				Cell a = mPattern.get(i - 1);
				Cell b = mPattern.get(i);
				canvas.drawLine(centerXForColumn(a.column), centerYForRow(a.row),
						centerXForColumn(b.column), centerYForRow(b.row), mPathPaint);
			}
			// The line to the finger is drawn only while a drawing is in progress; after finger-up
			// only the joined cells remain.
			if (mPatternInProgress)
			{
				Cell last = mPattern.get(mPattern.size() - 1);
				canvas.drawLine(centerXForColumn(last.column), centerYForRow(last.row),
						mInProgressX, mInProgressY, mPathPaint);
			}
		}

		// 九个圆圈
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
			{
				float cx = centerXForColumn(j);
				float cy = centerYForRow(i);
				boolean chosen = mPatternDrawLookup[i][j];
				mCirclePaint.setStyle(Paint.Style.STROKE);
				mCirclePaint.setStrokeWidth(stroke);
				// Unused circles take the neutral color, and chosen ones take the mode color plus
				// a filled dot a third of the radius.
				mCirclePaint.setColor(chosen ? color : COLOR_NORMAL);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				if (chosen)
				{
					mCirclePaint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(cx, cy, radius / 3f, mCirclePaint);
				}
			}
		}
	}
}
