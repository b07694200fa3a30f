/*
 * Request wrapper bound to the deleteQueryDefinition root element, carrying one string id as an
 * unqualified child element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteQueryDefinition", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteQueryDefinition", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteQueryDefinition {

	/**
	 * JAXB writes this field directly under FIELD access; a request without an id element leaves
	 * it null.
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
