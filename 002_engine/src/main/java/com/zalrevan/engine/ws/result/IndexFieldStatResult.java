/*
 * Result that pairs a total term count with per-field term counts held in a FieldStatList.
 */
package com.zalrevan.engine.ws.result;

public class IndexFieldStatResult extends Result {

	/**
	 * The total stays null until it is set, while the constructor creates the per-field list
	 * empty.
	 */
	private Long numberOfTerms;
	private FieldStatList fieldStatList;

	public IndexFieldStatResult() {
		this.fieldStatList = new FieldStatList();
	}

	public Long getNumberOfTerms() {
		return numberOfTerms;
	}

	public void setNumberOfTerms(Long numberOfTerms) {
		this.numberOfTerms = numberOfTerms;
	}

	public FieldStatList getFieldStatList() {
		return fieldStatList;
	}

	public void setFieldStatList(FieldStatList fieldStatList) {
		this.fieldStatList = fieldStatList;
	}

}
