/*
 * Result that exposes an AuditlogList through getData. The constructor builds an empty list, so
 * callers can fill it straight away.
 */
package com.zalrevan.engine.ws.result;

public class AuditlogListResult extends Result {

	private AuditlogList auditlogList;

	public AuditlogListResult() {
		auditlogList = new AuditlogList();
	}

	public AuditlogList getData() {
		return this.auditlogList;
	}

	public void setData(AuditlogList auditlogList) {
		this.auditlogList = auditlogList;
	}

}
