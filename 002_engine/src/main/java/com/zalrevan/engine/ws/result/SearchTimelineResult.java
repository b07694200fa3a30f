/*
 * Result that exposes a TimelineDataList through getData, created empty by the constructor.
 */
package com.zalrevan.engine.ws.result;

public class SearchTimelineResult extends Result {

	private TimelineDataList timelineDataList;

	public SearchTimelineResult() {
		timelineDataList = new TimelineDataList();
	}

	public TimelineDataList getData() {
		return this.timelineDataList;
	}

	public void setData(TimelineDataList timelineDataList) {
		this.timelineDataList = timelineDataList;
	}

}
