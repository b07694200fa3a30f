/*
 * Request wrapper bound to the deleteSearch root element, carrying one search id string as an
 * unqualified searchId child.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteSearch", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSearch", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteSearch {

	/**
	 * Under FIELD access JAXB fills this field without calling setSearchId; if the searchId
	 * element is missing, the field stays null.
	 */
	@XmlElement(name = "searchId", namespace = "")
	private String searchId;

	public String getSearchId() {
		return this.searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

}
