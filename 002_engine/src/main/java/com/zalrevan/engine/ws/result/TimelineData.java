/*
 * One timeline point with a long timestamp and an int value, exposed through getT/setT and
 * getV/setV.
 */
package com.zalrevan.engine.ws.result;

public class TimelineData  {

	private long timestamp;
	private int value;

	public TimelineData() {
		
	}

	public long getT() {
		return timestamp;
	}

	public void setT(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getV() {
		return value;
	}

	public void setV(int value) {
		this.value = value;
	}

}
