/*
 * Response wrapper bound to the deleteSearchResponse root element; unlike most replies here, it
 * returns a bare string rather than a Result object.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteSearchResponse {

	/**
	 * The reply text is marshalled as an unqualified response element; when the field is null, no
	 * content is produced for it.
	 */
	@XmlElement(name = "response", namespace = "")
	private String response;

	public String getResponse() {
		return this.response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

}
