package com.wt.calendarcard;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Month calendar: a title with previous / next month arrows, the week days and a
 * grid of the month's days. Tapping a day tells the OnDateSelectedListener
 * (month zero-based); it is also told when the selection marks are cleared.
 * Days after the maximum date are greyed, and the months after it can't be
 * shown.
 */
public class BtCalendarView extends LinearLayout {

	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五",
			"六" };
	private static final int COLOR_DAY = 0xFF333333;
	private static final int COLOR_LATE_DAY = 0xFFBBBBBB;

	/** the shown month, on its first day */
	private final Calendar shown = Calendar.getInstance();
	private boolean hasMax;
	private int maxYear, maxMonth, maxDay;
	private TextView title;
	private TextView next;
	private TextView[] cells;
	private OnDateSelectedListener listener;

	private final View.OnClickListener dayClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Integer day = (Integer) v.getTag();
			if (day != null && listener != null) {
				listener.onDateSelected(shown.get(Calendar.YEAR),
						shown.get(Calendar.MONTH), day, v);
			}
		}
	};

	public BtCalendarView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		shown.set(Calendar.DAY_OF_MONTH, 1);
	}

	/** The last selectable day (month zero-based); its month is shown. */
	public void setMaxDate(int year, int month, int day) {
		hasMax = true;
		maxYear = year;
		maxMonth = month;
		maxDay = day;
		shown.clear();
		shown.set(year, month, 1);
		if (cells != null) {
			fill();
			clear();
		}
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	/** Builds the title, week day row and day grid. */
	public void initializeAsGrid() {
		removeAllViews();
		LinearLayout header = new LinearLayout(getContext());
		TextView prev = newCell("<", 16);
		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.add(Calendar.MONTH, -1);
				fill();
				clear();
			}
		});
		title = newCell("", 16);
		next = newCell(">", 16);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.add(Calendar.MONTH, 1);
				fill();
				clear();
			}
		});
		header.addView(prev, new LayoutParams(0, dp(44), 1));
		header.addView(title, new LayoutParams(0, dp(44), 5));
		header.addView(next, new LayoutParams(0, dp(44), 1));
		addView(header);
		LinearLayout week = new LinearLayout(getContext());
		for (String name : WEEK_DAYS) {
			week.addView(newCell(name, 13), new LayoutParams(0, dp(28), 1));
		}
		addView(week);
		cells = new TextView[42];
		for (int row = 0; row < 6; row++) {
			LinearLayout line = new LinearLayout(getContext());
			for (int col = 0; col < 7; col++) {
				TextView cell = newCell("", 15);
				cell.setOnClickListener(dayClick);
				cells[row * 7 + col] = cell;
				line.addView(cell, new LayoutParams(0, dp(40), 1));
			}
			addView(line);
		}
		fill();
	}

	/** Takes the selection mark (background) off every day and tells the listener. */
	public void clear() {
		if (cells != null) {
			for (TextView cell : cells) {
				cell.setBackgroundResource(0);
			}
		}
		if (listener != null) {
			listener.clear();
		}
	}

	private TextView newCell(String text, int sp) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
		view.setTextColor(COLOR_DAY);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Fills the grid with the shown month. */
	private void fill() {
		int year = shown.get(Calendar.YEAR);
		int month = shown.get(Calendar.MONTH);
		title.setText(year + "年" + (month + 1) + "月");
		int offset = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			TextView cell = cells[i];
			int day = i - offset + 1;
			if (day >= 1 && day <= days) {
				cell.setText(String.valueOf(day));
				cell.setTag(day);
				cell.setEnabled(true);
				cell.setTextColor(isAfterMax(year, month, day) ? COLOR_LATE_DAY
						: COLOR_DAY);
			} else {
				cell.setText("");
				cell.setTag(null);
				cell.setEnabled(false);
			}
		}
		boolean canGoOn = !hasMax || year < maxYear
				|| (year == maxYear && month < maxMonth);
		next.setEnabled(canGoOn);
		next.setTextColor(canGoOn ? COLOR_DAY : COLOR_LATE_DAY);
	}

	private boolean isAfterMax(int year, int month, int day) {
		if (!hasMax) {
			return false;
		}
		if (year != maxYear) {
			return year > maxYear;
		}
		if (month != maxMonth) {
			return month > maxMonth;
		}
		return day > maxDay;
	}
}
