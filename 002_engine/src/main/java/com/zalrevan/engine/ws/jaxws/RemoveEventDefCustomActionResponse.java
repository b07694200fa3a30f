/*
 * Holds the plain result sent back after a custom action is removed from an event definition,
 * under its own JAXB root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.Result;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB binds the private field directly rather than going through the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "removeEventDefCustomActionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "removeEventDefCustomActionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class RemoveEventDefCustomActionResponse {

    /**
     * Unqualified response child element; a null result produces no element at all.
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
