/*
 * Wraps one IndexDirListResult as the response child of the getIndexDirListResponse root element,
 * so JAXB can marshal and unmarshal it as a unit.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.IndexDirListResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getIndexDirListResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getIndexDirListResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetIndexDirListResponse {

    /**
     * Kept unqualified by the empty namespace, matching the other response fields; a null value
     * produces no child element, since the element is not nillable.
     */
    @XmlElement(name = "response", namespace = "")
    private IndexDirListResult response;

    /**
     * 
     * @return
     *     returns IndexDirListResult
     */
    public IndexDirListResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(IndexDirListResult response) {
        this.response = response;
    }

}
