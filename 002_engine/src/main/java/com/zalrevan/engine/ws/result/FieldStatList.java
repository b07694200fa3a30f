/*
 * Holds FieldStat entries in a LinkedList that starts empty. The add method builds each entry from
 * a name and a count.
 */
package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

public class FieldStatList {
	private List<FieldStat> fieldStats;

	public FieldStatList() {
		this.fieldStats = new LinkedList<FieldStat>();
	}

	public List<FieldStat> getFieldStat() {
		return fieldStats;
	}

	public void setFieldStat(List<FieldStat> fieldStats) {
		this.fieldStats = fieldStats;
	}

	/**
	 * Builds a new FieldStat from both arguments and appends it, without checking for an existing
	 * entry with the same field name.
	 */
	public void add(String fieldName, Long termCount) {
		FieldStat fieldStat = new FieldStat();
		fieldStat.setFieldName(fieldName);
		fieldStat.setTermCount(termCount);
		this.fieldStats.add(fieldStat);
	}
}
