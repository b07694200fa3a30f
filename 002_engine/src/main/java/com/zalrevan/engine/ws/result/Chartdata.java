/*
 * A single chart point: a timestamp, a dimension label and a series of Long values.
 */
package com.zalrevan.engine.ws.result;

import java.util.ArrayList;
import java.util.List;

public class Chartdata  {

	private Long timestamp;
	private String dimension;
	private List<Long> dataseries;

	/**
	 * Starts with an empty ArrayList series, while timestamp and dimension stay null until they
	 * are set.
	 */
	public Chartdata() {
		this.dataseries = new ArrayList<Long>();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes the caller makes to
	 * that list show up here.
	 */
	public Chartdata(Long timestamp, String dimension, List<Long> dataseries) {
		this.timestamp = timestamp;
		this.dimension = dimension;
		this.dataseries = dataseries;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public String getDimension() {
		return dimension;
	}

	public void setDimension(String dimension) {
		this.dimension = dimension;
	}

	public List<Long> getDataseries() {
		return dataseries;
	}

	public void setDataseries(List<Long> dataseries) {
		this.dataseries = dataseries;
	}
}
