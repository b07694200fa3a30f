/*
 * One record made of name and value pairs held in an IndexFieldList. It satisfies
 * RawCollector.FieldList so collector code can fill it.
 */
package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ais.RawCollector;
import com.zalrevan.engine.ws.common.IndexField;
import com.zalrevan.engine.ws.common.IndexFieldList;

/**
 * One record of data, a list of fields.
 * 
 */
public class Record implements RawCollector.FieldList {
	private IndexFieldList fields = new IndexFieldList();

	public void setFields(IndexFieldList fields) {
		this.fields = fields;
	}

	public IndexFieldList getFields() {
		return fields;
	}

	/**
	 * Wraps the pair in a new IndexField and adds it to the current list. The same name can be
	 * added more than once.
	 */
	public void addField(String fieldName, String fieldValue) {
		this.fields.add(new IndexField(fieldName, fieldValue));
	}
}
