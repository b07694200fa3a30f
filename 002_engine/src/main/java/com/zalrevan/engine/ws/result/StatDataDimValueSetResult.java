/*
 * Result that carries a set of strings. Unlike the list results, the set is null until setValue is
 * called.
 */
package com.zalrevan.engine.ws.result;

import java.util.Set;

public class StatDataDimValueSetResult extends Result {

	private Set<String> values;

	public Set<String> getValue() {
		return this.values;
	}

	public void setValue(Set<String> values) {
		this.values = values;
	}

}
