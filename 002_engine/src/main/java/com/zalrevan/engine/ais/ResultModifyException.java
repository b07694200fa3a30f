package com.zalrevan.engine.ais;

/**
 * Thrown by a ResultModifier that cannot process or finish a search result.
 */
public class ResultModifyException extends Exception {

	/**
	 * Fixed so serialized instances stay compatible when the class changes.
	 */
	private static final long serialVersionUID = 6930514870358817327L;

	public ResultModifyException(String message) {
		super(message);
	}

	public ResultModifyException(String message, Throwable cause) {
		super(message, cause);
	}

}
