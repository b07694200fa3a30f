/*
 * Holds Auditlog entries in a LinkedList that starts empty. It stays non-null unless setAuditlog
 * is handed null.
 */
package com.zalrevan.engine.ws.result;

import com.zalrevan.engine.ws.common.Auditlog;

import java.util.LinkedList;
import java.util.List;

public class AuditlogList {
	private List<Auditlog> auditlog = new LinkedList<Auditlog>();

	public List<Auditlog> getAuditlog() {
		return auditlog;
	}

	public void setAuditlog(List<Auditlog> auditlog) {
		this.auditlog = auditlog;
	}
}
