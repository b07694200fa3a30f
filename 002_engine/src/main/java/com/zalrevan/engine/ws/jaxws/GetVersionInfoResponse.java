/*
 * Holds a VersionInfoResult as the only child of a getVersionInfoResponse root in the ws
 * namespace. Field access binds the value, and the accessors pass the same reference to Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.VersionInfoResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersionInfoResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getVersionInfoResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetVersionInfoResponse {

    /**
     * The response child is unqualified; if the field is null, the root is written with no child.
     */
    @XmlElement(name = "response", namespace = "")
    private VersionInfoResult response;

    /**
     * 
     * @return
     *     returns VersionInfoResult
     */
    public VersionInfoResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(VersionInfoResult response) {
        this.response = response;
    }

}
