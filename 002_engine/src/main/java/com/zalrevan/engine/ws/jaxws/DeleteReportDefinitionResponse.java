/*
 * Response wrapper bound to the deleteReportDefinitionResponse root element; it holds a
 * SimpleValueResult rather than a plain Result, marshalled as an unqualified child named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteReportDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteReportDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteReportDefinitionResponse {

	/**
	 * JAXB sets this field directly, so its declared type SimpleValueResult, not the accessors,
	 * decides how the response child is read and written; if that child is missing, the field
	 * stays null.
	 */
	@XmlElement(name = "response", namespace = "")
	private SimpleValueResult response;

	public SimpleValueResult getResponse() {
		return this.response;
	}

	public void setResponse(SimpleValueResult response) {
		this.response = response;
	}

}
