/*
 * Wraps TermStat entries in a LinkedList that starts empty, read and replaced as a whole.
 */
package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

public class TermStatList {

	private List<TermStat> termStat;
	
	public TermStatList() {
		this.termStat = new LinkedList<TermStat>();
	}

	public List<TermStat> getTermStat() {
		return this.termStat;
	}

	public void setTermStat(List<TermStat> termStat) {
		this.termStat = termStat;
	}

}
