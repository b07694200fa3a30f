/*
 * Wraps one IndexListResult as the response child of the getIndexListResponse root element, which
 * JAXB reads and writes through the field.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.IndexListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexListResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexListResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexListResponse {

    /**
     * Unqualified because of the empty namespace; the element is not nillable, so null is
     * expressed by leaving the child out rather than by xsi:nil.
     */
    @XmlElement(name = "response", namespace = "")
    private IndexListResult response;

    /**
     * 
     * @return
     *     returns IndexListResult
     */
    public IndexListResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(IndexListResult response) {
        this.response = response;
    }

}
