package com.zalrevan.engine.reporter;

import com.zalrevan.engine.config.StaticCfg;
import com.zalrevan.engine.ws.common.ReportDefinition;

import java.util.Calendar;
import java.util.Locale;

public class ReportJob {
	public int reportId;
	/**
	 * Volatile because report definition updates replace this field while timer and generator
	 * threads read it.
	 */
	public volatile ReportDefinition reportDef;
	public long scheduledTime;
	public DateRangeCalculator drc;
	public Exec exec;
	public RepFreq repFreq;
	public String contentType;
	public String emails;
	
	public static enum Exec {
		NOW, ONCE, SCHEDULED
	}
	
	public static enum RepFreq {
		DAILY, WEEKLY, MONTHLY
	}
	
	/**
	 * Calculate next schedule time based on 
	 *   the repeat {@code repFreq},
	 *   {@code time}, 
	 *   and {@code refTime}. <br> 
	 * If repeat is DAILY, refTime is considered in GMT timezone. 
	 */
	public static long calcNextScheduleTime(RepFreq repFreq, long time
			, long refTime) {
		return calcNextScheduleTime(repFreq, time, refTime, null);
	}
	
	public static long calcNextScheduleTime(RepFreq repFreq, long time
			, long refTime, Locale locale) {
		long next;
		if(repFreq == RepFreq.DAILY) {
			long dayMs = 86400000L;
			// Floors to midnight GMT, since epoch milliseconds count whole GMT days.
			next = (time / dayMs) * dayMs;
			// Equal time of day moves to the next day, so the result is always strictly after
			// time.
			if(refTime % dayMs <= time % dayMs) {
				next += dayMs;
			}
			next += (refTime % dayMs); // 'refTime % dayMs' represents refTime time in GMT
		} else if (repFreq == RepFreq.WEEKLY) {
			// Epoch day 0 was a Thursday; the shift aligns week boundaries to Sunday (4 days) or
			// Monday (3 days) depending on the calendar's first day of week.
			long weekMs = 7 * 86400000;
			Calendar cal;
			if (locale == null) {
				cal = Calendar.getInstance();
			} else {
				cal = Calendar.getInstance(locale);
			}
			long shift;
			if (cal.getFirstDayOfWeek() == Calendar.SUNDAY) {
				shift = 4 * 86400000;
			} else {
				shift = 3 * 86400000;
			}
			next = ((time + shift) / weekMs) * weekMs - shift;
			
			// A non-positive refTime means there is no reference, so the run falls on the start of
			// the following week.
			if (refTime > 0) {
				// calculated base on refTime that shares the same day of the week
				long refTime0 = ((refTime + shift) / weekMs) * weekMs - shift;
				// Equal offsets move one week ahead, so the result is strictly after time.
				if (refTime - refTime0 <= time - next) {
					// means that refTime and time have different hour and/or minute and/or second 
					next += weekMs;
				}
				next += (refTime - refTime0);
			} else {
				next += weekMs;
			}
			
		} else { // repFreq == RepFreq.MONTHLY
			Calendar stc = Calendar.getInstance(StaticCfg.GMT);
			stc.setTimeInMillis(refTime);
			Calendar tmpc = Calendar.getInstance(StaticCfg.GMT);
			tmpc.setTimeInMillis(time);
			// Number of months from refTime's month to time's month, e.g. ref March and time May
			// gives 2.
			int deltaMonth = (tmpc.get(Calendar.YEAR) - stc.get(Calendar.YEAR)) * 12
					+ (tmpc.get(Calendar.MONTH) - stc.get(Calendar.MONTH));
			tmpc.set(Calendar.YEAR, stc.get(Calendar.YEAR));
			tmpc.set(Calendar.MONTH, stc.get(Calendar.MONTH));
			// time's day and hour are placed into refTime's month to decide whether this month's
			// slot has already passed.
			if(tmpc.after(stc)) {
				deltaMonth++;
			}
			// Calendar clamps the day, e.g. ref Jan 31 plus 1 month gives Feb 28 or 29.
			stc.add(Calendar.MONTH, deltaMonth);
			// A clamped slot, or one equal to time, is not after time: the month after it then.
			if (stc.getTimeInMillis() <= time) {
				stc.setTimeInMillis(refTime);
				stc.add(Calendar.MONTH, deltaMonth + 1);
			}
			next = stc.getTimeInMillis();
		}
		return next;
	}
}
