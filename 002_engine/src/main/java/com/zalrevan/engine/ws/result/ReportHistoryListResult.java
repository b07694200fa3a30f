/*
 * Result that exposes a ReportHistoryList through getData. The constructor creates it empty so
 * callers can fill it directly.
 */
package com.zalrevan.engine.ws.result;

public class ReportHistoryListResult extends Result {

	private ReportHistoryList reportHistoryList;

	public ReportHistoryListResult() {
		reportHistoryList = new ReportHistoryList();
	}

	public ReportHistoryList getData() {
		return this.reportHistoryList;
	}

	public void setData(ReportHistoryList reportHistoryList) {
		this.reportHistoryList = reportHistoryList;
	}

}
