/*
 * Response wrapper bound to the deleteReportHistoryByIdResponse root element; it returns one
 * Result for the whole batch of ids as an unqualified child named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteReportHistoryByIdResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteReportHistoryByIdResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteReportHistoryByIdResponse {

	/**
	 * JAXB reads and writes this field directly under FIELD access; a missing response element
	 * leaves it null.
	 */
	@XmlElement(name = "response", namespace = "")
	private Result response;

	public Result getResponse() {
		return this.response;
	}

	public void setResponse(Result response) {
		this.response = response;
	}

}
