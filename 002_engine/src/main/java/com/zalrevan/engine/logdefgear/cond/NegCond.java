/*
 * Inverts one wrapped condition, so a leaf on a missing field becomes true.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.entries.LogEntry;

public class NegCond implements Cond {
	private final Cond cond;

	public NegCond(Cond cond) {
		this.cond = cond;
	}

	public boolean check(LogEntry logEntry) {
		return !cond.check(logEntry);
	}

}
