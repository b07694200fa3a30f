package com.zalrevan.engine.ws.result;

/**
 * State of a running or finished search. The date bounds are Longs and stay null when open; the
 * counters and the search time read 0 until set.
 */
public class SearchMetaDataResult extends Result {

	private String query;
	/**
	 * Boxed so that an open bound stays null instead of reading as epoch 0.
	 */
	private Long fromDate;
	private Long toDate;
	/**
	 * Boxed like the date bounds, so an unset start date stays null.
	 */
	private Long startDate;
	private String state;
	/**
	 * The counters are primitives, so an unset count cannot be told apart from a real 0.
	 */
	private long hits;
	private long scanned;
	/**
	 * Milliseconds since the start, or the whole run time once the search has ended.
	 */
	private long searchTime;

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public Long getFromDate() {
		return fromDate;
	}

	public void setFromDate(Long fromDate) {
		this.fromDate = fromDate;
	}

	public Long getToDate() {
		return toDate;
	}

	public void setToDate(Long toDate) {
		this.toDate = toDate;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public long getHits() {
		return hits;
	}

	public void setHits(long hits) {
		this.hits = hits;
	}

	public long getScanned() {
		return scanned;
	}

	public void setScanned(long scanned) {
		this.scanned = scanned;
	}

	public long getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}
}
