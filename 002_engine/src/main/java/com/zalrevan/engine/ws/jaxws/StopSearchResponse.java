/*
 * Returns the outcome of a stop-search request as a bare string rather than a result object,
 * mapped by JAXB under its own root element.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads the private field directly because of field access.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "stopSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "stopSearchResponse", namespace = "http://ws.engine.zalrevan.com/")
public class StopSearchResponse {

    /**
     * Plain text in an unqualified child named response; a null string causes the element to be
     * omitted.
     */
    @XmlElement(name = "response", namespace = "")
    private String response;

    /**
     * @return the response
     */
    public String getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(String response) {
        this.response = response;
    }

}
