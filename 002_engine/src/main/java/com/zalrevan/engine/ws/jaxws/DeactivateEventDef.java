/*
 * Request wrapper that JAXB binds to the deactivateEventDef root element in the service namespace,
 * carrying one event definition id as its only child element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deactivateEventDef", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deactivateEventDef", namespace = "http://ws.engine.zalrevan.com/")
public class DeactivateEventDef {

	/**
	 * With FIELD access JAXB reads and writes this field directly, and the empty namespace keeps
	 * the child element unqualified; if the element is absent the id stays null.
	 */
	@XmlElement(name = "eventDefId", namespace = "")
	private String eventDefId;

	public String getEventDefId() {
		return this.eventDefId;
	}

	public void setEventDefId(String eventDefId) {
		this.eventDefId = eventDefId;
	}

}
