/*
 * Result that exposes a ReportList through getData, created empty by the constructor.
 */
package com.zalrevan.engine.ws.result;

public class ReportListResult extends Result {

	private ReportList reportList;

	public ReportListResult() {
		reportList = new ReportList();
	}

	public ReportList getData() {
		return this.reportList;
	}

	public void setData(ReportList reportList) {
		this.reportList = reportList;
	}

}
