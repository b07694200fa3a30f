package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

/**
 * A wrapper for a list of result records.
 * 
 */
public class RecordSet {
	/**
	 * Starts empty; setRecord replaces the list rather than copying into it.
	 */
	private List<Record> result = new LinkedList<Record>();

	public RecordSet() {
	}

	public List<Record> getRecord() {
		return this.result;
	}

	public void setRecord(List<Record> result) {
		this.result = result;
	}

}
