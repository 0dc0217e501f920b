package com.jalrarix.core.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times are in seconds since the epoch. */
public class TimeUtil {

	/** The parsed date, or null when s does not match pattern. */
	public static Date parseDate(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Whole days from t1 to t2 (seconds). */
	public static long getBetweenDays(long t1, long t2) {
		return (t2 - t1) / (24 * 3600);
	}

	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000L;
	}

	public static String toDateWithFormat(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time * 1000L));
	}
}
