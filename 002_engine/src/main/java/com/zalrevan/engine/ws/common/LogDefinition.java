/*
 * A mutable bean describing one log definition: identity, vendor, weight and priority, its field
 * list, its df connectors and its tags. Collections are exposed as live references, so callers
 * build a definition by mutating what the getters return or by replacing it through the setters.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * A log definition: its fields, the df connectors that match and parse entries into them, and
 * tags. Weight defaults to 1; fields, dfconnectors and tags start empty, not null.
 */
public class LogDefinition {
    private String id;
    /**
     * A primitive int, so an unset version reads as 0.
     */
    private int version;
    private String name;
    private String description;
    private String vendor;
    /**
     * The field initializer runs for the no-argument constructor, so a fresh instance reports 1;
     * setWeight takes any int, including 0 or negative values, unchecked.
     */
    private int weight = 1;
    private String priority;
    /**
     * A LogDefinitionFieldList holder object rather than a java.util.List, so field entries are
     * reached through that holder.
     */
    private LogDefinitionFieldList fields = new LogDefinitionFieldList();
    private List<Dfconnector> dfconnectors = new LinkedList<Dfconnector>();
    private List<String> tags = new LinkedList<String>();
    private String humanreadable;
    public LogDefinition() {}
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public int getVersion() {
        return version;
    }
    public void setVersion(int version) {
        this.version = version;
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
    public String getVendor() {
        return vendor;
    }
    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    public int getWeight() {
        return weight;
    }
    public void setWeight(int weight) {
        this.weight = weight;
    }
    public String getPriority() {
        return priority;
    }
    public void setPriority(String priority) {
        this.priority = priority;
    }
    public LogDefinitionFieldList getFields() {
        return fields;
    }
    public void setFields(LogDefinitionFieldList fields) {
        this.fields = fields;
    }
    /**
     * Returns the live connector list, so adding to it changes this definition directly.
     */
    public List<Dfconnector> getDfconnector() {
        return dfconnectors;
    }
    /**
     * Stores the reference as given; passing null makes getDfconnector return null instead of an
     * empty list.
     */
    public void setDfconnector(List<Dfconnector> dfconnectors) {
        this.dfconnectors = dfconnectors;
    }
    public List<String> getTag() {
        return tags;
    }
    /**
     * Same as setDfconnector: the reference is kept and null is accepted.
     */
    public void setTag(List<String> tags) {
        this.tags = tags;
    }
    public String getHumanreadable() {
        return humanreadable;
    }
    public void setHumanreadable(String humanreadable) {
        this.humanreadable = humanreadable;
    }
}
