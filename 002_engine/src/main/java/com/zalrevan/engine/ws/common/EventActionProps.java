/*
 * Wraps a list of EventActionProp entries that starts empty; getProp returns that same list, so
 * callers can append to it directly.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class EventActionProps {
    private List<EventActionProp> props = new LinkedList<EventActionProp>();

    public EventActionProps() {}
    
    public List<EventActionProp> getProp() {
        return props;
    }
    public void setProp(List<EventActionProp> props) {
        this.props = props;
    }
}
