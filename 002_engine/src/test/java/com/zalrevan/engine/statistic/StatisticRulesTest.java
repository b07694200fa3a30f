/*
 * Checks three statistics rules directly, without an engine: TimeTruncater cutting a GMT time back
 * to its month start, IntervalHandler choosing a slice type and size from a range's length and
 * widening the range to slice boundaries, and Quantitative functions built from "name:arg" specs
 * folding log entries into a running long. Each assertion traces a concrete input through one of
 * these.
 */
package com.zalrevan.engine.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.StringBasedLogEntry;
import com.zalrevan.engine.ws.common.StatisticDefinitionQuantitative;

import org.junit.Test;

/**
 * The rules statistics rest on: month truncation, the slice size picked for a range, and the
 * quantitative functions parsed from their specs.
 */
public class StatisticRulesTest {

    /** 2026-03-17 13:45:30.250 GMT */
    private static final long T = 1773755130250L;
    /**
     * The month start that T truncates to, as the first assertion of the truncation test confirms.
     */
    private static final long MARCH_1 = 1772323200000L;

    @Test
    public void timeTruncaterClearsToMonthStartInGmt() {
        assertEquals(MARCH_1, TimeTruncater.clearDHMSM(T).getTimeInMillis());
        // A time already at a month start is a fixed point of the truncation.
        assertEquals(MARCH_1, TimeTruncater.clearDHMSM(MARCH_1).getTimeInMillis());
    }

    @Test
    public void intervalHandlerPicksSliceByRangeLength() {
        long h = 3600000L;
        // Each boundary is inclusive: exactly 1 h still gets one-minute slices, and one second
        // more moves to five-minute slices; 48 h and 60 days work the same way for hours and days.
        assertType("ONEMINUTE", 60, T, T + h);
        assertType("FIVEMINUTE", 300, T, T + h + 1000);
        assertType("ONEHOUR", 3600, T, T + 48 * h);
        assertType("ONEDAY", 86400, T, T + 48 * h + 1000);
        assertType("ONEDAY", 86400, T, T + 60 * 24 * h);
        // The month slice is a fixed 30 days (2592000 s), while the calculated bounds below still
        // snap to calendar months.
        assertType("ONEMONTH", 2592000, T, T + 60 * 24 * h + 1000);
        // a reversed range falls to one-minute slices
        assertType("ONEMINUTE", 60, T, T - h);

        // A 125 s range keeps one-minute slices, so from 125000 is floored to 120000 and to 250000
        // is raised to the next minute boundary, 300000.
        IntervalHandler min = IntervalHandler.create(125000L, 250000L);
        assertEquals(120000L, min.getCalculatedFrom());
        assertEquals(300000L, min.getCalculatedTo());
        // 70 days is past the 60-day limit, so both ends snap to months: from drops to March 1 and
        // to rises past May 26.
        IntervalHandler month = IntervalHandler.create(T, T + 70 * 24 * h);
        assertEquals(MARCH_1, month.getCalculatedFrom());
        assertEquals(1780272000000L, month.getCalculatedTo()); // 2026-06-01, the month after May 26
    }

    private static void assertType(String type, long sliceSec, long from, long to) {
        IntervalHandler ih = IntervalHandler.create(from, to);
        assertEquals(type, ih.getType());
        assertEquals(sliceSec * 1000L, ih.getSliceMs());
    }

    @Test
    public void functionsComputeFromSpecs() throws Exception {
        LogEntry e = entry("bytes", "40");
        LogEntry noField = entry("other", "x");
        LogEntry dbl = entry("bytes", "1.5");

        // "cnt" adds 1 per entry, "cnt:3" adds 3 whether or not the entry has any field (5 + 3 =
        // 8), and an unparsable count such as "cnt:x" falls back to 1.
        Quantitative cnt = quant("cnt"), cnt3 = quant("cnt:3"), cntBad = quant("cnt:x");
        assertEquals(1L, cnt.compute(cnt.newValue(), e));
        assertEquals(8L, cnt3.compute(5L, noField));
        assertEquals(1L, cntBad.compute(0L, e));
        assertEquals("SUM", cnt.function.groupByFunction());

        Quantitative sum = quant("sum:bytes");
        // Sum adds the field's value (10 + 40 = 50), leaves the total unchanged when the field is
        // missing, and treats a null total as 0.
        assertEquals(50L, sum.compute(10L, e));
        assertEquals(10L, sum.compute(10L, noField));
        assertEquals(40L, sum.compute(null, e));
        // a decimal value counts rounded
        assertEquals(2L, sum.compute(0L, dbl));

        Quantitative max = quant("max:bytes"), min = quant("min:bytes");
        assertEquals(40L, max.compute(max.newValue(), e));
        assertEquals(90L, max.compute(90L, e));
        // With no prior value and no field, max answers Long.MIN_VALUE and min answers
        // Long.MAX_VALUE.
        assertEquals(Long.MIN_VALUE, max.compute(null, noField));
        assertEquals(7L, min.compute(7L, e));
        assertEquals(40L, min.compute(min.newValue(), e));
        assertEquals(Long.MAX_VALUE, min.compute(null, noField));
        assertEquals("MAX", max.function.groupByFunction());
        assertEquals("MIN", min.function.groupByFunction());

        // An empty or missing field argument, or an unknown function name, is rejected with
        // ConfigException when the Quantitative is built.
        for (String bad : new String[] {"sum:", "max", "min:", "avg:bytes"}) {
            try {
                quant(bad);
                fail(bad);
            } catch (ConfigException expected) {
            }
        }
    }

    private static LogEntry entry(String field, String value) {
        LogEntry e = new StringBasedLogEntry("raw");
        e.addStringField(field, value, true, true, false);
        return e;
    }

    /**
     * Uses the spec as both name and function string, so a test needs nothing beyond the spec
     * text.
     */
    private static Quantitative quant(String spec) throws ConfigException {
        StatisticDefinitionQuantitative q = new StatisticDefinitionQuantitative();
        q.setName(spec);
        q.setFunction(spec);
        return new Quantitative(q);
    }
}
