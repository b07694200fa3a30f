/*
 * Flat Result subclass describing one collector. It holds an identifier, a status string with the
 * time it was taken, any error text, a log count and the time of the last log.
 */
package com.zalrevan.engine.ws.result;

/**
 * The result of the state of the collector. This DO is used as the result
 * of the web service call.
 * 
 */
public class CollectorStatusResult extends Result {

	private String uuid;
	private String collectorStatus;
	/**
	 * The three long fields default to 0 until they are set, while the String fields default to
	 * null. A reader therefore cannot tell a real 0 from one that was never filled in.
	 */
	private long statusTime;
	private String errorText;
	private long logCount;
	private long lastLogTime;
    
	

	public String getUuid() {
		return uuid;
	}
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCollectorStatus() {
		return collectorStatus;
	}

	public void setCollectorStatus(String collectorStatus) {
		this.collectorStatus = collectorStatus;
	}

	public long getStatusTime() {
		return statusTime;
	}

	public void setStatusTime(long statusTime) {
		this.statusTime = statusTime;
	}

	public String getErrorText() {
		return errorText;
	}

	public void setErrorText(String errorText) {
		this.errorText = errorText;
	}

	public long getLogCount() {
		return logCount;
	}

	public void setLogCount(long logCount) {
		this.logCount = logCount;
	}

	/**
	 * Unlike the other fields, this setter comes before its getter, but the order has no effect on
	 * behaviour.
	 */
	public void setLastLogTime(long lastLogTime) {
		this.lastLogTime = lastLogTime;
	}

	public long getLastLogTime() {
		return lastLogTime;
	}


}
