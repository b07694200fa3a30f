/*
 * Implements Rule with a constructor that takes an EventDef and ignores it.
 */
package com.zalrevan.engine.eventer;

public class CalendarRule implements Rule {

	public CalendarRule(EventDef ed) {
	}

}
