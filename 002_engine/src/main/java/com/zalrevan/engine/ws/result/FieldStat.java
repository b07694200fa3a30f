/*
 * Pairs a field name with its term count. The count is a boxed Long and reads null until it is
 * set.
 */
package com.zalrevan.engine.ws.result;

public class FieldStat {
	private String fieldName;
	private Long termCount;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public Long getTermCount() {
		return termCount;
	}

	public void setTermCount(Long termCount) {
		this.termCount = termCount;
	}

}
