package com.zalrevan.engine.ws.result;

/**
 * Base of the web service replies. Status 0 means success; any other value is an error code whose
 * meaning is given by the method that sets it.
 */
public class Result {

	/**
	 * An int, so a new Result reports success (0) until setStatus is called.
	 */
	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
