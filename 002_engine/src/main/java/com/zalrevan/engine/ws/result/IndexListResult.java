/*
 * Result that holds IndexInfo entries in an ArrayList that starts empty, exposed through getIndex
 * and setIndex.
 */
package com.zalrevan.engine.ws.result;

import java.util.ArrayList;
import java.util.List;

public class IndexListResult extends Result {

	private List<IndexInfo> indexes = new ArrayList<IndexInfo>();
	
	public IndexListResult() {
	}

	public List<IndexInfo> getIndex() {
		return this.indexes;
	}

	public void setIndex(List<IndexInfo> indexes) {
		this.indexes = indexes;
	}

}
