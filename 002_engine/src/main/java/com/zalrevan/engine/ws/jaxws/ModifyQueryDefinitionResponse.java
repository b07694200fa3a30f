/*
 * Wraps the single-value result returned for a query-definition modify request, giving JAXB one
 * root element that holds it.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With field access, JAXB writes the private field itself, so the accessors serve only Java
 * callers.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyQueryDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyQueryDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyQueryDefinitionResponse {

    /**
     * Serialised as an unqualified child named response; when the field is null, JAXB leaves the
     * element out.
     */
    @XmlElement(name = "response", namespace = "")
    private SimpleValueResult response;

    /**
     * @return the response
     */
    public SimpleValueResult getResponse() {
        return response;
    }

    /**
     * @param response the response to set
     */
    public void setResponse(SimpleValueResult response) {
        this.response = response;
    }

}
