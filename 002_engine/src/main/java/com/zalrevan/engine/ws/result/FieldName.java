package com.zalrevan.engine.ws.result;

/**
 * A field name wrapped as an element of its own.
 */
public class FieldName {
	/**
	 * Stays null until set; the bean keeps whatever text it is given.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
