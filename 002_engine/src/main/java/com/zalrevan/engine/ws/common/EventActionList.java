/*
 * Wraps a list of EventAction that starts empty; getAction returns the live list, so additions
 * modify this wrapper.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class EventActionList {
    private List<EventAction> actions = new LinkedList<EventAction>();
    public List<EventAction> getAction() {
        return actions;
    }
    public void setAction(List<EventAction> actions) {
        this.actions = actions;
    }
}
