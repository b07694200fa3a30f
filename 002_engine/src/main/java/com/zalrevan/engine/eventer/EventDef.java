/*
 * Adds a public, mutable rule field to the web-service event definition type. Both constructors
 * just defer to the superclass.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.ws.common.EventDefinitionIn;
import com.zalrevan.engine.ws.common.EventDefinitionOut;

public class EventDef extends EventDefinitionOut {
    public ProcessingRule rule;

    public EventDef() {
        super();
    }

    public EventDef(EventDefinitionIn eventDef) {
        super(eventDef);
    }
}
