/*
 * Maps a requested time range to a slice granularity and a slice-aligned query window, and turns
 * the first column of a result row into that slice's start time. create picks the subclass from
 * the range length and immediately calls calculateBounds, which fills calculatedFrom and
 * calculatedTo; until then those getters return 0. Month slices follow GMT calendar months. The
 * other sizes use fixed millisecond widths aligned to multiples of the width since the epoch.
 */
package com.zalrevan.engine.statistic;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public abstract class IntervalHandler {
    public static final String ONEMINUTE = "ONEMINUTE";
    public static final String FIVEMINUTE = "FIVEMINUTE";
    public static final String ONEHOUR = "ONEHOUR";
    public static final String ONEDAY = "ONEDAY";
    public static final String ONEMONTH = "ONEMONTH";

    protected final long fromTime;

    protected final long toTime;

    protected final long sliceMs;

    /**
     * Inclusive start of the aligned window; set only by calculateBounds.
     */
    protected long calculatedFrom;

    /**
     * Exclusive end of the aligned window; set only by calculateBounds.
     */
    protected long calculatedTo;

    protected IntervalHandler(long fromTime, long toTime, long sliceMs) {
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.sliceMs = sliceMs;
    }

    public long getFrom() {
        return this.fromTime;
    }

    public long getTo() {
        return this.toTime;
    }

    public long getSliceMs() {
        return this.sliceMs;
    }

    public long getCalculatedFrom() {
        return this.calculatedFrom;
    }

    public long getCalculatedTo() {
        return this.calculatedTo;
    }

    abstract void calculateBounds();

    public abstract String getType();

    public abstract long calculateTime(ResultSet rSet) throws SQLException;

    // Picks the slice size from the length of the requested range (in seconds).
    public static final IntervalHandler create(long fromTime, long toTime) {
        // The thresholds are 60 days, 2 days, 2 hours and 1 hour. A 3-hour range is 10800 s, above
        // 7200, so it gets one-hour slices, while a range of exactly 3600 s falls through to
        // one-minute slices.
        long deltaSec = (toTime - fromTime) / 1000L;
        IntervalHandler handler;
        if (deltaSec > 5184000L) {
            handler = new OneMonthIntervalHandler(fromTime, toTime);
        } else if (deltaSec > 172800L) {
            handler = new OneDayIntervalHandler(fromTime, toTime);
        } else if (deltaSec > 7200L) {
            handler = new OneHourIntervalHandler(fromTime, toTime);
        } else if (deltaSec > 3600L) {
            handler = new FiveMinuteIntervalHandler(fromTime, toTime);
        } else
            handler = new OneMinuteIntervalHandler(fromTime, toTime);
        handler.calculateBounds();
        return handler;
    }

    public static class OneMonthIntervalHandler
            extends IntervalHandler {
        /**
         * Starts at the current month in GMT. calculateTime overwrites only year and month, so the
         * day stays 1 and the time stays midnight. This one calendar is reused by every call on
         * the instance.
         */
        private final Calendar cal = TimeTruncater.clearDHMSM(System.currentTimeMillis());

        public OneMonthIntervalHandler(long fromTime, long toTime) {
            // Fixed 30-day width; the bounds and row times themselves follow calendar months.
            super(fromTime, toTime, 2592000000L);
        }

        public void calculateBounds() {
            Calendar calFrom = TimeTruncater.clearDHMSM(this.fromTime);
            this.calculatedFrom = calFrom.getTimeInMillis();
            Calendar calTo = TimeTruncater.clearDHMSM(this.toTime);
            // The end bound is the first of the month after toTime's month, in GMT.
            calTo.add(Calendar.MONTH, 1);
            this.calculatedTo = calTo.getTimeInMillis();
        }

        public String getType() {
            return ONEMONTH;
        }

        public long calculateTime(ResultSet rSet) throws SQLException {
            String ymStr = rSet.getString(1);
            // Column 1 is text whose first four characters are the year and whose characters 5-6
            // are the month, as in a YYYY-MM value. Calendar months are zero-based, hence the
            // minus one.
            this.cal.set(Calendar.MONTH, Integer.parseInt(ymStr.substring(5, 7)) - 1);
            this.cal.set(Calendar.YEAR, Integer.parseInt(ymStr.substring(0, 4)));
            return this.cal.getTimeInMillis();
        }
    }

    public static class OneDayIntervalHandler
            extends MsBasedIntervalHandler {
        public OneDayIntervalHandler(long fromTime, long toTime) {
            super(fromTime, toTime, 86400000L);
        }

        public String getType() {
            return ONEDAY;
        }
    }

    public static class OneHourIntervalHandler
            extends MsBasedIntervalHandler {
        public OneHourIntervalHandler(long fromTime, long toTime) {
            super(fromTime, toTime, 3600000L);
        }

        public String getType() {
            return ONEHOUR;
        }
    }

    public static class FiveMinuteIntervalHandler
            extends MsBasedIntervalHandler {
        public FiveMinuteIntervalHandler(long fromTime, long toTime) {
            super(fromTime, toTime, 300000L);
        }

        public String getType() {
            return FIVEMINUTE;
        }
    }

    public static class OneMinuteIntervalHandler
            extends MsBasedIntervalHandler {
        public OneMinuteIntervalHandler(long fromTime, long toTime) {
            super(fromTime, toTime, 60000L);
        }

        public String getType() {
            return ONEMINUTE;
        }
    }

    public abstract static class MsBasedIntervalHandler
            extends IntervalHandler {
        public MsBasedIntervalHandler(long fromTime, long toTime, long sliceMs) {
            super(fromTime, toTime, sliceMs);
        }

        public void calculateBounds() {
            // Floor fromTime to a slice boundary, then count whole slices up to toTime and add one
            // so toTime's slice is covered. With 1-hour slices, from 5400000 and to 9000000 give a
            // window of 3600000 to 10800000.
            this.calculatedFrom = this.fromTime / this.sliceMs * this.sliceMs;
            long slices = (this.toTime - this.calculatedFrom) / this.sliceMs;
            this.calculatedTo = this.calculatedFrom + (slices + 1L) * this.sliceMs;
        }

        public long calculateTime(ResultSet rSet) throws SQLException {
            // Column 1 already holds the slice start in milliseconds.
            return rSet.getLong(1);
        }
    }
}
