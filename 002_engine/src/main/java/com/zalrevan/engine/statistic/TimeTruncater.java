/*
 * Truncates a timestamp to the start of its month in GMT and returns the Calendar for further
 * adjustment. OneMonthIntervalHandler builds its month bounds on it.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.config.StaticCfg;

import java.util.Calendar;

public final class TimeTruncater {
    /**
     * Returns midnight on the first day of timeMs's month in GMT.
     */
    public static Calendar clearDHMSM(long timeMs) {
        Calendar cal = Calendar.getInstance(StaticCfg.GMT);
        cal.setTimeInMillis(timeMs);
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        // Cleared last; the actual minimum of DAY_OF_MONTH is 1.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        return cal;
    }

    private TimeTruncater() {
    }
}
