package com.zalrevan.engine.ws.result;

import java.util.Date;

/**
 * Container for the date range that is the lower and upper date of the indexed documents.
 * 
 */
public class DateRangeResult extends Result {
	private Date lower;
	/**
	 * The long form of the lower bound; 0 if never set.
	 */
	private long lowerTime;
	private Date upper;
	/**
	 * The long form of the upper bound; 0 if never set.
	 */
	private long upperTime;

	public Date getLower() {
		return lower;
	}

	public void setLower(Date lower) {
		this.lower = lower;
	}

	public long getLowerTime() {
		return lowerTime;
	}

	public void setLowerTime(long lowerTime) {
		this.lowerTime = lowerTime;
	}

	public Date getUpper() {
		return upper;
	}

	public void setUpper(Date upper) {
		this.upper = upper;
	}

	public long getUpperTime() {
		return upperTime;
	}

	public void setUpperTime(long upperTime) {
		this.upperTime = upperTime;
	}
}
