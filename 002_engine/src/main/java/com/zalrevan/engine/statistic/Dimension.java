/*
 * Holds one dimension of a statistic: the log field it filters on and its include and exclude
 * value lists, taken from a definition. Instances order by field name alone.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.ws.common.StatisticDefinitionDimension;

import java.util.List;

public class Dimension
        implements Comparable<Dimension> {
    public final String logfield;
    public final List<String> includes;
    public final List<String> excludes;

    public Dimension(StatisticDefinitionDimension dim) {
        this.logfield = dim.getLogfield();
        this.includes = dim.getInclude();
        this.excludes = dim.getExclude();
    }

    public int compareTo(Dimension dim) {
        return logfield.compareTo(dim.logfield);
    }
}
