/*
 * Wraps a list of Chartdata that starts as an empty LinkedList. The accessors use the singular
 * names getChartdata and setChartdata.
 */
package com.zalrevan.engine.ws.result;

import java.util.LinkedList;
import java.util.List;

public class ChartdataList {

	private List<Chartdata> chartdatas;

	public ChartdataList() {
		this.chartdatas = new LinkedList<Chartdata>();
	}

	public List<Chartdata> getChartdata() {
		return this.chartdatas;
	}

	public void setChartdata(List<Chartdata> chartdatas) {
		this.chartdatas = chartdatas;
	}
}
