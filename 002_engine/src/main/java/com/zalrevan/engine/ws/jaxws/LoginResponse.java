/*
 * Carries a LoginResult as the single child of a loginResponse root element in the authws
 * namespace. JAXB binds the field directly, and the getter and setter share that same reference
 * with Java code.
 */
package com.zalrevan.engine.ws.jaxws;

import com.zalrevan.engine.ws.result.LoginResult;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "loginResponse", namespace = "http://authws.engine.zalrevan.com/")
@XmlRootElement(name = "loginResponse", namespace = "http://authws.engine.zalrevan.com/")
public class LoginResponse {

    /**
     * The response child is unqualified and is omitted when the field is null.
     */
    @XmlElement(name = "response", namespace = "")
    private LoginResult response;

    /**
     * 
     * @return
     *     returns LoginResult
     */
    public LoginResult getResponse() {
        return this.response;
    }

    /**
     * 
     * @param response
     *     the value for the response property
     */
    public void setResponse(LoginResult response) {
        this.response = response;
    }

}
