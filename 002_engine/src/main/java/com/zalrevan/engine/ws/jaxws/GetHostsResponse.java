/*
 * Carries one SimpleValueResult as the response child of the getHostsResponse root element; under
 * field access, JAXB binds the private field directly.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getHostsResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getHostsResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetHostsResponse {

    /**
     * Any value set here is marshalled as an unqualified response element; null leaves the child
     * out, and a document without the child unmarshals to null.
     */
    @XmlElement(name = "response", namespace = "")
    private SimpleValueResult response;

    /**
     * 
     * @return
     *     returns SimpleValueResult
     */
    public SimpleValueResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(SimpleValueResult response) {
        this.response = response;
    }

}
