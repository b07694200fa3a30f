/*
 * Pairs a named measure of a statistic with the Function that computes it, built from a text spec:
 * cnt, or cnt, sum, min or max followed by one separator character and an argument. compute and
 * newValue delegate to that function, and instances order by name.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.ws.common.StatisticDefinitionQuantitative;

public class Quantitative
        implements Comparable<Quantitative> {
    public final String name;
    public final Function function;

    public Quantitative(StatisticDefinitionQuantitative quant) throws ConfigException {
        this.name = quant.getName();
        this.function = parseFunction(quant.getFunction());
    }

    public long compute(Long statValue, LogEntry logEntry) {
        return this.function.compute(statValue, logEntry).longValue();
    }

    public Long newValue() {
        return this.function.newValue();
    }

    public int compareTo(Quantitative quant) {
        return this.name.compareTo(quant.name);
    }

    private Function parseFunction(String funcSpec) throws ConfigException {
        // Matching is by prefix only, and the text from index 4 onward is the argument. So
        // "sum:bytes" sums field bytes, and the one character after the name is skipped whatever
        // it is.
        if (funcSpec.startsWith("cnt")) {
            int inc = 1;
            if (funcSpec.length() > 4) {
                String incString = funcSpec.substring(4);
                try {
                    // An unparsable step such as "cnt:x" is silently left at 1; plain "cnt" also
                    // counts by 1.
                    inc = Integer.parseInt(incString);
                } catch (NumberFormatException e) {
                }
            }
            return new Function.Cnt(inc);
        }
        if (funcSpec.startsWith("sum")) {
            if (funcSpec.length() > 4) {
                String logfield = funcSpec.substring(4);
                return new Function.Sum(logfield);
            }
            // "sum" or "sum:" (length 4 or less) has no field name, so configuration fails.
            throw new ConfigException("missing logfield: " + funcSpec);
        }
        if (funcSpec.startsWith("min")) {
            if (funcSpec.length() > 4) {
                String logfield = funcSpec.substring(4);
                return new Function.Min(logfield);
            }
            throw new ConfigException("missing logfield: " + funcSpec);
        }
        if (funcSpec.startsWith("max")) {
            if (funcSpec.length() > 4) {
                String logfield = funcSpec.substring(4);
                return new Function.Max(logfield);
            }
            throw new ConfigException("missing logfield: " + funcSpec);
        }
        throw new ConfigException("unknown statistic function: " + funcSpec);
    }
}
