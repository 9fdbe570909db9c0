/*
 * Wraps the library picker so that it remembers the first month passed to init; getmTodayIndex
 * turns today's date into a list position from that alone. init must run before the index means
 * anything.
 */
package com.pingan.fcs.common.timessquare;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The served times-square calendar (one list row per month from the first date's month) with the
 * row of today's month, which the date picker's "today" button scrolls to.
 */
public class CalendarPickerView extends com.squareup.timessquare.CalendarPickerView {

	private Calendar firstMonth;

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public FluentInitializer init(Date minDate, Date maxDate, Locale locale) {
		FluentInitializer initializer = super.init(minDate, maxDate, locale);
		firstMonth = Calendar.getInstance(locale);
		firstMonth.setTime(minDate);
		return initializer;
	}

	/** The list position of today's month, kept within the months shown; 0 before init. */
	public int getmTodayIndex() {
		if (firstMonth == null || getAdapter() == null) {
			return 0;
		}
		Calendar today = Calendar.getInstance();
		// Counts whole months between the two, e.g. a first month of November and today in
		// February of the next year give 12 + 1 - 10 = 3. A today before the first month or past
		// the last is clamped to the first or last row.
		int index = (today.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
				+ today.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
		return Math.max(0, Math.min(getAdapter().getCount() - 1, index));
	}
}
