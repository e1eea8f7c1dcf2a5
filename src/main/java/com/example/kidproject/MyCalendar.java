/*
 * Draws a fixed 5-row by 7-column grid of the numbers 1 to 35, sized from the dimensions recorded
 * in onMeasure. The constructor fills the number list and builds the paints. onMeasure stores the
 * granted width and height. onDraw splits those into cells, shades the first cell and writes one
 * number per cell in row order. Touch input is passed straight to View.
 */
package com.example.kidproject;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MyCalendar extends View {
	
	/**
	 * Holds 1 to 35, one value per cell; onDraw reads 35 entries by index, so a shorter list would
	 * throw.
	 */
	ArrayList<Integer>list = new ArrayList<Integer>();

	private Paint paint;
	private Paint blue;
	private Paint line;
	private float density;
	private int mWidth = 0;
	private int mHeight = 0;

	public MyCalendar(Context context, AttributeSet attr) {
		super(context, attr);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Density converts the text size, stroke widths and the two-digit offset from dp to
		// pixels.
		density = dm.density;
		// 初始化画笔
		initPaint();
		
		for (int i = 1; i < 36; i++) {
			list.add(i);
		}

	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(15 * density);
		paint.setAntiAlias(true);// 去除锯齿
		paint.setStrokeWidth(0.5f * density);
		
		line = new Paint();
		line.setColor(0xffcdcdcd);
		line.setStrokeWidth(0.5f * density);
		
		blue = new Paint();
		blue.setColor(0xff70c3f2);
		blue.setAntiAlias(true);
		blue.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division happens before the float conversion, so a 703-pixel width gives cells
		// of 100 and leaves 3 pixels unused on the right.
		float baseWidth = mWidth / 7;
		float baseHeight = mHeight / 5;

		int count = 0;
		
		// The first cell is filled once, before any number, so its number is drawn on top.
		canvas.drawRect(baseWidth*0, baseHeight*0f, baseWidth*1, baseHeight*1, blue);
		// 5 行 7 列的日期格子
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 7; j++) {
				canvas.drawLine(0, i * baseHeight, mWidth, i * baseHeight, line);
				// Two-digit numbers move left by half the 15dp text size so they sit near the cell
				// centre like single digits; at density 2 that shift is 15 pixels.
				if (list.get(count)>=10) {
					canvas.drawText(String.valueOf(list.get(count)), baseWidth / 2f + j * baseWidth-15*density/2, baseHeight / 2f + i
							* baseHeight+baseHeight/10, paint);
				}else {
					canvas.drawText(String.valueOf(list.get(count)), baseWidth / 2f + j * baseWidth, baseHeight / 2f + i
							* baseHeight+baseHeight/9, paint);
				}
				
				count++;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		Log.e("获取高度", "宽度" + width + "高度" + height);
		mWidth = width;
		mHeight = height;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
