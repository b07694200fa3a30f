package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * A report: its sections in output order, each of type text, stat or query. The section list
 * starts empty, not null.
 */
public class ReportDefinition {
    private String id;
    /**
     * name and description stay null until set; the bean does not require them.
     */
    private String name;
    private String description;
    private List<ReportDefinitionSection> reportsections =
            new LinkedList<ReportDefinitionSection>();
    public ReportDefinition() {}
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
    /**
     * Singular accessor names set the element names used for each list entry when the bean is
     * serialised.
     */
    public List<ReportDefinitionSection> getReportsection() {
        // Returns the held list itself, so adding to it changes the report; list position is the
        // output order.
        return reportsections;
    }
    public void setReportsection(List<ReportDefinitionSection> reportsections) {
        this.reportsections = reportsections;
    }
}
