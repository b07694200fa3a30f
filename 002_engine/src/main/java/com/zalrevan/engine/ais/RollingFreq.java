package com.zalrevan.engine.ais;

import com.zalrevan.engine.config.StaticCfg;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * How often a new index dir is started. Periods are counted in GMT; a period is named after its
 * start, e.g. "20150312" for a daily one, and that name is the base of the index dir name.
 */
public abstract class RollingFreq {

	private final String namePattern;

	protected RollingFreq(String namePattern) {
		this.namePattern = namePattern;
	}

	/**
	 * Moves the calendar back to the start of its period.
	 */
	protected abstract void truncate(Calendar cal);

	/**
	 * Moves the calendar one period forward.
	 */
	protected abstract void next(Calendar cal);

	/**
	 * Start of the period holding time, in ms.
	 */
	public long periodStart(long time) {
		// A fresh calendar on each call, so one instance holds no changing state and can be shared
		// between threads.
		Calendar cal = Calendar.getInstance(StaticCfg.GMT, StaticCfg.US);
		cal.setTimeInMillis(time);
		truncate(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * Start of the period after the one holding time, in ms: when to roll next.
	 */
	public long nextRollTime(long time) {
		Calendar cal = Calendar.getInstance(StaticCfg.GMT, StaticCfg.US);
		cal.setTimeInMillis(time);
		truncate(cal);
		// Truncated first, then moved on. E.g. daily at 2015-03-12 17:40 GMT gives 2015-03-13
		// 00:00 GMT.
		next(cal);
		return cal.getTimeInMillis();
	}

	/**
	 * Name of the period holding time.
	 */
	public String periodName(long time) {
		// SimpleDateFormat is not thread-safe, so one is made per call. It formats in GMT so the
		// name matches the period start as counted.
		SimpleDateFormat sdf = new SimpleDateFormat(namePattern, StaticCfg.US);
		sdf.setTimeZone(StaticCfg.GMT);
		return sdf.format(periodStart(time));
	}
}
