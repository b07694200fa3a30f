/*
 * A rule that is handed log entries one at a time to evaluate.
 */
package com.zalrevan.engine.eventer;

import com.zalrevan.engine.entries.LogEntry;

public interface ProcessingRule extends Rule {

	public void process(LogEntry entry);
	
}
