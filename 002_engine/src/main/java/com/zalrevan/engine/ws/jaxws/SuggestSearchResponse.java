/*
 * JAXB wrapper for the suggestSearch reply. It marshals as the root element suggestSearchResponse
 * in the service namespace and carries one SuggestSearchResult, bound through the field rather
 * than the accessors.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SuggestSearchResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "suggestSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "suggestSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
public class SuggestSearchResponse {

	/**
	 * The empty namespace leaves the response child unqualified, even though the root element is
	 * qualified.
	 */
	@XmlElement(name = "response", namespace = "")
	private SuggestSearchResult response;

	public SuggestSearchResult getResponse() {
		return response;
	}

	public void setResponse(SuggestSearchResult response) {
		this.response = response;
	}
}
