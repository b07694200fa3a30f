/*
 * Wraps a ToptermStatResult as the only child of a getToptermStatResponse root element in the ws
 * namespace. Field access binds the value directly, and the getter and setter hand the same
 * reference to Java callers.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.ToptermStatResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getToptermStatResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getToptermStatResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetToptermStatResponse {

    /**
     * The response child has no namespace; a null value leaves the root element empty.
     */
    @XmlElement(name = "response", namespace = "")
    private ToptermStatResult response;

    /**
     * 
     * @return
     *     returns ToptermStatResult
     */
    public ToptermStatResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(ToptermStatResult response) {
        this.response = response;
    }

}
