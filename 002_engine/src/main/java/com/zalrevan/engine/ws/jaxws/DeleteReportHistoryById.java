/*
 * Request wrapper bound to the deleteReportHistoryById root element, carrying any number of string
 * ids as repeated unqualified id elements.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteReportHistoryById", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteReportHistoryById", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteReportHistoryById {

	/**
	 * Each array entry becomes its own id element in order, and nillable writes a null entry as an
	 * empty nil element, so {"a", null} yields two id elements with the second marked nil.
	 */
	@XmlElement(name = "id", namespace = "", nillable = true)
	private String[] id;

	public String[] getId() {
		return this.id;
	}

	/**
	 * Stores the caller's array itself, so later changes to that array show up when the request is
	 * marshalled.
	 */
	public void setId(String[] id) {
		this.id = id;
	}

}
