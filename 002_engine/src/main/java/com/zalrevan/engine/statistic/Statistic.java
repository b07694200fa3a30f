/*
 * Runtime form of a statistic definition: dimensions keyed by log field and quantitatives keyed by
 * name. Both live in TreeMaps, so iteration is in key order and a repeated key keeps the last
 * definition. checkDimensions decides whether a log entry belongs to the statistic, and
 * newQuantValues gives a fresh set of starting values for accumulating it.
 */
package com.zalrevan.engine.statistic;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.entries.LogEntry;
import com.zalrevan.engine.entries.LogField;
import com.zalrevan.engine.ws.common.StatisticDefinition;
import com.zalrevan.engine.ws.common.StatisticDefinitionDimension;
import com.zalrevan.engine.ws.common.StatisticDefinitionQuantitative;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class Statistic {
    private final String id;
    private final String name;
    private final String description;
    /**
     * Slice length in seconds; StatisticService multiplies it by 1000.
     */
    private final int timeSlice;
    private final SortedMap<String, Dimension> dims = new TreeMap<String, Dimension>();

    private final SortedMap<String, Quantitative> quants = new TreeMap<String, Quantitative>();

    public Statistic(StatisticDefinition statDef) throws ConfigException {
        this.id = statDef.getId();
        this.name = statDef.getName();
        this.description = statDef.getDescription();
        this.timeSlice = statDef.getTimeslice();
        for (StatisticDefinitionDimension dim : statDef.getDimension()) {
            this.dims.put(dim.getLogfield(), new Dimension(dim));
        }
        for (StatisticDefinitionQuantitative quant : statDef.getQuantitative()) {
            this.quants.put(quant.getName(), new Quantitative(quant));
        }
    }

    public String getId() {
        return this.id;
    }

    public int getTimeSlice() {
        return this.timeSlice;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public SortedMap<String, Dimension> getDimensions() {
        // Returns the map itself, so changes made by callers affect this statistic.
        return this.dims;
    }

    public SortedMap<String, Quantitative> getQuantitatives() {
        return this.quants;
    }

    /**
     * An entry passes only if it passes every dimension. When a dimension has a non-empty include
     * list, its exclude list is not consulted.
     */
    public boolean checkDimensions(LogEntry logEntry) {
        for (Dimension dim : this.dims.values()) {
            // The pseudo-field _tag tests the entry's tag set. With includes, at least one tag
            // must be listed; otherwise any listed excluded tag rejects the entry, and no lists at
            // all accept it.
            if ("_tag".equals(dim.logfield)) {
                Set<String> tags = logEntry.getTags();
                if (dim.includes != null && dim.includes.size() > 0) {
                    boolean found = false;
                    for (String tag : tags) {
                        if (dim.includes.contains(tag)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found)
                        return false;
                    continue;
                }
                if (dim.excludes == null || dim.excludes.size() <= 0)
                    continue;
                for (String tag : tags) {
                    if (dim.excludes.contains(tag)) {
                        return false;
                    }
                }
                continue;
            }

            LogField logField = logEntry.getField(dim.logfield);
            // An absent field rejects the entry even when the dimension has no include or exclude
            // list.
            if (logField == null)
                return false;
            String fieldValue = logField.stringValue();
            if (dim.includes != null && dim.includes.size() > 0) {
                // A null field value cannot match, so it rejects the entry whenever a list
                // applies.
                if (fieldValue == null) {
                    return false;
                }
                // Values over 128 characters are compared by their first 127; a 128-character
                // value is compared whole.
                if (fieldValue.length() > 128)
                    fieldValue = fieldValue.substring(0, 127);
                if (!dim.includes.contains(fieldValue)) {
                    return false;
                }
                continue;
            }
            if (dim.excludes == null || dim.excludes.size() <= 0)
                continue;
            if (fieldValue == null) {
                return false;
            }
            if (fieldValue.length() > 128)
                fieldValue = fieldValue.substring(0, 127);
            if (dim.excludes.contains(fieldValue)) {
                return false;
            }
        }
        return true;
    }

    public Map<Quantitative, Long> newQuantValues() {
        Map<Quantitative, Long> quantValues = new HashMap<Quantitative, Long>();
        for (Quantitative quant : this.quants.values()) {
            // For example, a min quantitative starts at Long.MAX_VALUE and a cnt one at 0.
            quantValues.put(quant, quant.newValue());
        }
        return quantValues;
    }
}
