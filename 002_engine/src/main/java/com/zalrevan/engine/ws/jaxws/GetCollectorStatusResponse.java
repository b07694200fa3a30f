/*
 * Wraps one CollectorStatusResult as the single response child of the getCollectorStatusResponse
 * root element, so JAXB can marshal and unmarshal it. Because access is by field, the getter and
 * setter play no part in binding.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.CollectorStatusResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getCollectorStatusResponse",
    namespace = "http://ws.engine.zalrevan.com/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getCollectorStatusResponse", namespace = "http://ws.engine.zalrevan.com/")

public class GetCollectorStatusResponse {

    /**
     * The empty namespace keeps response unqualified even though the root is namespaced; changing
     * it alters the XML on the wire.
     */
    @XmlElement(name = "response", namespace = "")
    private CollectorStatusResult response;

    /**
     * 
     * @return
     *     returns CollectorStatusResult
     */
    public CollectorStatusResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(CollectorStatusResult response) {
        this.response = response;
    }

}
