/*
 * Binds createLogDefinitionResponse, the reply to createLogDefinition, which wraps a
 * SimpleValueResult.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
	name = "createLogDefinitionResponse",
	namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
	name = "createLogDefinitionResponse",
	namespace = "http://ws.engine.zalrevan.com/")
public class CreateLogDefinitionResponse
{

	/**
	 * When this field is null, JAXB writes no response element at all.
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
