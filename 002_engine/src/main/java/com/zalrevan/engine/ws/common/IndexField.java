/*
 * A name/value string pair for one field of a result record. The two-argument constructor fills
 * both at once; the no-argument one leaves them null for the setters.
 */
package com.zalrevan.engine.ws.common;

/**
 * One name/value field of a search result record.
 */
public class IndexField {
    private String name;
    private String value;
    public IndexField() {}
    public IndexField(String name, String value) {
        this.name = name;
        this.value = value;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
