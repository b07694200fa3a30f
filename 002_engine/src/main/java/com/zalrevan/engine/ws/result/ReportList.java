package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.Report;

import java.util.LinkedList;
import java.util.List;

/**
 * Holder for reports; the list starts empty, never null, unless a setter replaces it.
 */
public class ReportList {
	private List<Report> report = new LinkedList<Report>();

	/**
	 * Returns the held list itself; adding to it fills this holder.
	 */
	public List<Report> getReport() {
		return report;
	}

	public void setReport(List<Report> report) {
		this.report = report;
	}
}
