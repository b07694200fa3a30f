/*
 * Wraps a SimpleValueResult as the single child of a modifyEventDefinitionResponse root in the ws
 * namespace, the same result type that GetUserConfigValueResponse uses. The field is bound
 * directly, and the accessors expose it to Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyEventDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyEventDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyEventDefinitionResponse {

    /**
     * The response child has no namespace and is omitted when the value is null.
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
