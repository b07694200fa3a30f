/*
 * Turns a textual range option into a pair of epoch-millisecond bounds measured from a reference
 * time. A caller first gets an instance from a create overload, which maps the option string to an
 * integer code and settles the time zone and locale, then calls calc with a reference time to get
 * a DateRange of from and to. Codes 0-3 step back from the reference in GMT, codes 4-11 snap to
 * hour, day, week, month or year boundaries in the chosen zone, and custom returns its stored
 * bounds.
 */
package com.zalrevan.engine.reporter;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.util.TimeUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class DateRangeCalculator {
	
	/**
	 * Code chosen by create that selects the branch in calc; -1 marks a custom range, which
	 * reaches the final else.
	 */
	private final int option;
	private TimeZone timeZone;
	private Locale locale;
	private long customFrom;
	private long customTo;
	
	private DateRangeCalculator(
				final int option,
				final TimeZone timeZone,
				final Locale locale
				)
	{
		super();
		this.option = option;
		
		// A null zone falls back to StaticCfg.GMT, so codes 4-11 in calc never get a null zone.
		if (timeZone == null) {
			this.timeZone = StaticCfg.GMT;
		} else {
			this.timeZone = timeZone;
		}

		// Only codes 6 and 9 read the locale, where it sets the Calendar's first day of the week.
		if (locale == null) {
			this.locale = Locale.getDefault();
		} else {
			this.locale = locale;
		}

	}
	
	private DateRangeCalculator(
			final int option,
			final TimeZone timeZone
			)
	{
		this(option, timeZone, null);
	}

	/**
	 * Leaves timeZone and locale null; the custom branch of calc reads neither.
	 */
	private DateRangeCalculator(
				final long customFrom,
				final long customTo
				)
	{
		super();
		this.option = -1;
		this.customFrom = customFrom;
		this.customTo = customTo;
	}

	/**
	 * Returns null for an unknown option, and for custom with a missing bound or from greater than
	 * to; equal bounds are accepted. Only the week options forward locale.
	 */
	public static DateRangeCalculator create(
				final String rangeOption, 
				final TimeZone timeZone,
				final Locale locale,
				final Long customFrom, 
				final Long customTo
				) 
	{
		if ("-60m".equals(rangeOption)) {
			return new DateRangeCalculator(0, timeZone);
		} else if ("-24h".equals(rangeOption)) {
			return new DateRangeCalculator(1, timeZone);
		} else if ("-7d".equals(rangeOption)) {
			return new DateRangeCalculator(2, timeZone);
		} else if ("-30d".equals(rangeOption)) {
			return new DateRangeCalculator(3, timeZone);
		} else if ("-h".equals(rangeOption)) {
			return new DateRangeCalculator(4, timeZone);
		} else if ("-d".equals(rangeOption)) {
			return new DateRangeCalculator(5, timeZone);
		} else if ("-w".equals(rangeOption)) {
			return new DateRangeCalculator(6, timeZone, locale);
		} else if ("-M".equals(rangeOption)) {
			return new DateRangeCalculator(7, timeZone);
		} else if ("d".equals(rangeOption)) {
			return new DateRangeCalculator(8, timeZone);
		} else if ("w".equals(rangeOption)) {
			return new DateRangeCalculator(9, timeZone, locale);
		} else if ("M".equals(rangeOption)) {
			return new DateRangeCalculator(10, timeZone);
		} else if ("y".equals(rangeOption)) {
			return new DateRangeCalculator(11, timeZone);
		} else if ("custom".equals(rangeOption)) {
			if ( customFrom == null
					|| customTo == null
					|| customFrom > customTo
					) 
			{
				return null;
			} else {
				return new DateRangeCalculator(customFrom, customTo);
			}
		} else {
			return null;
		}
	}

	/**
	 * Passes a null locale, so week options use Locale.getDefault().
	 */
	public static DateRangeCalculator create(
			final String rangeOption, 
			final TimeZone timeZone,
			final Long customFrom, 
			final Long customTo
			) 
	{
		return create(rangeOption, timeZone, null, customFrom, customTo);
	}
	
	public DateRange calc(long referenceTime) {
		// Codes 0-3 ignore timeZone and work in GMT, which has no daylight-saving shifts, so -24h
		// is exactly 86,400,000 ms before referenceTime.
		if (option == 0) {
			Calendar cal = Calendar.getInstance(StaticCfg.GMT);
			cal.setTimeInMillis(referenceTime);
			cal.add(Calendar.MINUTE, -60);
			return new DateRange(cal.getTimeInMillis(), referenceTime);
		} else if (option == 1) {
			Calendar cal = Calendar.getInstance(StaticCfg.GMT);
			cal.setTimeInMillis(referenceTime);
			cal.add(Calendar.HOUR_OF_DAY, -24);
			return new DateRange(cal.getTimeInMillis(), referenceTime);
		} else if (option == 2) {
			Calendar cal = Calendar.getInstance(StaticCfg.GMT);
			cal.setTimeInMillis(referenceTime);
			cal.add(Calendar.DAY_OF_MONTH, -7);
			return new DateRange(cal.getTimeInMillis(), referenceTime);
		} else if (option == 3) {
			Calendar cal = Calendar.getInstance(StaticCfg.GMT);
			cal.setTimeInMillis(referenceTime);
			cal.add(Calendar.DAY_OF_MONTH, -30);
			return new DateRange(cal.getTimeInMillis(), referenceTime);	
		} else if (option == 4) {
			// Previous full hour: with referenceTime at 14:37:05.250 local, zeroing gives toTime
			// 14:00:00.000 and one hour back gives from 13:00:00.000.
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
		
			long toTime = cal.getTimeInMillis();
			
			cal.add(Calendar.HOUR_OF_DAY, -1);
			
			return new DateRange(cal.getTimeInMillis(), toTime);
		} else if (option == 5) {
			// Midnight of the reference day is toTime and the midnight before is from; a day step
			// keeps wall-clock midnight, so a daylight-saving day spans 23 or 25 hours.
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));

			long toTime = cal.getTimeInMillis();
			
			cal.add(Calendar.DAY_OF_MONTH, -1);
			
			return new DateRange(cal.getTimeInMillis(), toTime);
		} else if (option == 6) {
			// The time left by TimeUtils.truncWeek becomes toTime, and one WEEK_OF_YEAR back gives
			// from.
			Calendar cal = Calendar.getInstance(timeZone, locale);
			cal.setTimeInMillis(referenceTime);
			TimeUtils.truncWeek(cal);
			
			long toTime = cal.getTimeInMillis();
			
			cal.add(Calendar.WEEK_OF_YEAR, -1);
			
			return new DateRange(cal.getTimeInMillis(), toTime);
		} else if (option == 7) {
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
			// DATE's minimum is 1, so toTime is 00:00 on the first of the reference month and from
			// is the first of the month before.
			cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
			
			long toTime = cal.getTimeInMillis();
			
			cal.add(Calendar.MONTH, -1);
			
			return new DateRange(cal.getTimeInMillis(), toTime);
		} else if (option == 8) {
			// Codes 8-11 cover the unit containing referenceTime: from is its start, at or before
			// referenceTime, and to is the start of the next unit.
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
			
			long from = cal.getTimeInMillis();
			
			cal.add(Calendar.DAY_OF_MONTH, 1);
			
			return new DateRange(from, cal.getTimeInMillis());
		} else if (option == 9) {
			Calendar cal = Calendar.getInstance(timeZone, locale);
			cal.setTimeInMillis(referenceTime);
			TimeUtils.truncWeek(cal);
						
			long from = cal.getTimeInMillis();
			
			cal.add(Calendar.WEEK_OF_YEAR, 1);

			return new DateRange(from, cal.getTimeInMillis());
		} else if (option == 10) {
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
			
			long from = cal.getTimeInMillis();
			
			cal.add(Calendar.MONTH, 1);
			
			return new DateRange(from, cal.getTimeInMillis());
		} else if (option == 11) {
			Calendar cal = Calendar.getInstance(timeZone);
			cal.setTimeInMillis(referenceTime);
			cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
			cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
			cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
			cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
			cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
			// MONTH's minimum is January, so from is 00:00 on January 1 of the reference year and
			// to is one year later.
			cal.set(Calendar.MONTH, cal.getActualMinimum(Calendar.MONTH));
			
			long from = cal.getTimeInMillis();
			
			cal.add(Calendar.YEAR, 1);
			
			return new DateRange(from, cal.getTimeInMillis());
		} else {
			// Reached only for code -1; returns the bounds create already checked.
			return new DateRange(customFrom, customTo);
		}
	}

}
