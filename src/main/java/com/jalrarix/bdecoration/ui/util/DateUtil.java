/*
 * Small time helpers that mix seconds and milliseconds, so check the unit each one takes.
 */
package com.jalrarix.bdecoration.ui.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Whether two times, in seconds, fall on the same calendar day.
	 */
	public static boolean isTheSameDay(long sec1, long sec2) {
		Calendar c1 = Calendar.getInstance();
		// Seconds become milliseconds; the day is judged as year plus day of year in the default
		// time zone.
		c1.setTimeInMillis(sec1 * 1000L);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(sec2 * 1000L);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Whole minutes between two times in seconds, whichever comes first.
	 */
	public static long getBetweenMin(long sec1, long sec2) {
		// Integer division truncates: 150 s apart gives 2, and 59 s gives 0.
		return Math.abs(sec2 - sec1) / 60;
	}

	/**
	 * A time in milliseconds as "yyyy-MM-dd HH:mm".
	 */
	public static String toDateAndTimeNoSec(long millis) {
		// Formats in the default time zone; a new formatter each call avoids sharing one across
		// threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
