package com.zalrevan.engine.ais;

/**
 * Thrown when a SearchJob cannot be set up; the code is handed back to the caller as the result
 * status.
 */
public class SearchJobInitException extends Exception {

	private static final long serialVersionUID = -2287635195408742116L;

	/**
	 * Carried as given; its meaning is set by whoever throws.
	 */
	private final int code;

	public SearchJobInitException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
