/*
 * JAXB reply wrapper for updateUser. The qualified root updateUserResponse carries one plain
 * Result as its unqualified response child, and the field is bound directly.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "updateUserResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateUserResponse", namespace = "http://ws.engine.zalrevan.com/")
public class UpdateUserResponse {
	/**
	 * A null response marshals as an absent child element, not an empty one.
	 */
	@XmlElement(name = "response", namespace = "")
	private Result response;

	public Result getResponse() {
		return response;
	}

	public void setResponse(Result response) {
		this.response = response;
	}
}
