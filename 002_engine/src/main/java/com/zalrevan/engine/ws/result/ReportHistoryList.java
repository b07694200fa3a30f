package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.ReportHistory;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder for report histories; the list starts empty, never null, unless a setter replaces it.
 */
public class ReportHistoryList {
	private List<ReportHistory> reportHistory = new LinkedList<ReportHistory>();

	/**
	 * Returns the held list itself, so adding histories to it fills this holder directly.
	 */
	public List<ReportHistory> getReportHistory() {
		return reportHistory;
	}

	public void setReportHistory(List<ReportHistory> reportHistory) {
		this.reportHistory = reportHistory;
	}
}
