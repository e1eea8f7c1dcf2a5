package com.ralvavia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

/**
 * Line chart of one or more series of values, one point per bottom label at a
 * fixed spacing, so the chart grows wider with the data and is meant to sit in
 * a horizontal scroll view, which is scrolled to the newest (rightmost) point.
 */
public class LineChart extends View {

	private static final int[] LINE_COLORS = { 0xFF2DA8E8, 0xFFFF8A3D,
			0xFF4CAF50 };
	/** setShowPopup value that shows the value of every point */
	private static final int SHOW_POPUPS_ALL = 1;

	private ArrayList<String> bottomTextList = new ArrayList<String>();
	private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<ArrayList<Integer>>();
	private boolean drawDotLine = true;
	private int showPopup;
	private HorizontalScrollView scrollView;
	private boolean scrollToEnd;

	private final float density;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint popupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF popupRect = new RectF();

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setStrokeWidth(2 * density);
		gridPaint.setColor(0xFFDDDDDD);
		gridPaint.setStrokeWidth(1);
		textPaint.setColor(0xFF666666);
		textPaint.setTextSize(12 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** false draws the points without the lines between them */
	public void setDrawDotLine(boolean drawDotLine) {
		this.drawDotLine = drawDotLine;
		invalidate();
	}

	/** 1 shows each point's value above it; any other value shows none */
	public void setShowPopup(int showPopup) {
		this.showPopup = showPopup;
		invalidate();
	}

	/** The labels under the points, one per point. */
	public void setBottomTextList(ArrayList<String> bottomTextList) {
		this.bottomTextList = bottomTextList;
		requestLayout();
		invalidate();
	}

	/**
	 * The series to draw; scrollView, the view holding this chart, is scrolled to
	 * the last point once the chart is laid out.
	 */
	public void setDataList(ArrayList<ArrayList<Integer>> dataLists,
			HorizontalScrollView scrollView) {
		this.dataLists = dataLists;
		this.scrollView = scrollView;
		scrollToEnd = true;
		requestLayout();
		invalidate();
	}

	private int pointCount() {
		int count = bottomTextList.size();
		for (ArrayList<Integer> list : dataLists) {
			count = Math.max(count, list.size());
		}
		return count;
	}

	private float step() {
		return 56 * density;
	}

	private float sideMargin() {
		return 28 * density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int points = pointCount();
		int wanted = (int) (getPaddingLeft() + getPaddingRight() + 2
				* sideMargin() + step() * Math.max(points - 1, 0));
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec
				.getSize(widthMeasureSpec) : wanted;
		int height = resolveSize((int) (200 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (scrollToEnd && scrollView != null) {
			scrollToEnd = false;
			final HorizontalScrollView scroll = scrollView;
			scroll.post(new Runnable() {
				@Override
				public void run() {
					scroll.scrollTo(getWidth(), 0);
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textHeight = textPaint.getTextSize();
		float chartTop = getPaddingTop() + textHeight * 2 + 8 * density;
		float chartBottom = getHeight() - getPaddingBottom() - textHeight - 12
				* density;
		if (chartBottom <= chartTop) {
			return;
		}
		int max = 1;
		for (ArrayList<Integer> list : dataLists) {
			for (Integer value : list) {
				max = Math.max(max, value);
			}
		}
		for (int i = 0; i <= 4; i++) {
			float y = chartBottom - (chartBottom - chartTop) * i / 4;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(),
					y, gridPaint);
		}
		float x0 = getPaddingLeft() + sideMargin();
		for (int i = 0; i < bottomTextList.size(); i++) {
			canvas.drawText(bottomTextList.get(i), x0 + step() * i,
					getHeight() - getPaddingBottom() - 4 * density, textPaint);
		}
		float dotRadius = 4 * density;
		for (int s = 0; s < dataLists.size(); s++) {
			ArrayList<Integer> list = dataLists.get(s);
			linePaint.setColor(LINE_COLORS[s % LINE_COLORS.length]);
			float lastX = 0, lastY = 0;
			for (int i = 0; i < list.size(); i++) {
				float x = x0 + step() * i;
				float y = chartBottom - (chartBottom - chartTop) * list.get(i)
						/ max;
				if (drawDotLine && i > 0) {
					canvas.drawLine(lastX, lastY, x, y, linePaint);
				}
				canvas.drawCircle(x, y, dotRadius, linePaint);
				if (showPopup == SHOW_POPUPS_ALL) {
					drawPopup(canvas, String.valueOf(list.get(i)), x, y
							- dotRadius - 4 * density, linePaint.getColor());
				}
				lastX = x;
				lastY = y;
			}
		}
	}

	/** The value in a small filled box whose bottom centre is (x, bottom). */
	private void drawPopup(Canvas canvas, String text, float x, float bottom,
			int color) {
		float pad = 4 * density;
		float halfWidth = textPaint.measureText(text) / 2 + pad;
		float height = textPaint.getTextSize() + pad * 2;
		popupRect.set(x - halfWidth, bottom - height, x + halfWidth, bottom);
		popupPaint.setColor(color);
		canvas.drawRoundRect(popupRect, pad, pad, popupPaint);
		int oldColor = textPaint.getColor();
		textPaint.setColor(0xFFFFFFFF);
		canvas.drawText(text, x, bottom - pad - textPaint.descent(), textPaint);
		textPaint.setColor(oldColor);
	}
}
