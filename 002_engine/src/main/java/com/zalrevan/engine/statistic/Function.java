/*
 * Aggregation functions that fold log entries into a running Long value. A caller starts from
 * newValue() and passes each result back as statValue to compute() with the next entry. Max, Min
 * and Sum read a named field through FieldedFunction.computeFieldValue, while Cnt ignores the
 * entry and adds a fixed step. groupByFunction names the aggregate used to combine stored values.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;

public interface Function {
    Long newValue();

    Long compute(Long statValue, LogEntry logEntry);

    String groupByFunction();

    public static class Max extends FieldedFunction {
        public Max(String logfield) {
            super(logfield);
        }

        public Long newValue() {
            // Identity for max: a missing stat value or field becomes MIN_VALUE, so it never wins.
            // For example, max of 5 and an absent field stays 5.
            return Long.MIN_VALUE;
        }

        public Long compute(Long statValue, LogEntry logEntry) {
            Long fieldValue = computeFieldValue(logEntry);

            return Math.max(statValue == null ? newValue() : statValue, fieldValue == null ? newValue() : fieldValue);
        }

        public String groupByFunction() {
            return "MAX";
        }
    }

    public static class Min extends FieldedFunction {
        public Min(String logfield) {
            super(logfield);
        }

        public Long newValue() {
            // Identity for min, so an absent or unparsable field leaves the current minimum
            // unchanged.
            return Long.MAX_VALUE;
        }

        public Long compute(Long statValue, LogEntry logEntry) {
            Long fieldValue = computeFieldValue(logEntry);

            return Math.min(statValue == null ? newValue() : statValue, fieldValue == null ? newValue() : fieldValue);
        }

        public String groupByFunction() {
            return "MIN";
        }
    }

    public static class Sum extends FieldedFunction {
        public Sum(String logfield) {
            super(logfield);
        }

        public Long newValue() {
            return 0L;
        }

        public Long compute(Long statValue, LogEntry logEntry) {
            Long fieldValue = computeFieldValue(logEntry);

            // A null stat value or field counts as 0, so 7 plus an absent field gives 7.
            return (statValue == null ? newValue() : statValue) + (fieldValue == null ? newValue() : fieldValue);
        }

        public String groupByFunction() {
            return "SUM";
        }
    }

    public abstract static class FieldedFunction implements Function {
        protected final String logfield;

        public FieldedFunction(String logfield) {
            this.logfield = logfield;
        }

        // Integer values are returned as-is; other numbers rounded to the nearest long.
        protected Long computeFieldValue(LogEntry logEntry) {
            // The field text is parsed as a long first. "12.6" fails that, goes through Double and
            // rounds to 13, while a non-numeric value or an absent field yields null.
            LogField field = logEntry.getField(this.logfield);

            if (field != null) {
                String stringValue = field.stringValue();
                try {
                    return Long.parseLong(stringValue);
                } catch (NumberFormatException e1) {
                    try {
                        return Math.round(Double.parseDouble(stringValue));
                    } catch (NumberFormatException e2) {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    public static class Cnt
            implements Function {
        private final int inc;

        public Cnt(int inc) {
            this.inc = inc;
        }

        public Long newValue() {
            return 0L;
        }

        public Long compute(Long statValue, LogEntry logEntry) {
            // Entry content is ignored; each matching entry adds inc, so Cnt(2) turns 4 into 6.
            return statValue + this.inc;
        }

        public String groupByFunction() {
            return "SUM";
        }
    }
}
