/*
 * Wraps a list of EventAction2 items; the no-arg constructor supplies an empty list, while the
 * other constructor keeps whatever list it is given, null included.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class EventAction2List {
	private List<EventAction2> actions;

	public EventAction2List() {
		this.actions = new LinkedList<EventAction2>();
	}
	
	public EventAction2List(List<EventAction2> actions) {
		this.actions = actions;
	}
	
	public List<EventAction2> getAction() {
		return actions;
	}
	
	public void setAction(List<EventAction2> actions) {
		this.actions = actions;
	}
}
