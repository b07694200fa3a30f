/*
 * Holds FieldName entries in a LinkedList that starts empty. The add method builds each entry from
 * a plain string.
 */
package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

public class FieldNameList {
	private List<FieldName> fieldNames;

	public FieldNameList() {
		this.fieldNames = new LinkedList<FieldName>();
	}

	public List<FieldName> getFieldName() {
		return fieldNames;
	}

	public void setFieldName(List<FieldName> fieldNames) {
		this.fieldNames = fieldNames;
	}

	/**
	 * Each call wraps the name in a new FieldName and appends it, so adding the same name twice
	 * yields two entries.
	 */
	public void add(String fieldName) {
		FieldName _fieldName = new FieldName();
		_fieldName.setName(fieldName);
		this.fieldNames.add(_fieldName);
	}
}
