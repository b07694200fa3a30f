/*
 * Response wrapper bound to the deleteQueryDefinitionResponse root element; unlike the plain
 * Result replies, it holds a SimpleValueResult, marshalled as an unqualified child named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "deleteQueryDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteQueryDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class DeleteQueryDefinitionResponse {

	/**
	 * Filled by JAXB through the field, not the accessors; its element name is response, so the
	 * declared type SimpleValueResult decides the child's content. A missing element leaves it
	 * null.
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
