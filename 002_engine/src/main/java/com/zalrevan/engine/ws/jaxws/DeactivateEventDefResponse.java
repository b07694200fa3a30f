/*
 * Response wrapper bound to the deactivateEventDefResponse root element, holding a single Result
 * that is marshalled as an unqualified child element named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deactivateEventDefResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deactivateEventDefResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeactivateEventDefResponse {

	/**
	 * JAXB fills this field directly because the access type is FIELD, so it does not go through
	 * the accessors below; a missing response element leaves it null.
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
