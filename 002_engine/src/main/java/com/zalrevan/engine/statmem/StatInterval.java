/*
 * One aggregated interval: its dimension values and running quantitative totals, the time it was
 * last updated (null once written), and its database row id if known.
 */
package com.zalrevan.engine.statmem;

import com.zalrevan.engine.statistic.Dimension;
import com.zalrevan.engine.statistic.Quantitative;

import java.util.Map;

public class StatInterval {

    public Integer dbId = null;
    public Long modified;
    public final Map<Dimension, String> dimValues;
    public final Map<Quantitative, Long> quantValues;

    public StatInterval(Map<Dimension, String> dimValues, Map<Quantitative, Long> quantValues) {
        this.dimValues = dimValues;
        this.quantValues = quantValues;
    }
}
