/*
 * Immutable pair of bounds that CsvGenerator passes to a search job as from and to.
 */
package com.zalrevan.engine.reporter;

public class DateRange {
    public final long from;
    public final long to;

    public DateRange(final long from, final long to) {
        this.from = from;
        this.to = to;
    }
}
