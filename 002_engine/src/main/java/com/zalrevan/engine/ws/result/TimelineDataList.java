/*
 * Wraps TimelineData points in a LinkedList that starts empty, exposed through getRec and setRec.
 */
package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

public class TimelineDataList {

	private List<TimelineData> timelineDatas;
	
	public TimelineDataList() {
		this.timelineDatas = new LinkedList<TimelineData>();
	}

	public List<TimelineData> getRec() {
		return this.timelineDatas;
	}

	public void setRec(List<TimelineData> timelineDatas) {
		this.timelineDatas = timelineDatas;
	}
}
