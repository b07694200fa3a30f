/*
 * Logical OR over child conditions that returns true at the first child that passes; an empty list
 * yields false.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.entries.LogEntry;

import java.util.List;

public class OrCond implements Cond {
	private List<Cond> conds;

	public OrCond(List<Cond> conds) {
		this.conds = conds;
	}

	public boolean check(LogEntry logEntry) {
		for (Cond cond : conds) {
			if (cond.check(logEntry)) {
				return true;
			}
		}
		return false;
	}

}
