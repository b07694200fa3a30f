/*
 * Pins down, without an engine, two results at the fixed instant T: the range DateRangeCalculator
 * gives for each date range option, and the next run that ReportJob.calcNextScheduleTime picks for
 * daily, weekly and monthly repeats. Every expected value is written as a GMT time and turned into
 * milliseconds by gmt, so a zone or locale change shows up as a whole-hour or whole-day shift.
 */
package com.zalrevan.engine.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/**
 * The rules report jobs rest on: the date range of each option and the next run of a repeated job.
 */
public class ReportRulesTest {

    /**
     * One hour ahead of GMT at T, so a Budapest midnight is 23:00 GMT on the day before.
     */
    private static final TimeZone BUDAPEST = TimeZone.getTimeZone("Europe/Budapest");
    /** Tuesday 2026-03-17 13:45:30.250 GMT, 14:45:30.250 in Budapest (CET, before the March 29 switch) */
    private static final long T = gmt("2026-03-17 13:45:30.250");

    /**
     * A text longer than 16 characters is parsed with milliseconds, since yyyy-MM-dd HH:mm is
     * exactly 16 characters. A shorter text is parsed to the minute.
     */
    private static long gmt(String s) {
        SimpleDateFormat f = new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return f.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(s);
        }
    }

    private static void assertRange(String option, TimeZone tz, Locale locale, String from, String to) {
        // The five-argument create takes a zone, a locale and no custom bounds. calc then fixes
        // the range relative to T.
        DateRange r = DateRangeCalculator.create(option, tz, locale, null, null).calc(T);
        assertEquals(option + " from", gmt(from), r.from);
        assertEquals(option + " to", gmt(to), r.to);
    }

    @Test
    public void rollingRangesEndAtReferenceTime() {
        // Rolling options count back their length from T itself and keep its seconds and
        // milliseconds.
        assertRange("-60m", BUDAPEST, null, "2026-03-17 12:45:30.250", "2026-03-17 13:45:30.250");
        assertRange("-24h", BUDAPEST, null, "2026-03-16 13:45:30.250", "2026-03-17 13:45:30.250");
        assertRange("-7d", null, null, "2026-03-10 13:45:30.250", "2026-03-17 13:45:30.250");
        assertRange("-30d", null, null, "2026-02-15 13:45:30.250", "2026-03-17 13:45:30.250");
    }

    @Test
    public void previousAndCurrentUnitsInTheGivenZone() {
        // -h is the previous whole hour. T is 14:45 in Budapest, so the range is 13:00 to 14:00
        // there, which is 12:00 to 13:00 GMT.
        assertRange("-h", BUDAPEST, null, "2026-03-17 12:00", "2026-03-17 13:00");
        assertRange("-d", BUDAPEST, null, "2026-03-15 23:00", "2026-03-16 23:00");
        // The locale sets the first day of the week, Sunday in the US and Monday in Germany, so
        // the previous week shifts by one day.
        assertRange("-w", BUDAPEST, Locale.US, "2026-03-07 23:00", "2026-03-14 23:00");
        assertRange("-w", BUDAPEST, Locale.GERMANY, "2026-03-08 23:00", "2026-03-15 23:00");
        assertRange("-M", BUDAPEST, null, "2026-01-31 23:00", "2026-02-28 23:00");
        // An option without a minus is the current unit, running from its start to the start of
        // the next unit.
        assertRange("d", BUDAPEST, null, "2026-03-16 23:00", "2026-03-17 23:00");
        assertRange("w", BUDAPEST, Locale.US, "2026-03-14 23:00", "2026-03-21 23:00");
        // April starts in summer time, one hour earlier in GMT
        assertRange("M", BUDAPEST, null, "2026-02-28 23:00", "2026-03-31 22:00");
        assertRange("y", BUDAPEST, null, "2025-12-31 23:00", "2026-12-31 23:00");
        // no zone means GMT
        assertRange("d", null, null, "2026-03-17 00:00", "2026-03-18 00:00");
    }

    @Test
    public void customRangeAndUnknownOptions() {
        // custom uses the given bounds as they are, whatever the zone and T.
        DateRange r = DateRangeCalculator.create("custom", BUDAPEST, 5L, 9L).calc(T);
        assertEquals(5L, r.from);
        assertEquals(9L, r.to);
        // Equal bounds are allowed.
        assertEquals(7L, DateRangeCalculator.create("custom", null, 7L, 7L).calc(T).to);
        // create returns null instead of a calculator for reversed or missing custom bounds, for
        // an unknown option such as -2d, and for no option at all.
        assertNull(DateRangeCalculator.create("custom", null, 9L, 5L));
        assertNull(DateRangeCalculator.create("custom", null, null, 5L));
        assertNull(DateRangeCalculator.create("custom", null, 5L, null));
        assertNull(DateRangeCalculator.create("-2d", null, null, null));
        assertNull(DateRangeCalculator.create(null, null, null, null));
    }

    @Test
    public void nextRunOfRepeatedJobs() {
        ReportJob.RepFreq daily = ReportJob.RepFreq.DAILY;
        // T is past 08:00, so a daily 08:00 slot moves to the next day, while a 20:00 slot is
        // still ahead on the same day.
        assertEquals(gmt("2026-03-18 08:00"), ReportJob.calcNextScheduleTime(daily, T, gmt("2026-01-02 08:00")));
        assertEquals(gmt("2026-03-17 20:00"), ReportJob.calcNextScheduleTime(daily, T, gmt("2026-01-02 20:00")));
        // When T falls exactly on the slot, the next run is a full day later.
        assertEquals(T + 86400000L, ReportJob.calcNextScheduleTime(daily, T, T - 7 * 86400000L));

        ReportJob.RepFreq weekly = ReportJob.RepFreq.WEEKLY;
        // Friday reference: this week's Friday; Monday reference: next week's Monday
        assertEquals(gmt("2026-03-20 09:00"), ReportJob.calcNextScheduleTime(weekly, T, gmt("2026-03-06 09:00"), Locale.US));
        // T's week is already past its Monday, so a Monday slot goes to the following week.
        assertEquals(gmt("2026-03-23 09:00"), ReportJob.calcNextScheduleTime(weekly, T, gmt("2026-03-02 09:00"), Locale.US));
        // With reference 0, the run falls at 00:00 GMT on the first day of the following week:
        // Sunday for the US and Monday for Germany.
        assertEquals(gmt("2026-03-22 00:00"), ReportJob.calcNextScheduleTime(weekly, T, 0L, Locale.US));
        assertEquals(gmt("2026-03-23 00:00"), ReportJob.calcNextScheduleTime(weekly, T, 0L, Locale.GERMANY));

        ReportJob.RepFreq monthly = ReportJob.RepFreq.MONTHLY;
        // A monthly repeat keeps the reference's day of month and time. The 31st exists in T's
        // month, so it stays there; the 5th has already passed, so that run moves to the next
        // month.
        assertEquals(gmt("2026-03-31 10:00"), ReportJob.calcNextScheduleTime(monthly, T, gmt("2026-01-31 10:00")));
        assertEquals(gmt("2026-04-05 10:00"), ReportJob.calcNextScheduleTime(monthly, T, gmt("2026-01-05 10:00")));
        // the day is clamped to the month's length
        assertEquals(gmt("2026-02-28 10:00"), ReportJob.calcNextScheduleTime(monthly, gmt("2026-02-10 00:00"), gmt("2026-01-31 10:00")));
        // after the clamped slot, and at a slot itself, the next run is a month on
        assertEquals(gmt("2026-03-31 10:00"), ReportJob.calcNextScheduleTime(monthly, gmt("2026-02-28 23:00"), gmt("2026-01-31 10:00")));
        assertEquals(gmt("2026-04-05 10:00"), ReportJob.calcNextScheduleTime(monthly, gmt("2026-03-05 10:00"), gmt("2026-01-05 10:00")));
    }
}
