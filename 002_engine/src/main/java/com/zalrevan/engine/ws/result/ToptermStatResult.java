/*
 * Result that carries term statistics in a TermStatList, created empty by the constructor.
 */
package com.zalrevan.engine.ws.result;

public class ToptermStatResult extends Result {

	private TermStatList termStatList;

	public ToptermStatResult() {
		this.termStatList = new TermStatList();
	}

	public TermStatList getTermStatList() {
		return termStatList;
	}

	public void setTermStatList(TermStatList termStatList) {
		this.termStatList = termStatList;
	}

}
