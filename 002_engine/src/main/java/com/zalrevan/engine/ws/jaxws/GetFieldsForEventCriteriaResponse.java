/*
 * Wraps one FieldsForEventCriteria value as the unqualified response child of the
 * getFieldsForEventCriteriaResponse root element for JAXB binding.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.FieldsForEventCriteria;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getFieldsForEventCriteriaResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getFieldsForEventCriteriaResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetFieldsForEventCriteriaResponse {

    /**
     * Bound by field access, so renaming the field is harmless, while changing the element name or
     * namespace changes the XML shape; a null value omits the child entirely.
     */
    @XmlElement(name = "response", namespace = "")
    private FieldsForEventCriteria response;

    /**
     * 
     * @return
     *     returns FieldsForEventCriteria
     */
    public FieldsForEventCriteria getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(FieldsForEventCriteria response) {
        this.response = response;
    }

}
