/*
 * Wraps a UserSessionResult as the single child of a getUserSessionResponse root element in the ws
 * namespace. JAXB reads and writes the field directly, and the getter and setter expose it to Java
 * code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.UserSessionResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserSessionResponse", namespace = "http://ws.engine.zalrevan.com/")
@XmlRootElement(name = "getUserSessionResponse", namespace = "http://ws.engine.zalrevan.com/")
public class GetUserSessionResponse {

    /**
     * The response element carries no namespace and is left out entirely when the field is null.
     */
    @XmlElement(name = "response", namespace = "")
    private UserSessionResult response;

    /**
     * 
     * @return
     *     returns UserSessionResult
     */
    public UserSessionResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(UserSessionResult response) {
        this.response = response;
    }

}
