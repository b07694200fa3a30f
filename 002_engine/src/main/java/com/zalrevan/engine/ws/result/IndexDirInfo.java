package com.zalrevan.engine.ws.result;

/**
 * Summary of one index directory: the index summary plus its state ("attached", "detached" or
 * "failed") and, for a failed one, the error text.
 */
public class IndexDirInfo extends IndexInfo {

	/**
	 * State is free text; this bean does not restrict it to the three values.
	 */
	private String state;
	private String errorText;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}
}
