/*
 * Response wrapper bound to the deleteIndexResponse root element, returning one Result as an
 * unqualified child element named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteIndexResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteIndexResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteIndexResponse {

	/**
	 * Bound by field access, so JAXB sets and reads this field without calling the getter or
	 * setter; an absent response element leaves it null.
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
