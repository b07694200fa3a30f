/*
 * Response wrapper bound to the getAuditlogResponse root element, returning an AuditlogListResult
 * as an unqualified child named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.AuditlogListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getAuditlogResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getAuditlogResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetAuditlogResponse {

	/**
	 * JAXB fills this field directly because access is FIELD; its declared type AuditlogListResult
	 * decides how the child is bound, and a missing element leaves it null.
	 */
	@XmlElement(name = "response", namespace = "")
	private AuditlogListResult response;

	public AuditlogListResult getResponse() {
		return this.response;
	}

	public void setResponse(AuditlogListResult response) {
		this.response = response;
	}

}
