/*
 * Describes an action as a type string with property entries and optional child actions, forming a
 * tree. props starts as an empty list while actions starts null, so callers must check getAction
 * for null before iterating.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class EventAction {
    private String type;
    private List<EventActionProp> props = new LinkedList<EventActionProp>();
    private List<EventAction> actions;
    public EventAction() {}
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public List<EventActionProp> getProp() {
        return props;
    }
    public void setProp(List<EventActionProp> props) {
        this.props = props;
    }
    public List<EventAction> getAction() {
        return actions;
    }
    public void setAction(List<EventAction> actions) {
        this.actions = actions;
    }
}
