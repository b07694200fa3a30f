/*
 * A mutable bean for one statistic definition. It holds its identity, its time slice, and the
 * lists of dimensions and quantitatives, which are exposed as live references that callers fill by
 * mutating them.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * A statistic: the length of its time slice in seconds, the dimensions it groups by and the
 * quantitatives it counts. The lists start empty, not null.
 */
public class StatisticDefinition {
    private String id;
    private String name;
    private String description;
    /**
     * A primitive int, so an unset time slice reads 0; setTimeslice accepts 0 or negative values
     * with no check.
     */
    private int timeslice;
    private List<StatisticDefinitionDimension> dimensions =
            new LinkedList<StatisticDefinitionDimension>();
    private List<StatisticDefinitionQuantitative> quantitatives =
            new LinkedList<StatisticDefinitionQuantitative>();
    public StatisticDefinition() {}
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public int getTimeslice() {
        return timeslice;
    }
    public void setTimeslice(int timeslice) {
        this.timeslice = timeslice;
    }
    /**
     * Returns the live list, so adding a dimension through it changes this definition directly.
     */
    public List<StatisticDefinitionDimension> getDimension() {
        return dimensions;
    }
    /**
     * Stores the reference as given, including null, which then makes getDimension return null.
     */
    public void setDimension(List<StatisticDefinitionDimension> dimensions) {
        this.dimensions = dimensions;
    }
    public List<StatisticDefinitionQuantitative> getQuantitative() {
        return quantitatives;
    }
    /**
     * Same as setDimension: the given reference, even null, replaces the list.
     */
    public void setQuantitative(List<StatisticDefinitionQuantitative> quantitatives) {
        this.quantitatives = quantitatives;
    }
}
