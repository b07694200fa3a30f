/*
 * Result that reports document statistics for an index: a field count, a document count and the
 * list of field names.
 */
package com.zalrevan.engine.ws.result;

public class IndexDocStatResult extends Result {

	/**
	 * The boxed counts stay null until they are set, whereas the constructor creates the field
	 * name list empty.
	 */
	private Integer numberOfFields;
	private Long numberOfDocs;
	private FieldNameList fieldNameList;

	public IndexDocStatResult() {
		this.fieldNameList = new FieldNameList();
	}

	public Integer getNumberOfFields() {
		return numberOfFields;
	}

	public void setNumberOfFields(Integer numberOfFields) {
		this.numberOfFields = numberOfFields;
	}

	public Long getNumberOfDocs() {
		return numberOfDocs;
	}

	public void setNumberOfDocs(Long numberOfDocs) {
		this.numberOfDocs = numberOfDocs;
	}

	public FieldNameList getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(FieldNameList fieldNameList) {
		this.fieldNameList = fieldNameList;
	}

}
