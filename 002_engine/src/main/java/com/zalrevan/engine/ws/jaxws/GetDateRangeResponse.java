/*
 * Carries one DateRangeResult as the response child of the getDateRangeResponse root element; JAXB
 * reads and fills the private field directly, not through the accessors.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.DateRangeResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getDateRangeResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDateRangeResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetDateRangeResponse {

    /**
     * Left null when the child is missing on input, and dropped from the output when null, since
     * the element is not nillable.
     */
    @XmlElement(name = "response", namespace = "")
    private DateRangeResult response;

    /**
     * 
     * @return
     *     returns DateRangeResult
     */
    public DateRangeResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(DateRangeResult response) {
        this.response = response;
    }

}
