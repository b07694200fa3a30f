/*
 * Checked exception for query strings that cannot be split, parsed or matched to a modifier.
 */
package com.zalrevan.engine.ais;

public class LQueryParseException extends Exception {

	private static final long serialVersionUID = -4402579505827015801L;

	public LQueryParseException(String message) {
		super(message);
	}

	public LQueryParseException(String message, Throwable cause) {
		super(message, cause);
	}

}
