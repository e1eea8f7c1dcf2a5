package com.wt.calendarcard;

import android.view.View;

/**
 * Listener of a BtCalendarView.
 */
public interface OnDateSelectedListener {
	/** A day was picked; month is zero-based (0 is January), item is the day's cell. */
	void onDateSelected(int year, int month, int day, View item);

	/** The selection marks were taken off (clear(), or another month shown). */
	void clear();
}
