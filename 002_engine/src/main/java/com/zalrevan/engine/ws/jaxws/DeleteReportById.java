/*
 * Request wrapper bound to the deleteReportById root element, carrying a single string id as an
 * unqualified child element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteReportById", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteReportById", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteReportById {

	/**
	 * JAXB binds this field directly because the access type is FIELD; when no id element is
	 * present it stays null.
	 */
	@XmlElement(name = "id", namespace = "")
	private String id;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
