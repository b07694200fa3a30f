/*
 * Five RollingFreq subclasses, each giving a period-name pattern, a truncate that moves a calendar
 * back to the start of its period, and a next that steps forward one period. RollingFreq chains
 * truncate and next to find the next roll time, and formats the truncated time to name the period.
 */
package com.zalrevan.engine.ais;

import java.util.Calendar;

/**
 * The rolling frequencies of the "rollingconfig/indexrollingfreq" codes 1h, 12h, 24h, w and m.
 */
public final class RollingFreqImpls {

	/**
	 * Only clears fields below the hour; subclasses set the hour, day or weekday themselves.
	 */
	private static void clearBelowHour(Calendar cal) {
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static class Hourly extends RollingFreq {
		public Hourly() {
			super("yyyyMMddHH");
		}

		protected void truncate(Calendar cal) {
			clearBelowHour(cal);
		}

		protected void next(Calendar cal) {
			cal.add(Calendar.HOUR_OF_DAY, 1);
		}
	}

	/**
	 * Periods start at 00:00 and 12:00.
	 */
	public static class HalfDaily extends RollingFreq {
		public HalfDaily() {
			// The hour is part of the name, so a day's two periods get different names, ending in
			// 00 and 12.
			super("yyyyMMddHH");
		}

		protected void truncate(Calendar cal) {
			clearBelowHour(cal);
			// For example, 13:45 becomes 12:00 and 11:59 becomes 00:00.
			cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 12);
		}

		protected void next(Calendar cal) {
			cal.add(Calendar.HOUR_OF_DAY, 12);
		}
	}

	public static class Daily extends RollingFreq {
		public Daily() {
			super("yyyyMMdd");
		}

		protected void truncate(Calendar cal) {
			clearBelowHour(cal);
			cal.set(Calendar.HOUR_OF_DAY, 0);
		}

		protected void next(Calendar cal) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Weeks start on Monday.
	 */
	public static class Weekly extends RollingFreq {
		public Weekly() {
			super("yyyyMMdd");
		}

		protected void truncate(Calendar cal) {
			clearBelowHour(cal);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			// Days back to Monday: Monday 0, ..., Sunday 6.
			int back = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so Wednesday (4) gives (4+5)%7=2 days
			// back; add also crosses month and year borders.
			cal.add(Calendar.DAY_OF_MONTH, -back);
		}

		protected void next(Calendar cal) {
			cal.add(Calendar.DAY_OF_MONTH, 7);
		}
	}

	public static class Monthly extends RollingFreq {
		public Monthly() {
			super("yyyyMM");
		}

		protected void truncate(Calendar cal) {
			clearBelowHour(cal);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			// Moving to day 1 first means the following add of one month never has to clamp a day
			// such as the 31st.
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}

		protected void next(Calendar cal) {
			cal.add(Calendar.MONTH, 1);
		}
	}

	private RollingFreqImpls() {
	}
}
