package com.zalrevan.engine.statistic;

import java.util.Calendar;
import java.util.TimeZone;

public final class TimeTruncater {
    /**
     * Returns midnight on the first day of timeMs's month in GMT; fields 14 to 5 are millisecond,
     * second, minute, hour of day and day of month.
     */
    public static Calendar clearDHMSM(long timeMs) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(timeMs);
        cal.set(14, cal.getActualMinimum(14));
        cal.set(13, cal.getActualMinimum(13));
        cal.set(12, cal.getActualMinimum(12));
        cal.set(11, cal.getActualMinimum(11));
        cal.set(5, cal.getActualMinimum(5));
        return cal;
    }

    private TimeTruncater() {
    }
}
