/*
 * Response wrapper that returns a single-value result after a report definition is modified,
 * mapped by JAXB to its own root element.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SimpleValueResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB reads the private field directly under field access, so the getter and setter are not part
 * of the mapping.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "modifyReportDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "modifyReportDefinitionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class ModifyReportDefinitionResponse {

    /**
     * Written as an unqualified child named response; when the field is null, JAXB omits the
     * element.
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
