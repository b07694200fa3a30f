/*
 * Wraps a SystemInfoResult as the only child of a getSystemInfoResponse root element in the ws
 * namespace. The field is bound directly through field access, and the accessors offer plain Java
 * access to the same value.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.SystemInfoResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSystemInfoResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getSystemInfoResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetSystemInfoResponse {

    /**
     * The child element response is unqualified; when the field is left null, no child is written.
     */
    @XmlElement(name = "response", namespace = "")
    private SystemInfoResult response;

    /**
     * 
     * @return
     *     returns SystemInfoResult
     */
    public SystemInfoResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(SystemInfoResult response) {
        this.response = response;
    }

}
