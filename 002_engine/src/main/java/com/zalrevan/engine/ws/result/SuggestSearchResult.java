/*
 * Result that carries term statistics in a TermStatList, created empty by the constructor.
 */
package com.zalrevan.engine.ws.result;

public class SuggestSearchResult extends Result {

	private TermStatList termStatList;

	public SuggestSearchResult() {
		termStatList = new TermStatList();
	}

	public TermStatList getTermStatList() {
		return this.termStatList;
	}

	public void setTermStatList(TermStatList termStatList) {
		this.termStatList = termStatList;
	}

}
