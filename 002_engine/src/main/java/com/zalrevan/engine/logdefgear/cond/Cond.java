/*
 * A predicate on a log entry, the node type of condition trees.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.entries.LogEntry;

public interface Cond {
	public boolean check(LogEntry logEntry);
}
