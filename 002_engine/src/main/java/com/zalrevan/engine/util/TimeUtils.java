/*
 * Calendar helpers: one moves a Calendar back to midnight on the first day of its week, the other
 * turns a nanosecond span into whole milliseconds.
 */
package com.zalrevan.engine.util;

import java.util.Calendar;

public final class TimeUtils {

    // truncate to the start of the week
    public static void truncWeek(Calendar cal) {
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        // Only a Sunday start is handled separately; any other first day is treated as Monday. For
        // a Monday week, Wednesday (4) moves back 4-2 = 2 days and Sunday moves back 6.
        if (cal.getFirstDayOfWeek() == Calendar.SUNDAY) {
            // week starts on Sunday
            cal.add(Calendar.DAY_OF_MONTH, -(dow - Calendar.SUNDAY));
            // otherwise the week starts on Monday
        } else if (dow == Calendar.SUNDAY) {
            cal.add(Calendar.DAY_OF_MONTH, -6);
        } else {
            cal.add(Calendar.DAY_OF_MONTH, -(dow - Calendar.MONDAY));
        }
        // Clearing millisecond through HOUR_OF_DAY leaves the calendar at 00:00:00.000 of that
        // day.
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        cal.set(Calendar.SECOND,      cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MINUTE,      cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
    }

    /**
     * Integer division truncates toward zero, so 1,999,999 ns gives 1 ms, and an end before the
     * start gives a negative result.
     */
    public static long nanoDiffInMs(long start, long end) {
        return (end - start) / 1000000L;
    }

    private TimeUtils() {
    }

}
