/*
 * Binds createEventDefinitionResponse, the reply to createEventDefinition, holding a
 * SimpleValueResult rather than a plain Result.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
	name = "createEventDefinitionResponse",
	namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
	name = "createEventDefinitionResponse",
	namespace = "http://ws.engine.zalrevan.com/")
public class CreateEventDefinitionResponse
{

	/**
	 * A SimpleValueResult is marshalled through its own mapping. A null field leaves the response
	 * element out of the output.
	 */
	@XmlElement(name = "response", namespace = "")
	private SimpleValueResult response;

	public SimpleValueResult getResponse()
	{
		return response;
	}

	public void setResponse(SimpleValueResult response)
	{
		this.response = response;
	}

}
