/*
 * Holds one InternalQueueSizeResult as the response child of the getInternalQueueSizeResponse root
 * element. That root shares its namespace with the getInternalQueueSize element rather than with
 * the ws elements.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.InternalQueueSizeResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getInternalQueueSizeResponse",
    namespace = "http://authws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInternalQueueSizeResponse", namespace = "http://authws.engine.zalrevan.com/")

public class GetInternalQueueSizeResponse {

    /**
     * Field access binds this directly; the child stays unqualified, and a null result omits it,
     * so the response root is written empty.
     */
    @XmlElement(name = "response", namespace = "")
    private InternalQueueSizeResult response;

    /**
     * 
     * @return
     *     returns InternalQueueSizeResult
     */
    public InternalQueueSizeResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(InternalQueueSizeResult response) {
        this.response = response;
    }

}
