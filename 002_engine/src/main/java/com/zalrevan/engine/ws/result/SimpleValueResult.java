package com.zalrevan.engine.ws.result;

/**
 * Reply carrying one string value, e.g. the hosts file or an error message; null until set.
 */
public class SimpleValueResult extends Result {

	/**
	 * One field serves several replies; its meaning depends on the operation that filled it.
	 */
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
