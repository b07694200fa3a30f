/*
 * Describes one index by its name, its event count and the first and last event dates, with the
 * dates stored as long values.
 */
package com.zalrevan.engine.ws.result;

public class IndexInfo {
	
	private String name;
	/**
	 * All three long fields read 0 until they are set, and name reads null, so an unfilled entry
	 * looks like an empty index.
	 */
	private long eventCount;
	private long firstEventDate;
	private long lastEventDate;
	
	public IndexInfo() {
	}

	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public long getEventCount() {
		return this.eventCount;
	}

	public void setEventCount(long eventCount) {
		this.eventCount = eventCount;
	}

	public long getFirstEventDate() {
		return this.firstEventDate;
	}

	public void setFirstEventDate(long firstEventDate) {
		this.firstEventDate = firstEventDate;
	}

	public long getLastEventDate() {
		return this.lastEventDate;
	}

	public void setLastEventDate(long lastEventDate) {
		this.lastEventDate = lastEventDate;
	}

}
