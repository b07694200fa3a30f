/*
 * Holds a StatDataResult as the single child of a getStatDataResponse root element in the ws
 * namespace for XML binding. JAXB reads and writes the field itself through field access, and the
 * accessors just expose the same reference to Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.StatDataResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getStatDataResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getStatDataResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetStatDataResponse {

    /**
     * The child is named response with no namespace; a null field produces an empty root with no
     * child.
     */
    @XmlElement(name = "response", namespace = "")
    private StatDataResult response;

    /**
     * 
     * @return
     *     returns StatDataResult
     */
    public StatDataResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(StatDataResult response) {
        this.response = response;
    }

}
