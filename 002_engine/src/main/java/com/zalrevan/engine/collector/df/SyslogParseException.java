/*
 * Checked exception that SyslogDf catches from SyslogParser.parse; each constructor only passes
 * its message and cause on to Exception.
 */
package com.zalrevan.engine.collector.df;

public class SyslogParseException extends Exception {

	private static final long serialVersionUID = 1924503442900453409L;


	public SyslogParseException() {
		super();
	}


	public SyslogParseException(String message) {
		super(message);
	}


	public SyslogParseException(Throwable cause) {
		super(cause);
	}


	public SyslogParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
