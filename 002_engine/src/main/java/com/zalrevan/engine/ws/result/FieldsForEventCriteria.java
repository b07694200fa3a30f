/*
 * Result that carries a FieldNameList, created empty by the constructor so names can be added at
 * once.
 */
package com.zalrevan.engine.ws.result;

public class FieldsForEventCriteria extends Result {

	private FieldNameList fieldNameList;

	public FieldsForEventCriteria() {
		this.fieldNameList = new FieldNameList();
	}

	public FieldNameList getFieldNameList() {
		return fieldNameList;
	}

	public void setFieldNameList(FieldNameList fieldNameList) {
		this.fieldNameList = fieldNameList;
	}

}
