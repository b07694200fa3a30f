/*
 * Wraps a list of IndexField that starts empty; add appends to whatever list is currently held,
 * including one passed to setField.
 */
package com.zalrevan.engine.ws.common;

import java.util.LinkedList;
import java.util.List;

public class IndexFieldList {
	private List<IndexField> field = new LinkedList<IndexField>();
	public void setField(List<IndexField> field) {
		this.field = field;
	}
	public List<IndexField> getField() {
		return field;
	}
	public void add(IndexField field) {
		this.field.add(field);
	}
}
