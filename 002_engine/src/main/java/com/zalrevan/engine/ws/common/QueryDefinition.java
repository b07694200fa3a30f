/*
 * A mutable bean for a saved query: identity, version, vendor, the query text and tags. The query
 * string is stored as given and is not parsed or checked here.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

/**
 * A saved search query with its tags; the tag list starts empty, not null.
 */
public class QueryDefinition {
    private String id;
    /**
     * A primitive int, so an unset version reads as 0.
     */
    private int version;
    private String name;
    private String description;
    private String vendor;
    private String query;
    private List<String> tags = new LinkedList<String>();
    public QueryDefinition() {}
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
    public String getQuery() {
        return query;
    }
    public void setQuery(String query) {
        this.query = query;
    }
    /**
     * Returns the live tag list, so callers add tags by mutating it; it is empty unless setTag
     * replaced it.
     */
    public List<String> getTag() {
        return tags;
    }
    /**
     * Stores the given reference, including null, which then makes getTag return null.
     */
    public void setTag(List<String> tags) {
        this.tags = tags;
    }
}
