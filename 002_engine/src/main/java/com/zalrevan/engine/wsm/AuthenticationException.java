/*
 * Checked exception whose message is a numeric code for a failed session check.
 */
package com.zalrevan.engine.wsm;

public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 3342857839927779362L;
	
	public AuthenticationException(String message) {
		super(message);
	}
	
}
