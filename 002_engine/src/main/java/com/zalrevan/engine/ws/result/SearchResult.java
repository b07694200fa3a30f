package com.zalrevan.engine.ws.result;

/**
 * Reply to a search start: the ID under which the new search can be queried, null on failure.
 */
public class SearchResult extends Result {

	/**
	 * Callers must check for null before they use this ID to query the search.
	 */
	private String searchId;

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}
}
