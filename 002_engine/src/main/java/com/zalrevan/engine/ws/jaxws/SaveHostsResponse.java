/*
 * Wraps the plain result returned for a save-hosts request so that JAXB can emit it under a
 * dedicated root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB writes the private field itself instead of calling the getter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "saveHostsResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "saveHostsResponse", namespace = "http://ws.engine.zalrevan.com/")
public class SaveHostsResponse {

    /**
     * Marshalled as an unqualified child named response; a null result leaves the element out of
     * the reply.
     */
    @XmlElement(name = "response", namespace = "")
    private Result response;

    /**
     * @return the response
     */
    public Result getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(Result response) {
        this.response = response;
    }

}
