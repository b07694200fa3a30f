/*
 * Holds one key/value pair of strings for an event action. Both values stay null until set, and
 * nothing here checks or changes them.
 */
package com.zalrevan.engine.ws.common;

/**
 * One key/value property of an event action.
 */
public class EventActionProp {
    private String key;
    private String value;
    public EventActionProp() {}
    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
