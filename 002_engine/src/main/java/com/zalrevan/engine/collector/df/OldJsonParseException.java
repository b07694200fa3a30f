/*
 * Checked exception raised by OldJsonParser for unparsable JSON, a missing ENTRY array or a
 * missing field.
 */
package com.zalrevan.engine.collector.df;

public class OldJsonParseException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public OldJsonParseException() {
		super();
	}
	
	public OldJsonParseException(String message) {
		super(message);
	}
	
	public OldJsonParseException(Throwable cause) {
		super(cause);
	}
	
	public OldJsonParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
