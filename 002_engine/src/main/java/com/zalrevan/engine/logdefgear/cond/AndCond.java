/*
 * Logical AND over child conditions that stops at the first child that fails; an empty list yields
 * true.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.entries.LogEntry;

import java.util.List;

public class AndCond implements Cond {
	private List<Cond> conds;

	public AndCond(List<Cond> conds) {
		this.conds = conds;
	}

	public boolean check(LogEntry logEntry) {
		for (Cond cond : conds) {
			if (!cond.check(logEntry)) {
				return false;
			}
		}
		return true;
	}

}
