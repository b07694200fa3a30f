package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

/**
 * A helper-class to hold an list of records of type T. 
 *
 * @param <T>
 */
public class ListData<T> {
	/**
	 * Starts empty; the setter can replace the list, including with null.
	 */
	private List<T> recs = new LinkedList<T>();

	public List<T> getRecord() {
		return this.recs;
	}

	public void setRecord(List<T> recs) {
		this.recs = recs;
	}
}
