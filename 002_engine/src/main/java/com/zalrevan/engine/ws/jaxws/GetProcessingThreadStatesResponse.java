/*
 * Holds the content of the getProcessingThreadStatesResponse element as a single string instead of
 * a result object, bound by JAXB through the field.
 */
package com.zalrevan.engine.ws.jaxws;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getProcessingThreadStatesResponse",
    namespace = "http://authws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getProcessingThreadStatesResponse", namespace = "http://authws.engine.zalrevan.com/")

public class GetProcessingThreadStatesResponse {

    /**
     * Written as an unqualified response child whose text is the string as set; null omits the
     * child, leaving the root empty.
     */
    @XmlElement(name = "response", namespace = "")
    private String response;

    /**
     * 
     * @return
     *     returns String
     */
    public String getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(String response) {
        this.response = response;
    }

}
