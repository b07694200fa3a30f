/*
 * Response wrapper bound to the exportSearchResponse root element, returning a FileResult rather
 * than a plain Result, marshalled as an unqualified child named response.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.FileResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "exportSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "exportSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ExportSearchResponse {

	/**
	 * Its declared type FileResult decides how the response child is bound, because JAXB works on
	 * the field, not the accessors; a missing element leaves it null.
	 */
	@XmlElement(name = "response", namespace = "")
	private FileResult response;

	public FileResult getResponse() {
		return this.response;
	}

	public void setResponse(FileResult response) {
		this.response = response;
	}

}
